/*
 * Drives the screen where a driver edits an existing ELD event or adds a new one for one day. load
 * first builds an empty event builder by blocking on the calling thread. It then resolves, on the
 * io scheduler, the driver, their ELD time zone, the day's event rows, the event being edited with
 * its selectable statuses and any reassignment candidates, and hands the result to the view's edit
 * or add display. submitEdit either updates or replaces the original event, or saves a driver
 * addition, and reassignEvent hands a status block to another driver. The isEditing flag fixed at
 * construction picks the branch in both load and submit, and the time zone captured during load is
 * reused when wrapping events.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.text.TextUtils;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.PreviousEldStatus;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDriverEditModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldEventEditView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEventEditPresenter extends LoadingPresenter<EldEventEditView> {

    private static final Logger log = LoggerFactory.getLogger(EldEventEditPresenter.class);

    private final EldDataAccess eldDataAccess;
    private final EldContextDataAccess eldContextDataAccess;
    private final UserModel userModel;
    private final AccountModel accountModel;
    private final VehicleModel vehicleModel;
    private final EldModel eldModel;
    private final DriverModel driverModel;
    private final EldEventBuilderModel eldEventBuilderModel;
    private final SyncModuleClientLegacy syncModuleClientLegacy;
    private final EldDriverEditModel eldDriverEditModel;

    private final boolean isEditing;
    private final String driverId;
    private String dayId;
    private String eldEventId;

    /**
     * Assigned inside load before getEldEventViewDatas runs, because that method wraps each event
     * with this field; it stays null until the time-zone lookup succeeds.
     */
    private TimeZone timeZone;

    public EldEventEditPresenter(DriveAppComponent appComponent, String driverId, String dayId,
                                 boolean isEditing, String eldEventId) {
        super(appComponent);
        this.eldDataAccess = appComponent.eldDataAccess();
        this.eldContextDataAccess = appComponent.eldContextDataAccess();
        this.driverModel = appComponent.driverModel();
        this.userModel = appComponent.userModel();
        this.accountModel = appComponent.accountModel();
        this.vehicleModel = appComponent.vehicleModel();
        this.eldModel = appComponent.eldModel();
        this.eldEventBuilderModel = appComponent.eldEventBuilderModel();
        this.syncModuleClientLegacy = appComponent.syncModuleClient();
        this.eldDriverEditModel = appComponent.eldDriverEditModel();

        this.isEditing = isEditing;
        this.driverId = driverId;
        this.dayId = dayId;
        this.eldEventId = eldEventId;
    }

    @Override
    public void attachView(EldEventEditView view) {
        super.attachView(view);
    }

    /**
     * Clearing earlier load subscriptions keeps a repeated call from delivering two results to the
     * view.
     */
    public void load() {
        disposables.clear();

        final EldEventBuilder newBuilder;
        // If the builder cannot be created, the error is logged and sent to Crashlytics, and the
        // screen gets nothing to display.
        try {
            newBuilder = eldEventBuilderModel.initBuilder()
                    .doOnError(e -> log.error("get edit view data error {}", e))
                    .blockingGet();
        } catch (Throwable e) {
            Crashlytics.logException(e);
            log.error("attach view show edit screen error: ", e);
            return;
        }

        final EldEventEditViewData viewData = new EldEventEditViewData(driverId, dayId, newBuilder);

        // subscribeOn moves the subscription to the io scheduler, so the nested blockingGet calls
        // below run inside this chain rather than on the thread that called load.
        disposables.add(prepare(userModel.getUser(accountModel.getCurrentAccountLegacy(), driverId)
                .subscribeOn(scheduler.io())
                .flatMapSingle(user -> {
                    viewData.setDriver(user);
                    return eldDataAccess.getEldTimezone(user).map(timeZone -> {
                        // Stored on the presenter first, because getEldEventViewDatas, called a
                        // few lines below, wraps each event with this field.
                        this.timeZone = timeZone;
                        viewData.setTimeZone(timeZone);
                        // Event rows already held for this driver and day are reused. The day is
                        // queried only when none are held, and a failed query becomes an empty
                        // list instead of failing the whole load.
                        List<EldEventViewData> eventViewDatas = EldEventEditViewData.getEldEventsViewData(driverId, dayId);
                        if (CollectionHelper.nullOrEmpty(eventViewDatas)) {
                            eventViewDatas = getEldEventViewDatas()
                                    .onErrorReturn(e -> new ArrayList<>())
                                    .blockingGet();
                        }

                        viewData.setEventViewDatas(eventViewDatas);

                        // When editing a known event id, the original is looked up in the loaded
                        // rows first. If it is absent, it is fetched by id and wrapped without
                        // display details.
                        if (eldEventId != null && isEditing) {
                            EldEventViewData originalEventViewData = CollectionHelper.findItemByPredicate(eventViewDatas,
                                    item -> eldEventId.equals(item.getEldEvent().getId()));

                            if (originalEventViewData == null) {
                                EldEvent dataEvent = eldDataAccess.getEldEventById(eldEventId).blockingGet();
                                originalEventViewData = new EldEventViewData(dataEvent, null, null, timeZone);
                            }

                            viewData.setOriginalEvent(originalEventViewData);
                            // Status choices come from the original event's rule set. Edit-hidden
                            // statuses are dropped, and a status tied to a special status is kept
                            // only if the driver holds it. Each kept status is stamped with the
                            // rule-set id. With no rule-set id, or no rule set found, no status
                            // definitions are set here.
                            if (originalEventViewData.getEldEvent() != null && originalEventViewData.getEldEvent().getStatus() != null && !TextUtils.isEmpty(originalEventViewData.getEldEvent().getStatus().getRuleSetId())) {
                                String ruleSetId = originalEventViewData.getEldEvent().getStatus().getRuleSetId();
                                EldRuleSet ruleSet = eldDataAccess.mayRuleSet(ruleSetId).blockingGet();
                                if (ruleSet != null) {
                                    viewData.setStatusDefinitions(Observable.fromIterable(ruleSet.getStatuses())
                                            .filter(status -> !status.getEditHidden())
                                            .filter(status ->
                                                    status.getSpecialStatus() == null ||
                                                            user.getSpecialStatuses().contains(status.getSpecialStatus()))
                                            .doOnNext(status -> status.setRulesetId(ruleSetId))
                                            .toList()
                                            .blockingGet());
                                }
                            }

                            setupDriverReassign(viewData);
                        } else {
                            // Adding, or editing without an event id, uses the driver's generally
                            // available statuses instead.
                            viewData.setStatusDefinitions(eldModel.getAvailableStatuses(user, true, true, true, false).blockingGet());
                        }

                        return viewData;
                    });
                }))
                .subscribe(data -> {
                    // The same constructor flag that steers submitEdit decides which display
                    // receives the data.
                    if (isEditing) {
                        getView().displayForEditing(data);
                    } else {
                        getView().displayForAdding(data);
                    }
                }, e -> log.error("attach view show edit screen error: ", e)));
    }

    /**
     * Candidates are filled only when the original event lists co-drivers, the driver list is
     * non-empty and the view data reports the status as reassignable. Each candidate is a user
     * loaded for a known driver id whose user id matches a co-driver reference. For example,
     * drivers A, B and C with co-drivers B and D give just B.
     */
    private void setupDriverReassign(EldEventEditViewData viewData) {
        if (viewData.getOriginalEvent() == null) {
            return;
        }

        EldEvent eldEvent = viewData.getOriginalEvent().getEldEvent();
        List<CurrentUser> drivers = driverModel.getDrivers();
        List<EldReference> coDrivers = eldEvent.getCoDrivers();
        if (!CollectionHelper.nullOrEmpty(coDrivers)
                && !CollectionHelper.nullOrEmpty(drivers)
                && viewData.isStatusReassignable()) {
            viewData.setDriversReassign(CollectionHelper.intersectionDifferentTypes(
                    userModel.getUsersLegacy(accountModel.getCurrentAccountLegacy(),
                            CollectionHelper.map(drivers, u -> u.getId())
                    ),
                    coDrivers,
                    (larr, rarr) -> rarr.id.equals(larr.getUserId())
            ));
        }
    }

    /**
     * Queries the driver's events for dayId and wraps each with the presenter's timeZone. An event
     * with a primary vehicle id is kept only if the vehicle lookup emits, so an empty lookup drops
     * that event from the list.
     */
    private Single<List<EldEventViewData>> getEldEventViewDatas() {
        return userModel.getUser(accountModel.getCurrentAccountLegacy(), driverId)
                .flatMapObservable(user -> eldDataAccess.getEldEventsByDayId(user, dayId, false))
                .flatMapMaybe(eldEvent -> {
                    if (eldEvent.getPrimaryVehicleId() == null) {
                        final EldEventViewData data = new EldEventViewData(eldEvent, null, null, timeZone);
                        return Maybe.just(data);
                    }
                    return vehicleModel.getVehicle(eldEvent.getPrimaryVehicleId())
                            .map(vehicle -> new EldEventViewData(eldEvent, null, null, timeZone));
                })
                .toList();
    }

    /**
     * Routes by the isEditing flag, matching the display chosen in load.
     */
    public void submitEdit(EldEventEditViewData data) {
        if (isEditing) {
            submitForEditing(data);
        } else {
            submitForAdding(data);
        }
    }

    /**
     * Submit the edited log on the db
     *
     * @param viewData data
     */
    private void submitForEditing(EldEventEditViewData viewData) {
        // The original is always rewritten and marked for upsert, whichever branch follows.
        EldEvent originalEvent = viewData.getOriginalEvent().getEldEvent();
        originalEvent.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
        boolean onlyAnnotationChanged = viewData.isOnlyAnnotationChanged();
        //mark original event as replaced
        if (onlyAnnotationChanged) {
            // An annotation-only change updates the original in place, and no new event is
            // created.
            originalEvent.setAnnotations(viewData.getNewEventBuilder().getAnnotations());
        } else {
            // Otherwise the original is kept but stamped as replaced with the current time, and a
            // separate edit record is saved after it.
            originalEvent.setWhenReplaced(new Date());
            originalEvent.setRecordStatus("replaced");
        }
        // The original is saved and synced first. The new edit record is built only after that
        // succeeds, so a failure here leaves no new record.
        actionDisposables.add(prepare(eldEventBuilderModel.saveThenSyncEldEvent(originalEvent)
                .subscribeOn(scheduler.io())
                .flatMap(event -> {
                    if (onlyAnnotationChanged) {
                        return Single.just(event);
                    }
                    // The view's builder is mutated directly and marked as an edit.
                    EldEventBuilder builder = viewData.getNewEventBuilder();
                    builder.editStatus = "edit";
                    builder.whenCreated = new Date(); //set when edit is created

                    // Only status-change events get a previous-status link. Validation runs after
                    // the link is set, and the builder is then saved to the database.
                    return Single.just(builder)
                            .flatMap(builder1 -> "statusChange".equals(builder.eventType) ?
                                    feedPreviousStatus(builder1) : Single.just(builder1))
                            .flatMap(builderWithPreviousStatus -> {
                                eldEventBuilderModel.validateBuilder(builderWithPreviousStatus);
                                return eldEventBuilderModel.saveEldEventDatabase(builderWithPreviousStatus);
                            });
                })).subscribe(event -> {
            // Results that arrive after the view has detached are dropped.
            if (!isViewAttached()) {
                return;
            }

            getView().onSubmitFinished();
        }, e -> log.error("Submitting for editing event error: ", e)));
    }

    /**
     * Asks data access for the latest status-change event for the same person relative to the
     * builder's occurrence time, and records it as the previous status, mutating and returning the
     * same builder. A found event with no time, or one at exactly the same instant, is ignored,
     * and when nothing qualifies the builder comes back unchanged. For example, a builder at 10:00
     * with a status change at 08:00 gets that 08:00 status, time and id.
     */
    private Single<EldEventBuilder> feedPreviousStatus(EldEventBuilder eventBuilder) {
        return eldDataAccess.mayLatestStatusChangeEventBefore(eventBuilder.getPersonId(), eventBuilder.whenOccurred())
                .filter(event -> event.getWhenOccurred() != null &&
                        !event.getWhenOccurred().equals(eventBuilder.whenOccurred()))
                .map(statusEvent -> {
                    eventBuilder.status.setPreviousStatus(new PreviousEldStatus(
                            statusEvent.getStatus(), statusEvent.getWhenOccurred(), statusEvent.getId()));
                    return eventBuilder;
                }).toSingle(eventBuilder);
    }

    /**
     * Submit a new event if driver adds a event
     *
     * @param viewData data
     */
    private void submitForAdding(EldEventEditViewData viewData) {
        // A driver addition is always an active status-change record with driver origin, whatever
        // the builder held before.
        EldEventBuilder builder = viewData.getNewEventBuilder();
        builder.recordStatus = "active";
        builder.editStatus = "addition";
        builder.whenCreated = new Date();
        builder.eventOrigin = "driver";
        //required fields are treated as valid for a driver addition
        builder.requiredFieldsValid = true;
        builder.setEventType("statusChange");
        // The previous status is linked before saving, so the new record points at the status
        // change it follows.
        actionDisposables.add(prepare(feedPreviousStatus(builder)
                .flatMap(builder1 -> eldEventBuilderModel.saveEldEventDatabase(builder1)))
                .subscribe(event -> {
                    if (!isViewAttached()) {
                        return;
                    }

                    getView().onSubmitFinished();
                }, e -> log.error("submit event edit error: ", e)));
    }

    /**
     * Takes the loaded status-change rows and picks the one a single step after the original,
     * using an ordering by occurrence time. It passes the original and that following event to the
     * reassignment model, with the target driver chosen in the view data. The response is ignored,
     * and errors are only logged.
     */
    public void reassignEvent(EldEventEditViewData viewData) {
        Core360User driverReassign = viewData.getDriverReassign();
        EldEvent eventReassign = viewData.getOriginalEvent().getEldEvent();
        Collection<EldEventViewData> eventReassigns = CollectionHelper.filter(
                viewData.getEventViewDatas(), data -> "statusChange".equals(data.getEldEvent().getEventType()));

        ArrayList<EldEventViewData> eventReassignsArr = new ArrayList<>(eventReassigns);
        EldEventViewData nextEvent = CollectionHelper.next(eventReassignsArr, viewData.getOriginalEvent(), 1,
                (left, right) -> (int) (left.getEldEvent().getWhenOccurred().getTime() - right.getEldEvent().getWhenOccurred().getTime()));

        EldEvent otherEvent = nextEvent.getEldEvent();

        // The user resolved here is the original event's person, which is not necessarily this
        // presenter's driverId.
        actionDisposables.add(userModel.getUser(accountModel.getCurrentAccountLegacy(), eventReassign.getPersonId())
                .flatMapSingle(user -> eldDriverEditModel.reassignDrivingStatusBlock(user, driverReassign, eventReassign, otherEvent))
                .subscribeOn(scheduler.io())
                .subscribe(response -> {
                }, e -> log.error("reassign event error: ", e)));

    }

}
