/*
 * Turns the telematic data of one vehicle into an RxJava Observable. Each subscription first emits
 * the value TelematicDataHelper returns for each requested channel, skipping nulls. It then
 * registers an observer that forwards later changes and binds TelematicService with
 * BIND_AUTO_CREATE. Disposing the subscription unbinds the service and unregisters the observer.
 * The code here calls only onNext, so the stream ends only when it is disposed or when a call in
 * subscribe throws.
 */
package com.norlebex.drive.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.telematicservice.TelematicService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RxTelematicDataObservable implements ObservableOnSubscribe<TelematicData> {
    private static final Logger log = LoggerFactory.getLogger(RxTelematicDataObservable.class);
    private final Context context;
    private final Core360Account account;
    private final String vehicleId;
    private final String[] channels;

    public RxTelematicDataObservable(Core360Account account, String vehicleId, String[] channels, Context context) {
        this.account = account;
        this.vehicleId = vehicleId;
        this.channels = channels;
        this.context = context;
    }

    public static Observable<TelematicData> create(Core360Account account, String vehicleId, String[] channels, Context context) {
        // observeOn moves only the delivery of items to the app's io scheduler; subscribe,
        // including the initial reads, still runs on the thread that subscribes.
        return Observable.create(new RxTelematicDataObservable(account, vehicleId, channels, context))
                .observeOn(LegacyApplication.getAppComponent(context).schedulerProvider().io());
    }

    private TelematicData getTelematicData(Core360Account account, String vehicleId, String channelId) {
        return TelematicDataHelper.getTelematicData(
                context, account, vehicleId, channelId);
    }

    @Override
    public void subscribe(ObservableEmitter<TelematicData> observableEmitter) throws Exception {
        // channels must not be null; an empty array emits nothing at first but still registers the
        // observer and binds the service.
        for (String channel : channels) {
            TelematicData telematicData = getTelematicData(account, vehicleId, channel);
            if (telematicData != null) {
                observableEmitter.onNext(telematicData);
            }
        }

        TelematicDataObserver telematicDataObserver = new TelematicDataObserver(context) {
            @Override
            protected void onTelematicDataChanged(String key, TelematicData telematicData) {
                // Null changes are logged and dropped because RxJava 2 does not accept null items.
                if (telematicData == null) {
                    log.warn("onTelematicDataChanged data is null");
                    return;
                }
                observableEmitter.onNext(telematicData);
            }
        };
        TelematicDataHelper.registerObserverToTelematicData(
                context, account, vehicleId, channels, telematicDataObserver);

        // Both callbacks are empty because the binding is never used to talk to the service; with
        // BIND_AUTO_CREATE the system creates the service if needed and keeps it while the binding
        // lasts.
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        };
        context.bindService(new Intent(context, TelematicService.class), connection,
                Context.BIND_AUTO_CREATE);


        // Runs once, when the subscriber disposes. It releases exactly the connection and observer
        // this subscription created, so several subscriptions each clean up only their own.
        observableEmitter.setDisposable(Disposables.fromRunnable(() -> {
            context.unbindService(connection);
            TelematicDataHelper.unregisterObserverToTelematicData(context, telematicDataObserver);
        }));
    }
}
