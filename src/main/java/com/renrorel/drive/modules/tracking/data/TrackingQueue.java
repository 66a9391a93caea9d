package com.renrorel.drive.modules.tracking.data;

import com.norlebex.drive.modules.account.Core360Account;

public interface TrackingQueue {

    /**
     * Event name used on the bus. Publishers and subscribers must use this exact string.
     */
    String EVENT_TRACKING_LOG_SENT_UPDATE = "BUS_TRACKING_LOG_SENT_UPDATE";


    /**
     * Removes any queued {@code TrackingLog} older than the given {@code maxAgeMs}.
     * @param maxAgeMs   the maximum age in milliseconds
     * @param account    the account
     */
    void triggerTrackingLogClean(long maxAgeMs, Core360Account account);
}
