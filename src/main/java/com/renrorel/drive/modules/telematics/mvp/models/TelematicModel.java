/*
 * Declares the telematics operations the presenters rely on. These are calls to send ELD
 * authenticate and unauthenticate requests, a synchronous lookup of an account's primary-vehicle
 * connection, a single-channel Maybe fetch, and RxJava streams for boolean and detailed connection
 * status, diagnostics, VIN, ELD events and multi-channel vehicle data. DiagnosticPresenter uses
 * only observeTelematicData, with its channel list, and getPrimaryVehicleTelematicConnection.
 */
package com.renrorel.drive.modules.telematics.mvp.models;

import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.models.VINData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.telematicservice.ConnectionDiagnostic;
import com.norlebex.drive.telematicservice.ConnectionState;
import com.norlebex.drive.telematicservice.TelematicConnection;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import io.reactivex.Maybe;
import io.reactivex.Observable;

public interface TelematicModel {

    void sendEldAuthenticate();

    void sendEldUnauthenticate();

    Observable<Boolean> observeBoolTelematicStatus();

    /**
     * Subscribers pass several channel names at once. DiagnosticPresenter then tells the items
     * apart with TelematicData.getChannel.
     */
    Observable<TelematicData> observeTelematicData(Core360Account account, String vehicleId, String[] channels);

    Maybe<TelematicData> getTelematicDataMaybe(Core360Account account, String vehicleId, String channel);

    TelematicConnection getPrimaryVehicleTelematicConnection(Core360Account account);

    Observable<VINData> observeVIN();

    Observable<ConnectionState> observeTelematicStatus();

    Observable<ConnectionDiagnostic> observeConnectionDiagnostic();

    Observable<TelematicEldEvent> observeTelematicEldEvent();
}
