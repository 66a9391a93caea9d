/*
 * Counts started and created activities through lifecycle callbacks and turns each move through
 * zero into a LifeCycle event on a replaying stream. Package add, replace and remove broadcasts
 * are mapped to InstallStatus on a stream without replay. Neither registration is undone, so both
 * streams last as long as the application.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renrorel.drive.modules.system.ApplicationMonitor;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Application life cycle from its activities: CREATE once built, START when the first activity
 * starts, STOP when the last one stops, DESTROY when the last one is destroyed. Installs come
 * from the package broadcasts.
 */
public class ApplicationMonitorImpl implements ApplicationMonitor {

    /**
     * Starts at CREATE and replays the latest state to each new subscriber; it is serialized so
     * that emits from different threads stay ordered.
     */
    private final Subject<LifeCycle> lifecycle = BehaviorSubject.createDefault(LifeCycle.CREATE).toSerialized();
    /**
     * Subscribers see only install changes that happen after they subscribe.
     */
    private final Subject<InstallStatus> installation = PublishSubject.<InstallStatus>create().toSerialized();
    private int started;
    private int created;

    public ApplicationMonitorImpl(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { created++; }
            // Example: activities A then B start; A takes the count from 0 to 1 and emits START,
            // while B takes it to 2 and emits nothing.
            @Override public void onActivityStarted(Activity activity) { if (started++ == 0) lifecycle.onNext(LifeCycle.START); }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            // The positive check keeps the count from going below zero when a stop arrives for an
            // activity that started before these callbacks were registered.
            @Override public void onActivityStopped(Activity activity) { if (started > 0 && --started == 0) lifecycle.onNext(LifeCycle.STOP); }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { if (created > 0 && --created == 0) lifecycle.onNext(LifeCycle.DESTROY); }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ADDED and REMOVED carrying EXTRA_REPLACING are halves of an update that also
                // sends REPLACED, so they are skipped and an update gives exactly one UPGRADE.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
                    installation.onNext(InstallStatus.UPGRADE);
                else if (!replacing)
                    installation.onNext(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? InstallStatus.INSTALL : InstallStatus.UNINSTALL);
            }
        }, filter);
    }

    @Override
    public Observable<LifeCycle> applicationLifecycle() {
        return lifecycle;
    }

    @Override
    public Observable<InstallStatus> applicationInstallation() {
        return installation;
    }
}
