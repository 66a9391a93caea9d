/*
 * Base for malfunctions and diagnostics that concern a driver. It derives a card id per driver and
 * uses the driver's name as the card subtitle. A null driver is tolerated by every accessor.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.norlebex.drive.modules.user.Core360User;

/**
 * An EldMalfunction and EldDataDiag pertaining to a Driver.
 */
public abstract class EldMalDataDriver extends EldMalData {

    private Core360User driver;


    public EldMalDataDriver(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Core360User driver) {
        super(isActive, shouldUpdateCard, shouldCreateEvent);
        this.driver = driver;
    }

    public EldMalDataDriver(boolean isActive, Core360User driver) {
        this(isActive, true, true, driver);
    }


    /**
     * Concatenates the id and the driver id before hashing, so each driver gets a separate card;
     * with a null driver the string ends in "null", e.g. "diagnosticMissingDataElements" + "null".
     */
    @Override
    public int getCardId() {
        return (getId() + getDriverId()).hashCode();
    }

    /**
     * Null subtitle when no driver is attached.
     */
    @Override
    public String getCardSubtitle() {
        return driver == null ? null : driver.getName();
    }

    public String getDriverId() {
        return driver == null ? null : driver.getUserId();
    }

    public Core360User getDriver() {
        return driver;
    }


}
