/*
 * Starts syncs from outside triggers. initialize subscribes to two streams: data-update push
 * messages, collected in 5-second batches and rebroadcast inter-process, and a device context
 * built from accounts, user and vehicle values, whose changes each start a full device-context
 * sync. dispose clears both subscriptions, and the CompositeDisposable stays reusable for a later
 * initialize.
 */
package com.renrorel.drive.android.modules.datasync;

import android.app.Application;

import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.SyncModuleDriver;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.notification.message.PushMessage;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncModuleDriverImpl implements SyncModuleDriver {

    private final static Logger log = LoggerFactory.getLogger(SyncModuleDriverImpl.class);

    private final CompositeDisposable subscription = new CompositeDisposable();
    private final Application application;
    private final SecurityContextSource securityContextSource;
    private final EventBroadcast eventBroadcast;
    private final PushObservable pushSource;
    private final SchedulerProvider scheduler;
    private final SyncModuleClient syncModule;
    private final ContextService contextService;

    public SyncModuleDriverImpl(Application application, ContextService contextService,
                                SecurityContextSource securityContextSource, EventBroadcast eventBroadcast,
                                PushObservable pushSource, SchedulerProvider scheduler,
                                SyncModuleClient syncModule) {
        this.application = application;
        this.contextService = contextService;
        this.securityContextSource = securityContextSource;
        this.eventBroadcast = eventBroadcast;
        this.pushSource = pushSource;
        this.scheduler = scheduler;
        this.syncModule = syncModule;
    }

    private Observable<DeviceContext> getDeviceContextSource() {
        // combineLatest emits only after all three sources have emitted once, then again whenever
        // any of them changes, building each DeviceContext from the three latest values.
        return Observable.combineLatest(securityContextSource.getAccountsObservable(),
                contextService.getValues("user"),
                contextService.getValues("vehicle"),
                DeviceContext::new);
    }

    @Override
    public void initialize() {
        //forward data-update push messages, or start a full resync when too many arrive at once
        Observable<PushMessage> pushSourceObservable = pushSource.observe("data-update");
        // Every 5 seconds a list is emitted, possibly empty, and processed on the io scheduler.
        subscription.add(pushSourceObservable
                .buffer(5, TimeUnit.SECONDS)
                .observeOn(scheduler.io())
                .flatMap(list -> {
                    // For example, 25 messages in one window forward nothing and trigger a single
                    // full resync, while 20 are all forwarded. An empty list posts nothing.
                    if (list.size() > 20) {
                        log.info("Avoid processing push update but start a full resync instead");
                        syncModule.syncCore360Now(Core360DataSource.DATA_NAME_DEVICE_CONTEXT);
                        return Observable.empty();
                    } else {
                        log.trace("Push Message synchronization processed start");
                        return Observable.fromIterable(list);
                    }
                })
                .subscribe(message -> eventBroadcast.postSerializableInterProcess("KEY_PUSH_EVENT", message),
                        e -> RxHelper.logDisposableFatal(log, "Push Message synchronization disconnected ", e)));

        //when deviceContext is changing, update all data
        subscription.add(getDeviceContextSource()
                .observeOn(scheduler.io())
                .distinctUntilChanged()
                .subscribe(deviceContext -> syncModule.syncCore360Now(Core360DataSource.DATA_NAME_DEVICE_CONTEXT),
                        throwable -> RxHelper.logDisposableFatal(log, "syncOnContextChanged failed", throwable)));
    }

    @Override
    public void dispose() {
        subscription.clear();
    }

}
