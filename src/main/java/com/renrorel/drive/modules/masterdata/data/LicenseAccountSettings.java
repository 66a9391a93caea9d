/*
 * Serializable pair of licence feature flags that are read through isDvirActivated and
 * isEldActivated; both read false unless set elsewhere.
 */
package com.renrorel.drive.modules.masterdata.data;

import java.io.Serializable;

@SuppressWarnings("unused")
public class LicenseAccountSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean dvir;

    private boolean eld;

    /**
     * Reads the private field named dvir, so serialized data must use that field name.
     */
    public boolean isDvirActivated() {
        return dvir;
    }

    public boolean isEldActivated() {
        return eld;
    }
}
