package com.renrorel.drive.modules.masterdata.data;

import java.io.Serializable;

/**
 * A user's sign-in PIN for one account.
 */
public class PinData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pin;

    public String getPin() {
        return pin;
    }
}
