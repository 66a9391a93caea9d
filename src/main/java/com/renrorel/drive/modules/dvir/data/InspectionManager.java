/*
 * Serializable holder for one email value, exposed read-only; nothing in this class sets it.
 */
package com.renrorel.drive.modules.dvir.data;

import java.io.Serializable;

public class InspectionManager
    implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;

    public String getEmail() {
        return email;
    }
}
