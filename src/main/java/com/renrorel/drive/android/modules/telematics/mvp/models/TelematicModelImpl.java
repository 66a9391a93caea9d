/*
 * Implements TelematicModel by handing reads of telematic data and the primary connection to
 * helper classes, and by turning EventBroadcast inter-process events into Rx streams. The data
 * lookups take a vin. When it is null they return a stream that is empty or never emits, so
 * callers can subscribe without their own null check. Connection state is deduplicated, and the
 * boolean connected stream is derived from it and deduplicated again. ELD authentication requests
 * go out as inter-process events with no payload.
 */
package com.renrorel.drive.android.modules.telematics.mvp.models;

import android.content.Context;

import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.RxTelematicDataObservable;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.models.VINData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.telematicservice.ConnectionDiagnostic;
import com.norlebex.drive.telematicservice.ConnectionState;
import com.norlebex.drive.telematicservice.TelematicConnection;
import com.norlebex.drive.telematicservice.TelematicConnectionHelper;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelematicModelImpl implements TelematicModel {

    private static final Logger log = LoggerFactory.getLogger(TelematicModelImpl.class);

    private final Context context;
    private final EventBroadcast eventBroadcast;
    private final SchedulerProvider scheduler;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public TelematicModelImpl(Context context, EventBroadcast eventBroadcast, SchedulerProvider rxSchedulerProvider) {
        this.context = context;
        this.eventBroadcast = eventBroadcast;
        this.scheduler = rxSchedulerProvider;
    }

    private TelematicData getTelematicData(Core360Account account, String vin, String imei) {
        return TelematicDataHelper.getTelematicData(context, account, vin, imei);
    }

    @Override
    public Maybe<TelematicData> getTelematicDataMaybe(Core360Account account, final String vin, final String imei) {
        // A null vin yields an empty Maybe at once, so the helper is never called without a
        // vehicle id.
        if (vin == null) {
            return Maybe.empty();
        }
        // Wrapping the lookup in flatMap delays the helper call until subscription, so the read
        // happens on the subscriber's scheduler rather than when this method is called. A null
        // result becomes an empty Maybe rather than an error, because Maybe.just rejects null.
        return Maybe.just(true).flatMap(m -> {
            TelematicData telematicData = getTelematicData(account, vin, imei);
            if (telematicData == null) {
                return Maybe.empty();
            }
            return Maybe.just(telematicData);
        });
    }

    @Override
    public Observable<TelematicData> observeTelematicData(Core360Account account, String vin, String[] keys) {
        // Observable.never, unlike empty, neither emits nor completes, so a subscriber with a null
        // vin stays subscribed and gets no completion signal.
        if (vin == null) {
            return Observable.never();
        }
        // Emissions move to the io scheduler from the provider. observeOn affects only the
        // operators downstream, not where the source does its work.
        return RxTelematicDataObservable.create(account, vin, keys, context)
                .observeOn(scheduler.io());
    }

    @Override
    public TelematicConnection getPrimaryVehicleTelematicConnection(Core360Account account) {
        return TelematicConnectionHelper.getPrimaryVehicleTelematicConnection(context, account);
    }

    @Override
    public Observable<VINData> observeVIN() {
        return eventBroadcast.getSerializableInterProcess("TELEMATIC_VIN", VINData.class);
    }

    @Override
    public Observable<TelematicEldEvent> observeTelematicEldEvent() {
        return eventBroadcast.getSerializableInterProcess("TELEMATIC_ELD_EVENT", TelematicEldEvent.class);
    }

    @Override
    public Observable<ConnectionState> observeTelematicStatus() {
        // distinctUntilChanged drops repeated broadcasts of the same state, so subscribers see
        // only transitions.
        return eventBroadcast.getSerializableInterProcess("CONNECTION_STATUS_KEY", ConnectionState.class).distinctUntilChanged();
    }

    @Override
    public Observable<ConnectionDiagnostic> observeConnectionDiagnostic() {
        return eventBroadcast.getSerializableInterProcess("CONNECTION_DIAGNOSTIC_KEY", ConnectionDiagnostic.class);
    }

    @Override
    public Observable<Boolean> observeBoolTelematicStatus() {
        // Every state other than CONNECTED maps to false. The second distinctUntilChanged is
        // needed because two different states in a row that are both not CONNECTED would otherwise
        // emit false twice.
        return observeTelematicStatus()
                .map(telematicStatus -> telematicStatus == ConnectionState.CONNECTED)
                .distinctUntilChanged();
    }

    @Override
    public void sendEldAuthenticate() {
        log.debug("sendEldAuthenticate");
        eventBroadcast.postEventInterProcess("AUTHENTICATE_ELD_EVENTS");
    }

    @Override
    public void sendEldUnauthenticate() {
        eventBroadcast.postEventInterProcess("UNAUTHENTICATE_ELD_EVENTS");
    }
}
