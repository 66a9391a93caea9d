package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.lib.helper.ResettableModel;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;

import io.reactivex.Single;
import io.reactivex.annotations.Nullable;

/**
 * The responsibilities of this class are:
 *
 * - To listen to identified and unidentified Telematic data
 * - To show "Unidentified Card" notices in the system panel
 * - To react to a driver assignment and eventually autoassign data
 * - To react to a rejection and set the data to LDO state
 * - To listen for user requests to assign the data to a person
 */
public interface EldUnidentifiedEventModel extends DisposableModel, ResettableModel {

    /**
     * A null reference is accepted. The call only queues a throttled re-check of whether the
     * unidentified card should be shown.
     */
    void checkLocalUnidentifiedEldEvent(@Nullable String driverReference);
    /**
     * A null personId means the driver in charge. The Integer counts processed events and created
     * status changes, not records.
     */
    Single<Integer> acceptUnidentifiedRecord(UnidentifiedEldRecord record, String personId, boolean autoAssigned);
    Single<Integer> rejectUnidentifiedRecord(UnidentifiedEldRecord record);

}
