/*
 * Raises and clears a device-level data-transfer diagnostic from the failure count reported by
 * EldDataTransferModel. startMonitor runs the inherited start and then subscribes to the count on
 * the io scheduler. Each count goes through subscribeToCriteria, which compares it with the
 * inherited stored mal-data value and emits on the subject only when the state flips. A restored
 * non-null value is re-emitted once, and observers read every change through
 * observeDataDiagUpdates.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldDataTransferDiagnostic;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagMonitorDeviceImpl;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDataTransferDiagMonitorImpl extends EldDataDiagMonitorDeviceImpl implements EldDataDiagModel {
    private static final Logger log = LoggerFactory.getLogger(EldDataTransferDiagMonitorImpl.class);

    private final CardModel cardModel;
    /**
     * A BehaviorSubject replays the latest diagnostic, so an observer that subscribes late still
     * receives the current state.
     */
    private final Subject<EldDataDiag> malfunctionSubject = BehaviorSubject.create();

    private final ResourceResolverModel resourceResolverModel;
    private final EldDataTransferModel dataTransfertModel;

    public EldDataTransferDiagMonitorImpl(CardModel cardModel, ResourceResolverModel resourceResolverModel, AccountModel accountModel, DatabaseFactory databaseFactory, EldDataAccess eldDataAccess, SchedulerProvider scheduler, EldDataTransferModel dataTransfertModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler);
        this.cardModel = cardModel;
        this.resourceResolverModel = resourceResolverModel;
        this.dataTransfertModel = dataTransfertModel;
    }

    @Override
    public void startMonitor() {
        super.startMonitor();
        // Added to the inherited disposables so it lives and ends with the other monitor
        // subscriptions; errors are logged as fatal.
        disposables.add(dataTransfertModel.observeCountFailure()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .subscribe(this::subscribeToCriteria, e -> RxHelper.logDisposableFatal(log, "observeCountFailure ", e)));
    }

    /**
     * Only state changes emit. A count of 2 with nothing stored sets the id and emits a set
     * diagnostic, and further positive counts emit nothing. A later count of 0 clears the stored
     * value and emits one clear.
     */
    private void subscribeToCriteria(Integer integer) {
        if (integer > 0 && getExistingMalData() == null) {
            setExistingMalData(getMalDataId());
            malfunctionSubject.onNext(new EldDataTransferDiagnostic(true, true, true, deviceId));
        } else if (integer <= 0 && getExistingMalData() != null) {
            setExistingMalData(null);
            malfunctionSubject.onNext(new EldDataTransferDiagnostic(false, true, true, deviceId));
        }
    }


    @Override
    protected void onRestoreExistingMalData(String existingMalData) {
        // Null means no diagnostic was stored, so there is nothing to re-announce; the third flag
        // is false here, unlike the live changes in subscribeToCriteria.
        if (existingMalData == null) {
            return;
        }
        malfunctionSubject.onNext(new EldDataTransferDiagnostic(true, true, false, deviceId));
    }

    @Override
    public Observable<EldDataDiag> observeDataDiagUpdates() {
        return malfunctionSubject.observeOn(scheduler.io());
    }

    @Override
    protected String getMalDataId() {
        return "diagnosticDataTransfer";
    }

}
