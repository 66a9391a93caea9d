/*
 * Contract for the tracking model: onCreate and onDestroy bracket its work, and callers read
 * config, a tracking-log stream, or request a log now.
 */
package com.renrorel.drive.modules.tracking.mvp.models;

import com.renrorel.drive.modules.tracking.TrackingConfig;
import com.renrorel.drive.modules.tracking.data.TrackingLog;

import io.reactivex.Observable;

public interface TrackingModel {
    /**
     * Number of recent logs the output stream replays to a new subscriber.
     */
    int TRACKINGLOG_REPLAY_CAPACITY = 6;

    void onCreate();

    void onDestroy();

    Observable<TrackingConfig> getConfig();

    Observable<TrackingLog> getTrackingLogOutput();

    void triggerTrackingLog();

    String TRACKING_LOG_NAME = "tracking";
    String CONFIG_TRACKING = "com.renrorel.drive.policy.TRACKING";
}
