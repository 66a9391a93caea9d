/*
 * Plain holder for a device invitation. AuthenticatorActivity reads the account, provisioned name
 * and provisioned vehicle display values to fill its form. Any of them may be null, and a null
 * value leaves that part of the form unrevealed.
 */
package com.norlebex.drive.account;

public class DeviceInvitation {

    private String url;
    /**
     * No setter exists here, so this field can be set only from inside this class.
     */
    private String divisionId;
    private String accountId;
    private String accountDisplay;
    private String provisionedName;
    /**
     * The id fields are not read by AuthenticatorActivity; only the display strings reach the UI.
     */
    private String provisionedVehicleId;
    private String provisionedVehicleDisplay;

    public String getUrl() {
        return url;
    }

    public String getDivisionId() {
        return divisionId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountDisplay() {
        return accountDisplay;
    }

    public void setAccountDisplay(String accountDisplay) {
        this.accountDisplay = accountDisplay;
    }

    public String getProvisionedName() {
        return provisionedName;
    }

    public void setProvisionedName(String provisionedName) {
        this.provisionedName = provisionedName;
    }

    public String getProvisionedVehicleId() {
        return provisionedVehicleId;
    }

    public void setProvisionedVehicleId(String provisionedVehicleId) {
        this.provisionedVehicleId = provisionedVehicleId;
    }

    public String getProvisionedVehicleDisplay() {
        return provisionedVehicleDisplay;
    }

    public void setProvisionedVehicleDisplay(String provisionedVehicleDisplay) {
        this.provisionedVehicleDisplay = provisionedVehicleDisplay;
    }

}
