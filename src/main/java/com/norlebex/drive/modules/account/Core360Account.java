package com.norlebex.drive.modules.account;

import com.renrorel.drive.modules.context.data.ADT;
import com.norlebex.drive.account.DeviceRegistration;
import com.norlebex.drive.modules.vehicle.Vehicle;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * AssignmentReceiver compares implementations with equals to spot the current account, so equals
 * must reflect account identity.
 */
@SuppressWarnings("unused")
public interface Core360Account {

    /**
     * @return the id of the account
     */
    String getId();

    /**
     * Sets the ID
     *
     * @param id The id of the account
     */
    void setId(String id);

    /**
     * @return the name of the account
     */
    String getName();

    /**
     *
     * @return iBright id
     */
    String getIbrightId();

    /**
     * @return the secret of the account
     */
    String getSecret();

    /**
     * @return the ADT of the account
     */
    ADT getADT();

    /**
     * @return the time zone of the environment you are logging into
     */
    TimeZone getAdtTimeZone();

    /**
     * Variant taking a default and a backup time zone as strings, as its parameter names state.
     */
    TimeZone getAdtTimeZone(String defaultTimeZone, String backupTimeZone);

    /**
     * @return the locale of the environment you are logging into
     */
    Locale getAdtLocale();

    /**
     * Variant taking a default and a backup locale as strings, as its parameter names state.
     */
    Locale getAdtLocale(String defaultLocale, String backupLocale);

    /**
     * @return the operatingAuthority of the environment you are logging into
     */
    OperatingAuthority getAdtOperatingAuthority();

    /**
     * @return subscription key for the environment you are logging into
     */
    String getSubscriptionKey();

    /**
     * @return Target auth URL
     */
    String getAuthUrl();

    /**
     * @return Target base URL
     */
    String getBaseUrl();

    /**
     * @return the locale
     */
    String getLocale();

    /**
     * @return if the account is provisioned
     */
    boolean isProvisioned();

    /**
     * Returns the currently associated ID by the specified source
     *
     * @param source The source to examine
     * @return The value or null if it does not exist
     */
    String getIdBySource(OriginSourceConstants.ORIGIN_TYPE source);

    /**
     * Set values from the registration and the vehicle.
     *
     * @param deviceRegistration the enrollment to set into account.
     */
    boolean setValues(DeviceRegistration deviceRegistration, Vehicle vehicle);

    String getInvitedDevice();

    String getEnrolledDevice();

    /**
     *
     * @return device id
     */
    String getDeviceId();

    /**
     * The terminal is an AdtData, so it has its own locale, time zone and operating authority.
     */
    TerminalData getTerminal();

    DivisionData getDivision();

    /**
     *
     * @return terminal id
     */
    String getTerminalId();

    /**
     *
     * @return division id
     */
    String getDivisionId();

    /**
     *
     * @return ID of the provisioned vehicle
     */
    String getProvisionedVehicleId();

    /**
     *
     * @return when the account was last updated
     */
    Date getWhenCurrent();

    /**
     * Holds the ELD data-retention value.
     */
    AccountEldData getEld();

    /**
     * Returns original serialized content from enrollment
     */
    String getAccountInfo();
}
