/*
 * Feeds a diagnostic screen with ELD data-transfer and sync figures while a view is attached.
 * attachView opens three subscriptions that work on the io scheduler and deliver on the ui
 * scheduler. Data-transfer failure updates push the last attempt and success dates, a timer
 * recounts the stored ELD events, and debounced ELD event sync steps stamp a query date and then
 * recount. Counting runs through countItems, whose subscriptions live in their own container so
 * each recount can cancel the previous one. detachView disposes both containers before handing
 * back to the base presenter.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.framework.ui.diagnostic.DiagnosticInfoView;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.modules.datasync.Core360DataSource;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDiagnosticInfoPresenter extends MvpBasePresenter<DiagnosticInfoView> {

    private static final Logger log = LoggerFactory.getLogger(EldDiagnosticInfoPresenter.class);
    /**
     * Holds the long-lived subscriptions made in attachView; clear() rather than dispose() keeps
     * the container usable for a later attach.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds only the two count queries of the latest countItems call, so they can be cleared
     * without touching the other subscriptions.
     */
    private final CompositeDisposable countItemsDisposables = new CompositeDisposable();
    private final EldDataAccess eldDataAccess;
    private final SyncModuleClientLegacy syncClient;
    private final SchedulerProvider scheduler;
    private final EldDataTransferModel dataTransferModel;

    public EldDiagnosticInfoPresenter(DriveAppComponent component) {
        this.eldDataAccess = component.eldDataAccess();
        this.syncClient = component.syncModuleClient();
        this.scheduler = component.schedulerProvider();
        this.dataTransferModel = component.dataTransfertModel();
    }

    @Override
    public void attachView(DiagnosticInfoView view) {
        super.attachView(view);
        disposables.add(dataTransferModel.observeCountFailure()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(count -> {
                    long lastAttemptDate = dataTransferModel.getDateAttempt();
                    long lastSucceedDate = dataTransferModel.getDateSucceed();
                    // A stored date of 0 means no date was recorded, so it is shown as null
                    // instead of the epoch.
                    getView().setDataTransfertDates(lastAttemptDate == 0 ? null : new Date(lastAttemptDate), lastSucceedDate == 0 ? null : new Date(lastSucceedDate));
                }, e -> log.error("observeCountFailure", e))
        );

        // The first tick comes after 500 ms and then one every 3500 ms, so counts refresh at about
        // 0.5 s, 4 s, 7.5 s and so on.
        disposables.add(Observable.interval(500, 3500, TimeUnit.MILLISECONDS)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(aLong -> countItems(), this::errorSubscription)
        );
        disposables.add(syncClient.observeSyncingStep(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                .subscribeOn(scheduler.io())
                .debounce(5000, TimeUnit.MILLISECONDS)
                .observeOn(scheduler.ui())
                .subscribe(this::dataSyncUpdated, this::errorSubscription)
        );
    }


    /**
     * Returns early once the view is gone; otherwise a successful step stamps the current time as
     * the query date before the counts refresh.
     */
    private void dataSyncUpdated(Core360SyncStatus syncStatus) {
        if (!isViewAttached()) {
            return;
        }
        if (syncStatus.isSuccess()) {
            getView().setQueryDate(new Date());
        }
        countItems();
    }


    private void countItems() {
        // Disposes the previous pair of count queries first, so results from an older pair are
        // dropped once a newer pair starts.
        countItemsDisposables.clear();
        // The count for false fills the queue size and the count for true, below, fills the synced
        // size; each result is dropped if the view has detached meanwhile.
        countItemsDisposables.add(eldDataAccess.countEldEvent(false)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(count -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().setQueueSize(count);
                }, this::errorSubscription)
        );
        countItemsDisposables.add(eldDataAccess.countEldEvent(true)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(count -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().setSyncedSize(count);
                }, this::errorSubscription)
        );
    }

    private void errorSubscription(Throwable throwable) {
        log.error("errorSubscription", throwable);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // The count queries are cleared along with the main subscriptions, so their callbacks stop
        // once the view leaves.
        countItemsDisposables.clear();
        disposables.clear();
        super.detachView(retainInstance);
    }
}
