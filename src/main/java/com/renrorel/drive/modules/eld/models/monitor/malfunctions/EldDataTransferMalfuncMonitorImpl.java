/*
 * Turns data transfer failures into a malfunction. After startMonitor, it watches the failure
 * count from EldDataTransferModel on the io scheduler. A count of 3 or more with nothing stored
 * sets the malfunction data and emits an active EldDataTransferMalfunction. A count of 0 or less
 * with data stored clears it and emits an inactive one. Restoring stored data re-emits an active
 * malfunction, and every emission goes through a BehaviorSubject that replays the latest value.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldDataTransferMalfunction;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncMonitorDeviceImpl;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDataTransferMalfuncMonitorImpl
        extends EldMalfuncMonitorDeviceImpl
        implements EldMalfuncModel {
    private static final Logger log = LoggerFactory.getLogger(EldDataTransferMalfuncMonitorImpl.class);

    /**
     * BehaviorSubject, so observeMalfunctionUpdates subscribers receive the most recent
     * malfunction on subscribe.
     */
    private final Subject<EldMalfunction> malfunctionSubject = BehaviorSubject.create();

    private final CardModel cardModel;
    private final ResourceResolverModel resourceResolverModel;
    private final EldDataTransferModel dataTransfertModel;

    public EldDataTransferMalfuncMonitorImpl(CardModel cardModel, ResourceResolverModel resourceResolverModel, AccountModel accountModel,
                                             DatabaseFactory databaseFactory, EldDataAccess eldDataAccess, SchedulerProvider scheduler,
                                             EldDataTransferModel dataTransfertModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);
        this.cardModel = cardModel;
        this.resourceResolverModel = resourceResolverModel;
        this.dataTransfertModel = dataTransfertModel;
    }

    @Override
    public void startMonitor() {
        super.startMonitor();

        disposables.add(
                dataTransfertModel.observeCountFailure()
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.io())
                        .subscribe(
                                failureCount -> {
                                    // The gap between the thresholds means counts 1 and 2 never
                                    // change state. For example, 3 with nothing stored sets the
                                    // malfunction, a later 2 keeps it, and only 0 clears it. The
                                    // stored-data checks stop repeated counts from emitting twice.
                                    if (failureCount >= 3 && getExistingMalData() == null) {
                                        setExistingMalData(getMalDataId());
                                        malfunctionSubject.onNext(new EldDataTransferMalfunction(true, true, true, deviceId));
                                    } else if (failureCount <= 0 && getExistingMalData() != null) {
                                        setExistingMalData(null);
                                        // Clears with the same second and third flags as the set
                                        // above, but with the first flag false.
                                        malfunctionSubject.onNext(new EldDataTransferMalfunction(false, true, true, deviceId));
                                    }
                                },
                                e -> RxHelper.logDisposableFatal(log, "FATAL observeCountFailure ", e))
        );
    }

    @Override
    public Observable<EldMalfunction> observeMalfunctionUpdates() {
        return malfunctionSubject.observeOn(scheduler.io());
    }

    @Override
    protected void onRestoreExistingMalData(String malData) {
        // Null means nothing was stored, so no malfunction is restored or emitted.
        if(malData == null){
            return;
        }
        // Restored emission differs from the live set in its third flag, false here instead of
        // true.
        malfunctionSubject.onNext(new EldDataTransferMalfunction(true, true, false, deviceId));
    }

    @Override
    protected String getMalDataId() {
        return "malfunctionDataTransfer";
    }
}
