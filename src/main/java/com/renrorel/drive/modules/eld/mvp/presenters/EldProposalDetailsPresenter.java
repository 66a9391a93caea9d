/*
 * Shows one driver's day of log events, including pending edit proposals, next to the status grid
 * of the day as it is now recorded. On attach it looks up the user's time zone, shows the driver,
 * stores the zone and then calls loadData. executeLoadData reads the events with proposals once
 * and sends them down two branches: one builds the event list, the other builds a proposal grid
 * from status changes only. A separate query builds the grid of the day's recorded status changes.
 * The stored timeZone is read by every transformer, so it has to be set before any data loads.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldProposalDetailsView;

import io.reactivex.Observable;
import io.reactivex.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldProposalDetailsPresenter extends EldLogsDetailsPresenter<EldProposalDetailsView> {
    private static final Logger log = LoggerFactory.getLogger(EldProposalDetailsPresenter.class);

    public EldProposalDetailsPresenter(DriveAppComponent appComponent, String driverId, String dayId) {
        super(appComponent, driverId, dayId);
    }

    @Override
    public void attachView(EldProposalDetailsView view) {
        super.attachView(view);

        // The subscription is kept in dataInitDisposable so that detachView can cancel a time-zone
        // lookup that is still running.
        dataInitDisposable = prepare(loadTimezoneUser())
                .subscribe(tz -> {
                    getView().display(this.driver);

                    // This is assigned before loadData on purpose, because the view-data
                    // transformers in executeLoadData take timeZone as an argument.
                    this.timeZone = tz;

                    loadData();
                }, e -> log.error("getUser ", e));
    }

    @Override
    protected void executeLoadData() {
        // toList collects the proposal events once, and Single.just hands that same list to both
        // branches, so the query runs only one time. Observable.merge subscribes to both branches,
        // and each one pushes its result to the view on the UI scheduler in doOnSuccess. The
        // onNext is empty because the display work is already done there. An error in either
        // branch ends the merged stream and is only logged.
        disposables.add(prepare(eldDataAccess.getEldEventWithProposal(driver, dayId).toList()
                .flatMapObservable(events -> Observable.merge(Single.just(events)
                        .compose(new EldEventViewData.EventViewDataTransformer(vehicleModel, timeZone, appComponent))
                        .observeOn(scheduler.ui())
                        .doOnSuccess(data -> getView().displayEventList(data))
                        .toObservable()
                        ,
                        Single.just(events)
                        .map(eventList -> CollectionHelper.pureFilter(eventList, event -> event.isEventType("statusChange")))
                        .compose(new EldDriverStatusGridViewData.EventGridViewDataTransformer(
                                dayId, timeZone, resResolver, eldDataAccess, driver, eldStatusHelper, true))
                        .observeOn(scheduler.ui())
                        .doOnSuccess(data -> getView().displayWithProposalDayGrid(data))
                        .toObservable()
                        )
                ))
                .subscribe(x -> {
                }, e -> log.error("getEldEventWithProposal ", e)));

        // This subscription is independent of the one above and builds the grid of recorded status
        // changes for the same day from the user's id. Neither waits for the other, so the two
        // grids can arrive in either order.
        disposables.add(prepare(eldDataAccess.getEldEventsStatusChange(dayId, driver.getUserId()).toList()
                .compose(new EldDriverStatusGridViewData.EventGridViewDataTransformer(
                        dayId, timeZone, resResolver,
                        eldDataAccess, driver, eldStatusHelper, true))
                ).subscribe(data-> getView().displayEventGrid(data), e-> log.error("getEldEventsByDayId ", e))
        );
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // dataInitDisposable is set in attachView and is disposed here so that a late time-zone
        // result does not call getView on a detached presenter.
        this.dataInitDisposable.dispose();
        this.uiReadyToLoad = false;
    }
}
