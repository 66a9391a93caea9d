package com.norlebex.drive.modules.user;

import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.masterdata.data.IdProvider;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.OriginSourceConstants;

import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Core 360 user API
 */
public interface Core360User extends IdProvider {
    /**
     * Get user account id
     * @return the account id
     */
    String getAccountId();

    /**
     * Get user id
     * @return the user id
     */
    String getUserId();

    /**
     * Set when the driver signed in.
     * @param when The time when the driver signed in
     */
    void setWhenSignedIn(Date when);

    /**
     * The time when the driver signed in
     * @return The time when the driver signed in
     */
    Date getWhenSignedIn();


    /**
     * Get user time zone
     * @return the user time zone
     */
    TimeZone getTimeZone();

    /**
     * Get user rule set ids
     * @return the user rule set ids
     */
    HashSet<String> getRuleSetIds();

    /**
     * Get user special status
     * @return the user special status
     */
    HashSet<String> getSpecialStatuses();

    /**
     * Whether user should be exempted from eld
     * @return <code>true</code> if user should be exempted from ELD
     */
    boolean isEldExempt();

    /**
     * Get user locale
     * @return the user locale
     */
    String getLocale();

    /**
     * Get user name
     * @return the user name
     */
    String getName();

    /**
     * Get user email
     * @return the user email
     */
    String getEmail();

    /**
     * Get user division id
     * @return the user division id
     */
    String getDivisionId();

    /**
     * Get driver license state
     * @return the driver license state
     */
    String getDriverLicenseState();

    /**
     * Get driver license_number
     * @return the driver license number
     */
    String getDriverLicenseNumber();

    /**
     * Get the terminal id
     * @return the terminal id, may be null if not provided.
     */
    String getTerminalId();

    /**
     * No null contract is stated here. getTerminalId, getDallasPin and getPin say they may return
     * null, but this says nothing, so callers should not assume a value either way.
     */
    ADT getAdt();

    /**
     * Whether ELD is enabled for this user
     * @return <code>true</code> if ELD is enabled, <code>false</code> otherwise.
     */
    boolean isEldEnabled();

    /**
     * Get the dallas pin
     * @return the dallas pin, may be null if not provided.
     */
    String getDallasPin();

    /**
     * Get the dallas id
     * @return the dallas id, may be null if not provided.
     */
    String getDallasId();

    /**
     * Get the Pin
     * @return the pin, may be null if not provided.
     */
    String getPin();

    /**
     * Return the primary rule set id of the user
     * @return the primary rule set id
     */
    String getPrimaryRuleSetId();

    /**
     * Get the id provided by the given origin.
     * @return the user's id at the external system with the given origin
     * @param origin The external system where the Id was obtained from
     */
    String getIdBySource(OriginSourceConstants.ORIGIN_TYPE origin);

    /**
     * Fill from system current
     * @param currentUser The current user
     */
    void fillFromCurrent(CurrentUser currentUser);
}
