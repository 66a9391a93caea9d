package com.norlebex.drive.modules.eld;

import android.app.PendingIntent;

import com.norlebex.drive.account.security.workflow.EldUserSignInWorkFlow;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;

/**
 * Eld model API
 */
public interface EldModelLegacy {

    /**
     * This is called when device switches primary driver.
     */
    public void resetTelematicModel();

    /**
     * Start a user sign in for ELD.
     *
     * @param accountId            The accountId
     * @param resultIntent          The pending intent (for notifications)
     * @param workflowToSerializeId The workflow to serialize to be restored after the driver is logged in and the workflow might be completed
     */
    public void startEldUserSignIn(String accountId, PendingIntent resultIntent, EldUserSignInWorkFlow workflowToSerializeId);

    /**
     * Emits exactly one submitted event or an error.
     */
    public Single<EldEventLegacy> submitEldEventForDriver(String accountId, String userId, StatusDefinitionLegacy eventStatus, String vehicleId, String notes, Date whenTs);

    public Single<EldEventLegacy> submitEldEventForDriver(String accountId, String userId, String eventId);

    /**
     * Same as the event-id variant, but every driver except excludingUserId receives the event.
     */
    public Single<EldEventLegacy> submitEldEventExcludingDriver(String accountId, String excludingUserId, String eventId);

    /**
     * Returns an Observable rather than a Single, since one submission can emit an event per
     * driver.
     */
    public Observable<EldEventLegacy> submitEldEventForAllDrivers(String accountId, String eventId);
}
