/*
 * Serializable holder for a user's licence details, stored inside Core360UserData as a serialized
 * column value and exposed only through getters.
 */
package com.renrorel.drive.modules.masterdata.data;

import java.io.Serializable;
import java.util.Date;

public class DriverLicenseUserData implements Serializable {
    /**
     * Changing this value makes licence data saved earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    private String licenseNumber;
    private String licenseClass;
    private Date licenseExpiry;
    private String issuedCountry;
    private String issuedState;

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getLicenseClass() {
        return licenseClass;
    }

    public Date getLicenseExpiry() {
        return licenseExpiry;
    }

    public String getIssuedCountry() {
        return issuedCountry;
    }

    public String getIssuedState() {
        return issuedState;
    }
}
