/*
 * Declares how callers read, change and watch an account's vehicle assignment: one primary vehicle
 * plus trailers. Results come back as plain values, as RxJava Maybe, Single or Observable streams,
 * or through a broadcast receiver registered here. setAssignment is the only write operation
 * declared. The members marked deprecated read the stored assignment directly instead of observing
 * it.
 */
package com.norlebex.drive.modules.assignment;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.Vehicle;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface AssignmentModel extends DisposableModel {

    Vehicle getPrimaryVehicleLegacy(Core360Account account, Assignment assignment);

    Observable<Vehicle> getCurrentVehicles(Core360Account account);

    Maybe<Vehicle> getPrimaryVehicle(Core360Account account);

    /**
     * Takes no account: the primary vehicle is resolved from the latest state the model has
     * published, if there is one.
     */
    Maybe<Vehicle> mayPrimaryVehicle();

    Single<List<Vehicle>> getTrailers(Core360Account account);

    Vehicle getPrimaryVehicleLegacy(Core360Account account);

    Maybe<Vehicle> getPrimaryVehicle(Core360Account account, Assignment assignment);

    @Deprecated
    AssignmentState getLatestAssignment();

    @Deprecated
    Assignment getAssignment(Core360Account account);

    @Deprecated
    @NonNull
    Assignment getPrevious(Core360Account account);

    /**
     * Never null, even when nothing is stored, so callers can read its fields without checks.
     */
    @NonNull
    Assignment empty(@NonNull Core360Account account);

    void registerAssignmentChangedReceiver(BroadcastReceiver broadcastReceiver);

    void unregisterAssignmentChangedReceiver(BroadcastReceiver broadcastReceiver);

    Assignment getAssignmentFromBundle(Core360Account account, Bundle bundle);

    String getProvisionedVehicleId(Core360Account account);

    Assignment setAssignment(@NonNull Core360Account account, String primaryVehicleId, String[] trailerIds);

    Observable<List<Vehicle>> observeAssignmentDataChange();

    Observable<AssignmentState> observeAssignmentChange();

    Maybe<List<Vehicle>> getCurrentVehicles();
}
