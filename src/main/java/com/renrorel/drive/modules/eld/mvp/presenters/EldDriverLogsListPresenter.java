/*
 * Loads one day of a driver's ELD events, turns them into list rows and shows them, with a toggle
 * between every row and only the default-display rows. startLoading stores the driver, day id and
 * time zone, then starts two subscriptions: the event load and a watch on the day's certification.
 * Both read those fields, so startLoading must run before either of them. The loaded rows are
 * cached so that filtering and reordering need no reload. They are also registered with
 * EldEventEditViewData under the driver id and day id, and detachView removes them again.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.models.EldCertificationModel;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogListView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for the log list. Existed event sets loaded here and displayed in the view.
 */
public class EldDriverLogsListPresenter extends LoadingPresenter<EldDriverLogListView> {

    protected static final Logger log = LoggerFactory.getLogger(EldDriverLogsListPresenter.class.getName());

    protected final VehicleModel vehicleModel;
    protected final EldDataAccess eldDataAccess;
    protected final EldCertificationModel eldCertificationModel;
    protected final SchedulerProvider scheduler;

    protected final DriveAppComponent appComponent;

    /**
     * Set only by startLoading and null before it; loadDriverLogs and observeEventDay dereference
     * driver.
     */
    protected TimeZone timeZone;
    protected String dayId;
    protected Core360User driver;

    /**
     * Holds both subscriptions. It is cleared on each startLoading and on detach, so results for
     * an earlier day or a gone view are dropped.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts false, so the filtered subset shows first; filterLogs flips it.
     */
    protected boolean allEvents;

    /**
     * The list of EldEventViewData created from the loaded events, kept so the filter can be toggled without reloading
     */
    protected List<EldEventViewData> eldEventViewDatas = new ArrayList<>();

    /**
     * Flipped only by the unconditional mode of reverseEvents; it records whether the displayed
     * order is currently reversed.
     */
    protected boolean reversedOrder = false;

    public EldDriverLogsListPresenter(DriveAppComponent appComponent) {
        super(appComponent);
        this.appComponent = appComponent;
        this.eldDataAccess = appComponent.eldDataAccess();
        this.vehicleModel = appComponent.vehicleModel();
        this.scheduler = appComponent.schedulerProvider();
        this.eldCertificationModel = appComponent.eldCertificationModel();
    }

    public void startLoading(Core360User driver, String dayId, TimeZone timeZone) {
        log.debug("load for {} {}", driver, dayId);

        this.timeZone = timeZone;
        this.dayId = dayId;
        this.driver = driver;
        // Disposes the previous day's pending load and certification watch before new ones are
        // added.
        disposables.clear();

        loadDriverLogs();
        observeEventDay();
    }

    public void loadDriverLogs() {
        EldEventViewData.EventViewDataTransformer transformer =
                new EldEventViewData.EventViewDataTransformer(vehicleModel, timeZone, appComponent);

        // The day's events are collected into a list, mapped to view rows by the transformer,
        // given a carried-over status row if needed, then registered before reaching the
        // subscriber.
        disposables.add(prepare(eldDataAccess.getEldEventsByDayId(driver, dayId, false).toList().compose(transformer)
                .map(list -> {
                    // Prepend the latest status change before this day if the list has no status change events
                    if (!hasStatusChangeEvents(list)) {
                        // blockingGet waits for the query on whatever thread runs this map; the
                        // query looks for the latest status change before the start of dayId in
                        // timeZone.
                        EldEvent event = eldDataAccess.mayLatestStatusChangeEventTill(driver.getUserId(), EldDateHelper.getStartOfTheDay(dayId, timeZone)).blockingGet();
                        if (event != null && !event.isFake()) {
                            EldEventDisplayHelper helper = new EldEventDisplayHelper(appComponent);
                            EldEventViewData data = new EldEventViewData(event, helper.getEventTypeDetails(event, "diagnosticDataRecording"), helper.getEventSecondaryDetails(event, "diagnosticDataRecording"), timeZone);
                            data.setLatestStatusChange(true);
                            // Index 0 puts the carried-in status ahead of the day's rows. For
                            // example, a day holding only diagnostic events gets the previous
                            // day's status at the top, marked as the latest status change.
                            list.add(0, data);
                        }
                    }

                    return list;
                }).doOnSuccess(list -> {

                    EldEventEditViewData.addEldEventViewDatas(driver.getUserId(), dayId, list);

                }))
                .subscribe(eldEventViewDatas -> {
                    // An empty result leaves the cached rows and the view as they were.
                    if (CollectionHelper.nullOrEmpty(eldEventViewDatas)) {
                        log.warn("No eldEvents found for driver: {}, with dayId: {}", driver, dayId);
                        return;
                    }

                    if (CollectionHelper.nullOrEmpty(eldEventViewDatas)) {
                        return;
                    }

                    // The load is asynchronous, so the view may have gone by the time it finishes.
                    if (getView() == null || !isViewAttached()) {
                        return;
                    }

                    this.eldEventViewDatas = eldEventViewDatas;
                    displayEldEvents();
                }, e -> log.error("get eld events failed: ", e)));
    }

    /**
     * Returns at the first status row; an empty list gives false, so an empty day still gets the
     * carried-over status prepended.
     */
    private boolean hasStatusChangeEvents(List<EldEventViewData> list) {
        for (EldEventViewData data : list) {
            if (data.isStatusEvent())
                return true;
        }

        return false;
    }

    private void observeEventDay() {
        // startWith emits a blank EldEventDay first, so the view gets a certification display
        // before the model emits anything.
        disposables.add(eldCertificationModel.observeEldEventDayChange(driver, dayId).startWith(new EldEventDay()).observeOn(scheduler.ui())
                .subscribe(day -> getView().displayCertifiedInfo(day.getWhenCertified() != null, day.getWhenCertified()),
                        e -> log.error("observeEventDay error", e)));
    }

    @Override
    public void detachView(boolean retainView) {
        // Disposing first stops a pending load from registering rows again after they are removed.
        disposables.clear();
        if (this.driver != null && this.dayId != null) {
            EldEventEditViewData.removeEldEventViewDatas(driver.getUserId(), dayId);
        }
        super.detachView(retainView);
    }

    /**
     * Redisplays from the cached rows rather than reloading.
     */
    public void filterLogs() {
        this.allEvents = !this.allEvents;
        displayEldEvents();
        getView().displayFilter(allEvents);
    }

    protected void displayEldEvents() {
        if (allEvents) {
            getView().displayEldEvents(eldEventViewDatas);
        } else {
            getView().displayEldEvents(CollectionHelper.pureFilter(eldEventViewDatas, EldEventViewData::isDefaultDisplayEvent));
        }
    }

    /**
     * Reverses the given list in place and returns it. With applyOnlyIfCurrentIsDifferent false,
     * it always reverses and flips reversedOrder. With true, it reverses only when reversedOrder
     * is true and leaves the flag alone, which brings a freshly ordered list into the current
     * order. Example: reversedOrder true and [a,b,c] passed with true gives [c,b,a], and the flag
     * stays true.
     */
    public List<EldEventViewData> reverseEvents(List<EldEventViewData> eldEventViewDatas, boolean applyOnlyIfCurrentIsDifferent) {
        if (!applyOnlyIfCurrentIsDifferent || (applyOnlyIfCurrentIsDifferent && reversedOrder)) {
            Collections.reverse(eldEventViewDatas);
            if (!applyOnlyIfCurrentIsDifferent) {
                reversedOrder = !reversedOrder;
            }
        }
        // Runs in both modes, even when nothing was reversed.
        getView().displayTimeSortingIcon();

        return eldEventViewDatas;
    }

    public boolean isListReversed() {
        return reversedOrder;
    }
}
