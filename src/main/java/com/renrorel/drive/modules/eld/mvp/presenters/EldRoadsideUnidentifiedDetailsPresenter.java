/*
 * Loads the unidentified-driver events for one vehicle on one day and shows them both as a status
 * grid and as an event list. attachView first resolves the time zone, shows the driver, stores the
 * zone, and only then calls loadData, because executeLoadData relies on timeZone. executeLoadData
 * checks that dayId can be read in that zone and fetches at most 1000 events, which it sorts. It
 * then builds the grid and the list from the same sorted list. Each result is stored in its own
 * field, and the subscriber shows both fields together once both transforms are done.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldRoadsideUnidentifiedDetailsView;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class EldRoadsideUnidentifiedDetailsPresenter extends EldLogsDetailsPresenter<EldRoadsideUnidentifiedDetailsView> {

    private static final Logger log = LoggerFactory.getLogger(EldRoadsideUnidentifiedDetailsPresenter.class);

    private List<EldEventViewData> viewModel;
    private EldDriverStatusGridViewData viewModelGrid;
    private String vehicleId;
    private final DriverModel driverModel;

    public EldRoadsideUnidentifiedDetailsPresenter(DriveAppComponent appComponent, String driverId, String vehicleId, String dayId) {
        super(appComponent, driverId, dayId);
        this.vehicleId = vehicleId;

        this.driverModel = appComponent.driverModel();
    }

    @Override
    public void attachView(EldRoadsideUnidentifiedDetailsView view) {
        super.attachView(view);
        // Stored in dataInitDisposable rather than added to disposables, and timeZone is assigned
        // before loadData so that the load sees the zone for this view.
        dataInitDisposable = prepare(loadTimezoneUser())
                .subscribe(timeZone -> {
                    getView().display(driver);
                    this.timeZone = timeZone;
                    loadData();
                }, error -> log.error("getUser ", error));
    }

    @Override
    protected void executeLoadData() {
        log.info("executeLoadData for '{}', vehicle '{}' on {}", driverId, vehicleId, dayId);

        try {
            // The returned day count is discarded; the call only checks that dayId is usable with
            // timeZone. On failure, loading stops with an error shown in the view and nothing is
            // fetched.
            EldDateHelper.getDaysPassed(dayId, timeZone);
        } catch (final Exception error) {
            log.error("executeLoadData", error);
            getView().displayLoading(false, error);
            return;
        }

        disposables.add(
                prepare(eldDataAccess.getUnidentifiedEvent(UnidentifiedType.ALL, vehicleId, dayId, timeZone)
                .observeOn(scheduler.io())
                .take(1000L)
                .toList()
                .map(list -> {
                    // The checks that follow look for recordEnd at index 0 and recordBegin at the
                    // last index of this sorted order.
                    EldEvent.sortList(list, true);
                    return list;
                })
                .doOnSuccess(eventList -> {
                    // An empty list skips the marker checks but still flows on to both transforms.
                    if (eventList.size() == 0)
                        return;

                    // A missing begin or end marker is only logged; processing goes on with the
                    // list as it is.
                    if (!"recordBegin".equals(eventList.get(eventList.size() - 1).getEventType()))
                        log.info("No event RECORD BEGIN for the driver timezone of this unidentified records");
                    if (!"recordEnd".equals(eventList.get(0).getEventType()))
                        log.info("No event RECORD END for the driver timezone of this unidentified records");
                })
                .flatMap(eventList -> Observable.merge(Single.just(eventList)
                                .compose(new EldDriverStatusGridViewData.EventGridViewDataTransformer(dayId, timeZone, resResolver, eldDataAccess, driver, eldStatusHelper, false))
                                .doOnSuccess(this::setViewModelGrid)
                                .toObservable()
                                , Single.just(eventList)
                                .compose(new EldEventViewData.EventViewDataTransformer(vehicleModel, timeZone, appComponent))
                                .doOnSuccess(this::setViewModel)
                                .toObservable())
                                .lastOrError()))
                .subscribe(ViewModel -> {
                    // The emitted value is ignored; the grid and the list are read from the fields
                    // that the doOnSuccess setters filled.
                    getView().displayEventGrid(this.viewModelGrid);
                    getView().displayEventList(this.viewModel);
                }, error -> log.error("executeLoadData ", error)));
    }

    private void setViewModelGrid(EldDriverStatusGridViewData viewModelGrid) {
        this.viewModelGrid = viewModelGrid;
    }

    private void setViewModel(List<EldEventViewData> viewModel) {
        this.viewModel = viewModel;
    }

}
