/*
 * Serializable holder with one string field for data retention, exposed only through its getter.
 */
package com.norlebex.drive.modules.account;

import java.io.Serializable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AccountEldData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dataRetention;

    public String getDataRetention() {
        return dataRetention;
    }

}
