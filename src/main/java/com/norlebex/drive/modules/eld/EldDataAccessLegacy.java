package com.norlebex.drive.modules.eld;

import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;

import java.util.List;
import java.util.TimeZone;

/**
 * Eld data access API
 */
public interface EldDataAccessLegacy {
    /**
     * Gets the time zone used by a driver account
     *
     * @param userId The user
     * @return The ELD time zone
     */
    public Single<TimeZone> getEldTimezone(String userId);

    /**
     * Gets the time zone used by a driver account
     *
     * @param user The user
     * @return The ELD time zone
     */
    public Single<TimeZone> getEldTimezone(Core360User user);

    /**
     * Get the days the driver needs to certify. For each day result is the local date
     *
     * @param user                      The user
     * @param daysLastUncertifiedAllowed How many days back should we allow and ignore to check
     * @return The ELD days
     */
    public Single<List<String>> getNeedsToCertifyDays(Core360User user, int daysLastUncertifiedAllowed);
}
