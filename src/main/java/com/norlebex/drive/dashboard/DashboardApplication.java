/*
 * Starts the app in each of its processes and holds the two lazily built dependency graphs that
 * other code gets from it. onCreate sets up crash reporting first, stops early in safe mode, then
 * branches on the process type. The main process writes app info, starts four background services,
 * requests a sync and hooks up activity lifecycle logging, while the sync process only requests a
 * sync. onTrimMemory uses the key-value store from the app component to end the process at most
 * about once an hour under critical memory pressure. The component getters build each graph on
 * first use and return that same instance afterwards.
 */
package com.norlebex.drive.dashboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import com.renrorel.drive.android.DaggerDriveAppComponent;
import com.renrorel.drive.android.DaggerDriveSyncAppComponent;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.DriveSyncAppComponent;
import com.renrorel.drive.android.SyncApplication;
import com.renrorel.drive.android.modules.AppModule;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.ProcessHelper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.norlebex.drive.dashboard.card.CardService;
import com.norlebex.drive.dashboard.services.LocationTicklerService;
import com.norlebex.drive.jobs.services.JobService;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.Foreground;
import com.norlebex.drive.lib.helpers.LoggingHelper;
import com.norlebex.drive.lib.helpers.SafeModeHelper;
import com.norlebex.drive.lib.helpers.SotiHelper;
import com.norlebex.drive.lib.helpers.SyncHelper;
import com.norlebex.drive.telematicservice.TelematicService;

import io.fabric.sdk.android.Fabric;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardApplication extends DriveApplication implements SyncApplication {
    private static final Logger log = LoggerFactory.getLogger(DashboardApplication.class);
    /**
     * Built on the first call of getOrCreateAppComponent and reused for the life of the process;
     * HomeActivity and onTrimMemory read from it.
     */
    private DriveAppComponent driveAppComponent;
    /**
     * The sync graph, built on the first call of getOrCreateSyncAppComponent and reused after
     * that.
     */
    private DriveSyncAppComponent driveSyncAppComponent;

    @Override
    @TargetApi(16)
    public void onCreate() {
        super.onCreate();

        // Posting to the Handler defers this log line until the main looper handles it, after
        // onCreate has returned; the process name shows which process logged it.
        new Handler().post(() -> log.info("onCreate {}", LoggingHelper.getProcessName(DashboardApplication.this)));

        // Crash reporting starts before the safe-mode check, so crashes are still reported when
        // the rest of start-up is skipped.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // In safe mode nothing below runs in any process: no remote logging, no services, no sync
        // request and no lifecycle logging.
        if (SafeModeHelper.isInSafeMode(this)) { return; }

        RemoteLog.init(this);

        // Only the main and sync process types get extra work below; for any other type start-up
        // ends after RemoteLog.init.
        ProcessHelper.PROCESS_TYPE processType = ProcessHelper.getProcessType(this);

        if (processType == ProcessHelper.PROCESS_TYPE.main) {
            SotiHelper.writeSotiInfo(this, getApplicationInfo());

            // Each service is started with a plain Intent; calling startService on a service that
            // is already running delivers another start call rather than creating a second
            // instance.
            startService(new Intent(this, CardService.class));
            startService(new Intent(this, TelematicService.class));
            startService(new Intent(this, LocationTicklerService.class));
            startService(new Intent(this, JobService.class));
            SyncHelper.suggestSync(this);

            Foreground.init(this);

            // Only created, resumed, paused and destroyed are logged; the other callbacks are left
            // empty.
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    log.debug("{} created", activity.getClass().getName());
                }

                @Override public void onActivityStarted(Activity activity) { }

                @Override public void onActivityResumed(Activity activity) {
                    log.debug("{} resumed", activity.getClass().getName());
                }

                @Override public void onActivityPaused(Activity activity) {
                    log.debug("{} paused", activity.getClass().getName());
                }

                @Override public void onActivityStopped(Activity activity) { }

                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

                @Override public void onActivityDestroyed(Activity activity) {
                    log.debug("{} destroyed", activity.getClass().getName());
                }
            });
        }

        if (processType == ProcessHelper.PROCESS_TYPE.sync) {
            SyncHelper.suggestSync(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        log.info("onTrimMemory level: {}", level);

        // Other trim levels are only logged above.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // we are on extremely low memory
            KeyValueStoreModel keyValueStore = getOrCreateAppComponent().keyValueStore();
            // The key holds the time of the last forced exit. If it was never set, the default 0
            // makes the difference the whole current epoch time, so the first critical trim always
            // exits. Example: a last exit 30 minutes ago gives 1,800,000 ms, under the 3,600,000
            // ms hour, so only a warning is logged.
            long timeSinceLastExit = System.currentTimeMillis() - keyValueStore.getLong("onTrimMemory", 0L);

            if (timeSinceLastExit < (DateUtils.HOUR_IN_MILLIS)) {
                log.warn("App is running on extremely low memory");
            }
            else {
                log.warn("Restart app due to the device is running on extremely low memory");
                // record last leave
                keyValueStore.putLong("onTrimMemory", System.currentTimeMillis());
                // The time is written before the exit so a critical trim within the next hour
                // finds it; exit(0) ends the whole process, not just one component.
                Runtime.getRuntime().exit(0);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        log.warn("onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        log.warn("onLowMemory");
    }

    @Override
    public DriveSyncAppComponent getOrCreateSyncAppComponent() {
        // Double-checked: the outer test skips the lock once the graph exists, and the inner test
        // stops two threads that both saw null from each building a graph.
        if (driveSyncAppComponent == null) {
            synchronized (DriveSyncAppComponent.class) {
                if (driveSyncAppComponent == null) {
                    driveSyncAppComponent = DaggerDriveSyncAppComponent.builder()
                            .appModule(new AppModule(this))
                            .build();
                }
            }
        }

        return driveSyncAppComponent;
    }

    @Override
    public DriveAppComponent getOrCreateAppComponent() {
        // Same pattern as the sync getter but with a separate lock, so the two graphs can be built
        // concurrently; each graph gets its own AppModule for this application.
        if (driveAppComponent == null) {
            synchronized (DriveAppComponent.class) {
                if (driveAppComponent == null) {
                    driveAppComponent = DaggerDriveAppComponent.builder()
                            .appModule(new AppModule(this))
                            .build();
                }
            }
        }

        return driveAppComponent;
    }
}
