/*
 * Lists a driver's ELD events for one day in the road inspection format and reloads the list
 * whenever a newer ELD event is saved. Each reload queries the day's events again, drops internal
 * and hidden ones, and wraps each one with its road inspection display details and the time zone.
 * The list is then sorted by when each event occurred.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;

import io.reactivex.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverLogListRoadInspectionPresenter extends EldDriverLogsListPresenter {

    private static final Logger log = LoggerFactory.getLogger(EldDriverLogListRoadInspectionPresenter.class.getName());
    private final EldDataChangeModel eldDataChangeModel;
    private final EldEventDisplayHelper displayHelper;

    public EldDriverLogListRoadInspectionPresenter(DriveAppComponent driverAppComponent) {
        super(driverAppComponent);
        this.eldDataChangeModel = driverAppComponent.eldDataChangeModel();
        this.displayHelper = new EldEventDisplayHelper(driverAppComponent);
        // This is assigned after the parent constructor runs, so this value replaces whatever the
        // parent set.
        allEvents = true;
    }

    @Override
    public void loadDriverLogs() {
        // The freshly built event only acts as a first trigger, so the list loads right away
        // without waiting for a save. The query ignores what each trigger carries and always reads
        // the full day again.
        disposables.add(prepare(Observable.just(new EldEventBuilder().build())
                .mergeWith(eldDataChangeModel.observeNewestEldEventSaved())
                .flatMapSingle(event ->
                                eldDataAccess.getEldEventsByDayId(driver, dayId, false)
                                        .filter(event1 -> !EldConstants.INTERNAL_EVENTS.contains(event1.getEventType())
                                                && !EldEventViewData.EventViewDataTransformer.isHiddenEvent(event1))
                                        .map(event1 -> new EldEventViewData(event1, displayHelper.getEventTypeDetails(event1, "roadInspectionLogsDisplay"), null, timeZone))
                                        .toList()
                                        .map(eldEventViewDatas -> CollectionHelper.sortReturnNew(eldEventViewDatas, e -> e.getEldEvent().getWhenOccurred(), true))))
                .subscribe(eldEventList -> {
                            // An empty result only logs a warning and leaves whatever the view
                            // last displayed in place.
                            if (CollectionHelper.nullOrEmpty(eldEventList)) {
                                log.warn("No eldEvents found for driver: {}, with dayId: {}", driver.getUserId(), dayId);
                                return;
                            }
                            getView().displayEldEvents(eldEventList);
                        },
                        e -> {
                            log.error("get eld events failed: ", e);
                        }));
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Stops the reload subscription before the parent detaches.
        disposables.clear();
        super.detachView(retainInstance);
    }
}
