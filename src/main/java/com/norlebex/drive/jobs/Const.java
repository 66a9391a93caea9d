/*
 * Shared constants for the jobs package: intent extra keys for accounts, days, vehicles, users,
 * location and odometer, plus the new-job alert audio file, its folder and card colors. The
 * private constructor stops instantiation.
 */
package com.norlebex.drive.jobs;

public final class Const {

    private Const() {
        // no-op
    }

    public static final String EXTRA_ACCOUNT_ID = "accountID";
    public static final String EXTRA_DAY_ID = "EXTRA_DAY_ID"  ;
    public static final String EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_HIDE_CARD_PACKAGE = "hideCardPackage";
    public static final String EXTRA_HIDE_CARD_ID = "hideCardId";
    public static final String EXTRA_WHEN_UPDATED = "whenUpdated";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_ODOMETER = "odometerKm";
    public static final String EXTRA_SITE_ID_FILTER = "siteIdFilter";

    public static final String JOB_ALERT_FILE = "audio_new_job.ogg";
    /**
     * ARGB values with full alpha.
     */
    public static final int COLOR_JOB_CARD = 0xffff8800;     // Job Amber/Orange
    public static final int COLOR_JOB_CARD_RED = 0xffff0000;     // Job Red

    public static final String AUDIO_FOLDER = "audio";
}
