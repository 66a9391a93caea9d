/*
 * Holds the account id, device id, secret and base URL copied from an account; the no-argument
 * constructor leaves all four null for later assignment.
 */
package com.norlebex.drive.modules.security;

import com.norlebex.drive.modules.account.Core360Account;

/**
 * Credentials
 */
public class Credentials {
    public String accountId;
    public String deviceId;
    public String secret;
    public String baseUrl;

    public Credentials(Core360Account account) {
        this.accountId = account.getId();
        this.deviceId = account.getDeviceId();
        this.secret = account.getSecret();
        this.baseUrl = account.getBaseUrl();
    }
    public Credentials(){
    }
}
