/*
 * Shows a driver's recent ELD diagnostic events as a live list while a view is attached. Each
 * timer tick, and each sync-status emission for ELD events, triggers a lookup of the primary
 * driver and a fresh query. The newest result replaces the view's list on the UI scheduler, and
 * detach disposes the whole chain.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDiagListPresenter extends MvpBasePresenter<ListMvpView<EldEvent>> {
    private static final Logger log = LoggerFactory.getLogger(EldDiagListPresenter.class);

    /**
     * Caps both the query and the view, which receives the same limit in attachView.
     */
    private final static int MAX_ITEM = 100;

    private final EldDataAccess eldDataAccess;
    private final DriverModel driverModel;
    private final SchedulerProvider scheduler;
    private final SyncModuleClientLegacy syncClient;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /* 48 hours */
    long historyEvent = 48L * 60L * 60L * 1000L;

    public EldDiagListPresenter(DriveAppComponent appComponent) {
        eldDataAccess = appComponent.eldDataAccess();
        syncClient = appComponent.syncModuleClient();
        driverModel = appComponent.driverModel();
        scheduler = appComponent.schedulerProvider();
    }

    @Override
    public void attachView(ListMvpView<EldEvent> v) {
        super.attachView(v);
        v.setMaxItem(MAX_ITEM);
        disposables.add(Observable.merge(
            Observable.interval(2, 20, TimeUnit.SECONDS).subscribeOn(scheduler.io()),
            syncClient.observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT).subscribeOn(scheduler.io())
        ).flatMapMaybe(x -> driverModel.mayPrimaryDriver())
            .toFlowable(BackpressureStrategy.DROP)
            .flatMap(
                driver -> eldDataAccess.getDiagnoseEldEvents(driver.getUserId(), MAX_ITEM, historyEvent).toList().toFlowable()
            ).observeOn(scheduler.ui())
            .subscribe(events -> {
                getView().refreshList(events);
            }, this::errorSubscription)
        );
    }

    /**
     * Only logs; by this point the error has ended the stream, so refreshes stop until the view is
     * attached again.
     */
    private void errorSubscription(Throwable throwable) {
        log.error("errorSubscription ", throwable);
    }

    @Override
    public void detachView(boolean retainInstance) {
        disposables.clear();
        super.detachView(retainInstance);
    }
}
