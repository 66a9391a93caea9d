/*
 * Stores the account's vehicle assignment as a marshalled Assignment in a content-provider state
 * table, under the ids "assignment" and "previousAssignment", and resolves its vehicles through
 * VehicleModel. Reads let the account's provisioned vehicle override a different stored primary
 * vehicle. setAssignment writes the new row and the replaced one, sends an in-app broadcast,
 * pushes the new AssignmentState into a BehaviorSubject and updates the context history. The
 * subject also gets a state each time the current account is emitted, and both observe methods
 * derive their streams from it.
 */
package com.norlebex.drive.modules.assignment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.ProcessHelper;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.account.security.SecurityDatabaseContract;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.ParcelableUtil;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class AssignmentModelImpl implements AssignmentModel {

    private final Logger log = LoggerFactory.getLogger(AssignmentModelImpl.class);

    private final Application context;
    private final VehicleModel vehicleModel;
    private final ContextHistoryModel contextHistoryModel;
    private final AccountModel accountModel;
    private final SchedulerProvider scheduler;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the last published account and assignment, and replays it to each new subscriber; it
     * is fed from initialize and from sendAssignmentChangedBroadcast.
     */
    private final BehaviorSubject<AssignmentState> assignmentSubject = BehaviorSubject.create();
    /**
     * Built lazily by observeAssignmentDataChange and shared by its callers; set back to null when
     * the stream errors.
     */
    private Observable<List<Vehicle>> assignmentDataChange;

    public AssignmentModelImpl(
            Application context,
            VehicleModel vehicleModel,
            ContextHistoryModel contextHistoryModel,
            AccountModel accountModel,
            SchedulerProvider scheduler) {
        this.context = context;
        this.vehicleModel = vehicleModel;
        this.contextHistoryModel = contextHistoryModel;
        this.accountModel = accountModel;
        this.scheduler = scheduler;

        // Subscriptions start here, so a new instance tracks account changes at once; dispose
        // clears them.
        initialize();
    }

    @Override
    public void initialize() {
        // Each account emission republishes that account's stored assignment, so an account switch
        // reaches observers even without a call to setAssignment.
        disposables.add(accountModel.observeCurrentAccount()
                .subscribe(account -> assignmentSubject.onNext(new AssignmentState(account, getAssignment(account))),
                        e -> log.error("Get first assignment failed", e)));
        // Only the main process rewrites the assignment when the provisioned vehicle changes.
        if (ProcessHelper.getProcessType(context) == ProcessHelper.PROCESS_TYPE.main) {
            disposables.add(RxHelper.withHistory(accountModel.observeCurrentAccount())
                    .filter(accountHistoryItem -> {
                        // Passes when recent's provisioned id differs from old's: null to "V1"
                        // passes, "V1" to "V2" passes, and "V1" to null passes too, because
                        // equals(null) is false.
                        if (accountHistoryItem.old.getProvisionedVehicleId() == null) {
                            return accountHistoryItem.recent.getProvisionedVehicleId() != null;
                        }
                        return !accountHistoryItem.old.getProvisionedVehicleId().equals(accountHistoryItem.recent.getProvisionedVehicleId());
                    })
                    .subscribe(history -> {
                        log.info("Change the provisionned vehicle from {} to {}", history.old, history.recent);
                        // With null arguments, setAssignment puts in the provisioned id, if any,
                        // and an empty trailer array. Example: provisioned "V1" becomes the
                        // primary with no trailers; a provisioned id removed gives a null primary.
                        setAssignment(history.recent, null, null);
                    }, e -> log.error("Force account assignment failed", e)));
        }
    }

    @Override
    public void dispose() {
        // clear disposes the subscriptions but keeps the container usable, so initialize can add
        // new ones afterwards.
        disposables.clear();
    }

    @Override
    public Vehicle getPrimaryVehicleLegacy(Core360Account account, Assignment assignment) {
        // Blocks the calling thread until the lookup ends, and returns null when the Maybe
        // completes empty.
        return getPrimaryVehicle(account, assignment).blockingGet();
    }

    @Override
    public Observable<Vehicle> getCurrentVehicles(Core360Account account) {
        return vehicleModel.getVehicles(getAssignment(account));
    }

    @Override
    public Maybe<Vehicle> getPrimaryVehicle(Core360Account account) {
        return getPrimaryVehicle(account, getAssignment(account));
    }

    @Override
    public Maybe<Vehicle> mayPrimaryVehicle() {
        // Null until the subject has had a first state; no lookup happens then.
        AssignmentState assignmentState = getLatestAssignment();
        if (assignmentState == null) {
            return Maybe.empty();
        }
        return getPrimaryVehicle(assignmentState.account, assignmentState.assignment);
    }

    @Override
    public Single<List<Vehicle>> getTrailers(Core360Account account) {
        // Keeps every assigned vehicle except the primary one; the primary is looked up again,
        // blocking, inside the filter for each vehicle compared.
        return vehicleModel.getVehicles(getAssignment(account))
                .filter(vehicle -> !vehicle.equals(getPrimaryVehicleLegacy(account)))
                .toList();
    }

    @Override
    public Vehicle getPrimaryVehicleLegacy(Core360Account account) {
        return getPrimaryVehicle(account).blockingGet();
    }

    @Override
    public Maybe<Vehicle> getPrimaryVehicle(Core360Account account, Assignment assignment) {
        // An empty result for a non-null id means the vehicle store has no such vehicle. In that
        // case the assignment is reset to no primary and no trailers, and setAssignment still
        // applies the provisioned vehicle.
        return vehicleModel.getVehicle(assignment.primaryVehicleId)
                .doOnComplete(() -> {
                    if (assignment.primaryVehicleId != null) {
                        log.error("The primary vehicle does not exist in local database: delete the assignment");
                        setAssignment(account, null, new String[0]);
                    }
                });
    }

    @Override
    public AssignmentState getLatestAssignment() {
        // Returns null rather than throwing before the first state arrives.
        return assignmentSubject.hasValue() ? assignmentSubject.getValue() : null;
    }

    @Override
    @NonNull
    public Assignment getAssignment(Core360Account account) {
        // Reads the "value" column of the "assignment" state row. A null cursor or no rows falls
        // back to empty(account), which carries only the provisioned vehicle. The finally block
        // closes the cursor on every path, the early returns included.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUri.getStateUri("assignment"), new String[]{"value"}, null, null, null);
            if (cursor == null) {
                log.error("Could not load assignment. Cursor is null.");
                return empty(account);
            }
            if (cursor.moveToFirst()) {
                return getAssignment(account, cursor);
            } else {
                log.warn("getAssignment, no first item");
                return empty(account);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    @NonNull
    public Assignment getPrevious(Core360Account account) {
        // Same read against the "previousAssignment" row, but both fallbacks return a bare new
        // Assignment() instead of one built from the provisioned vehicle.
        Cursor cursor = context.getContentResolver().query(ContentUri.getStateUri("previousAssignment"), new String[]{"value"}, null, null, null);
        if (cursor == null) {
            log.error("Could not load assignment. Cursor is null.");
            return new Assignment();
        }
        try {
            return cursor.moveToFirst() ? getAssignment(account, cursor) : new Assignment();
        } finally {
            cursor.close();
        }
    }

    /**
     * Get the current assignment base on cursor data and the provisionned vehicle (static vehicle).
     * @param account the current account.
     * @param cursor the cursor to extract data from.
     * @return the current assignment.
     */
    @NonNull
    private Assignment getAssignment(@NonNull Core360Account account, Cursor cursor) {
        if (account == null) {
            log.error("getAssignment accountId == null");
            return new Assignment();
        }
        // Column 0 is the "value" blob named in the callers' projection; a null blob is read as
        // "nothing stored".
        if (cursor.isNull(0)) {
            log.warn("getAssignment cursor.isNull(0)");
            return empty(account);
        }
        Assignment assignment = ParcelableUtil.unmarshall(cursor.getBlob(0), Assignment.CREATOR);
        String provisionnedVehicleId = getProvisionedVehicleId(account);
        // Example: stored primary "A" with trailer "T1" and provisioned "B" gives Assignment("B",
        // true, null, now), so the trailers and the old time are dropped. Stored primary "B" keeps
        // "T1" and its original time.
        if (provisionnedVehicleId != null) {
            if (!provisionnedVehicleId.equals(assignment.primaryVehicleId)) {
                // Tags later log lines on this thread with the resolved primary id through the
                // slf4j MDC.
                MDC.put("primaryVehicleId", provisionnedVehicleId);
                return new Assignment(provisionnedVehicleId, true, null, new Date());
            } else {
                MDC.put("primaryVehicleId", assignment.primaryVehicleId);
                return new Assignment(assignment.primaryVehicleId, true, assignment.trailerIds, assignment.whenAssigned);
            }
        }
        MDC.put("primaryVehicleId", assignment.primaryVehicleId);
        return assignment;
    }

    /**
     * Get the minimal assignment. The serialized assignment is not present.
     * @param account the current account.
     * @return the current assignment.
     */
    @Override
    @NonNull
    public Assignment empty(@NonNull Core360Account account) {
        if (account == null) {
            return new Assignment();
        }
        String provisionnedVehicleId = getProvisionedVehicleId(account);
        // Example: provisioned "V1" gives Assignment("V1", true, [], now); with no provisioned
        // vehicle the primary is null, the second argument false and the trailers empty.
        return new Assignment(provisionnedVehicleId, provisionnedVehicleId != null, new String[0], new Date());
    }

    @Override
    public synchronized void registerAssignmentChangedReceiver(BroadcastReceiver broadcastReceiver) {
        // Uses the same action that sendAssignmentChangedBroadcast sends. On API 33 (TIRAMISU) and
        // above the receiver is registered as not exported, so broadcasts from other apps do not
        // reach it.
        final IntentFilter filter = new IntentFilter("com.renrorel.drive.ASSIGNMENT_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void unregisterAssignmentChangedReceiver(BroadcastReceiver broadcastReceiver) {
        // Android throws IllegalArgumentException if this receiver was not registered.
        context.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public Assignment getAssignmentFromBundle(Core360Account account, Bundle bundle) {
        if (bundle == null) {
            return new Assignment();
        }
        String primaryVehicleId = bundle.getString("primaryVehicleId");
        String provisionnedVehicleId = getProvisionedVehicleId(account);
        // A bundle that names a primary other than the provisioned vehicle is ignored and a bare
        // Assignment is returned.
        if (provisionnedVehicleId != null && !provisionnedVehicleId.equals(primaryVehicleId)) {
            return new Assignment();
        }
        String[] trailersIds = bundle.getStringArray("trailerIds");
        // A missing "whenAssigned" key is read as -1 and then handed to DateHelper.fromUtcTime.
        Date whenAssigned = DateHelper.fromUtcTime(bundle.getLong("whenAssigned", -1));
        return new Assignment(primaryVehicleId, provisionnedVehicleId != null, trailersIds, whenAssigned);
    }

    /**
     * Get the provisioned vehicle id associated to the account.
     * @param account the chosen account.
     * @return the provisioned vehicle id associated to the account. Could be null.
     */
    @Override
    public String getProvisionedVehicleId(Core360Account account) {
        if (account == null) {
            return null;
        }
        String provisionedVehicleId = account.getProvisionedVehicleId();
        // An empty id is treated like null, so callers only need to test for null.
        return (provisionedVehicleId == null || provisionedVehicleId.isEmpty()) ? null : provisionedVehicleId;
    }

    /**
     * Set the assignment for an account.
     * @param account the chosen account.
     * @param primaryVehicleId the primary vehicle to assign.
     * @param trailerIds the trailers to assign.
     * @return the assignment.
     */
    @Override
    public synchronized Assignment setAssignment(@NonNull Core360Account account, String primaryVehicleId, String[] trailerIds) {
        // The method is synchronized on this instance, so concurrent read-compare-write runs don't
        // interleave. previous comes through getAssignment, so the provisioned override already
        // applies to it.
        Assignment previous = getAssignment(account);

        // Return same assignment if no modification.
        if (StringHelper.equals(previous.primaryVehicleId, primaryVehicleId) && ArrayHelper.equals(previous.trailerIds, trailerIds)) {
            log.debug("Assignment is still the same: {}", previous);
            return previous;
        }

        // The provisioned vehicle always takes precedence over the requested one.
        String provisionnedVehicleId = getProvisionedVehicleId(account);
        if (provisionnedVehicleId != null && !provisionnedVehicleId.equals(primaryVehicleId)) {
            primaryVehicleId = provisionnedVehicleId;
        }
        if (trailerIds == null) {
            trailerIds = new String[0];
        }

        // The flag is true whenever a provisioned vehicle exists. Example: provisioned "P" and a
        // request ("A", null) give Assignment("P", true, [], now).
        Assignment assignment = new Assignment(primaryVehicleId, provisionnedVehicleId != null, trailerIds, new Date());
        log.info("setAssignment {} -> {}", previous, assignment);

        // Do not set the previousAssignment if the old one is empty.
        if (previous.primaryVehicleId != null) {
            ContentValues previousValues = new ContentValues();
            previousValues.put("id", "previousAssignment");
            previousValues.put("value", ParcelableUtil.marshall(previous));
            // This writes the row that getPrevious reads.
            context.getContentResolver().insert(ContentUri.getStateUri(), previousValues);
        }

        MDC.put("primaryVehicleId", assignment.primaryVehicleId);

        ContentValues values = new ContentValues();
        values.put("id", "assignment");
        values.put("value", ParcelableUtil.marshall(assignment));
        // Only the current assignment row is flagged for sync; the previous row is not.
        values.put("syncRequired", SecurityDatabaseContract.SYNCED_REQUIRED);
        context.getContentResolver().insert(ContentUri.getStateUri(), values);

        // Runs after both inserts, so a receiver that reads the stored assignment gets the new
        // value.
        sendAssignmentChangedBroadcast(account, previous, assignment);

        // Update the context history.
        contextHistoryModel.setVehicleAssignment(previous, false);
        // The old assignment is reported with false first, then the new one with true.
        contextHistoryModel.setVehicleAssignment(assignment, true);

        return assignment;
    }

    protected void sendAssignmentChangedBroadcast(@NonNull Core360Account account, @NonNull Assignment previousAssignment, @NonNull Assignment targetAssignment) {
        // The same action string that registerAssignmentChangedReceiver filters on.
        Intent intent = new Intent("com.renrorel.drive.ASSIGNMENT_CHANGED");
        // Kept to this app's own receivers: the account id and assignments go to no other app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("accountId", account.getId());
        intent.putExtra("previousAssignment", previousAssignment.toBundle());
        intent.putExtra("targetAssignment", targetAssignment.toBundle());
        context.sendBroadcast(intent);
        // Observers of observeAssignmentChange receive this state on the io scheduler.
        assignmentSubject.onNext(new AssignmentState(account, targetAssignment));
    }

    @Override
    public Observable<AssignmentState> observeAssignmentChange() {
        // distinctUntilChanged uses AssignmentState.equals, so a state equal to the previous one
        // is dropped.
        return assignmentSubject.observeOn(scheduler.io()).distinctUntilChanged();
    }

    @Override
    public Maybe<List<Vehicle>> getCurrentVehicles() {
        // Completes with the first list of the shared stream; because of replay(1), that is the
        // latest list once one has been emitted.
        return observeAssignmentDataChange().firstElement();
    }

    @Override
    @WorkerThread
    public Observable<List<Vehicle>> observeAssignmentDataChange() {
        // Double-checked setup: the stream is built once under the instance lock, and later
        // callers get the same instance.
        if (assignmentDataChange == null) {
            synchronized (this) {
                if (assignmentDataChange != null) {
                    return assignmentDataChange;
                }
                // Each state becomes the list of all its vehicles, repeated lists are dropped, and
                // replay(1).autoConnect() subscribes upstream on the first subscriber. Later
                // subscribers get the last list replayed, and subscribers leaving do not
                // disconnect the upstream.
                assignmentDataChange = assignmentSubject
                        .observeOn(scheduler.io())
                        .flatMapSingle(assignmentState -> vehicleModel.getVehicles(assignmentState.assignment).toList())
                        .doOnError(throwable -> assignmentDataChange = null)
                        .doOnNext(vehicles -> {
                            // Sets the vehicle list as a Crashlytics custom key, skipped while
                            // Fabric is not initialised.
                            if (Fabric.isInitialized()) {
                                Crashlytics.setString("vehicleIds", CollectionHelper.reduceString(vehicles));
                            }
                        })
                        .distinctUntilChanged()
                        .replay(1)
                        .autoConnect()
                        .observeOn(scheduler.io());
            }
        }
        return assignmentDataChange;
    }
}
