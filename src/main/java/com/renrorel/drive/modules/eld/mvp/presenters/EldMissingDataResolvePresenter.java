/*
 * Loads a single ELD event by id so a driver can resolve its missing data, and shows it in the
 * edit view. The event is wrapped with its event-type details and with the time zone passed at
 * construction. Reassignment candidates are then computed from the known drivers and the event's
 * co-drivers. When the event type is on a fixed blacklist, or no event is found, the load
 * completes without touching the view and only logs at debug level.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldMissingDataResolveView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;

import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldMissingDataResolvePresenter extends LoadingPresenter<EldMissingDataResolveView> {

    private static final Logger log = LoggerFactory.getLogger(EldMissingDataResolvePresenter.class);

    private String driverId;

    private String dayId;

    private String eventId;

    /**
     * Supplied by the caller rather than looked up, and used to wrap the loaded event.
     */
    private TimeZone timeZone;

    private final EldDataAccess eldDataAccess;
    private final DriverModel driverModel;
    private final UserModel userModel;
    private final VehicleModel vehicleModel;
    private final AccountModel accountModel;
    private final EldEventDisplayHelper displayHelper;

    public EldMissingDataResolvePresenter(DriveAppComponent appComponent, String driverId, String dayId, String eventId, TimeZone timeZone) {
        super(appComponent);
        this.driverId = driverId;
        this.dayId = dayId;
        this.eventId = eventId;
        this.timeZone = timeZone;
        this.eldDataAccess = appComponent.eldDataAccess();
        this.driverModel = appComponent.driverModel();
        this.userModel = appComponent.userModel();
        this.vehicleModel = appComponent.vehicleModel();
        this.accountModel = appComponent.accountModel();
        this.displayHelper = new EldEventDisplayHelper(appComponent);
    }

    /**
     * Clears earlier subscriptions so only one load result reaches the view.
     */
    public void load() {
        disposables.clear();

        disposables.add(prepare(eldDataAccess.getEldEventById(eventId)
                .flatMap(eldEvent -> {
                    //apply a blacklist
                    Set<String> blacklist = CollectionHelper.createHashSet(new String[]{
                            "recordBegin",
                            "recordEnd",
                            "moving",
                            "stationary"
                    });

                    // A blacklisted type maps to an empty result, which ends in the completion
                    // handler below instead of reaching the view.
                    if (blacklist.contains(eldEvent.getEventType())) {
                        return Maybe.empty();
                    }

                    // The view data carries just the original event, whose type details are looked
                    // up under the diagnosticDataRecording key.
                    final EldEventEditViewData eldEventEditViewData = new EldEventEditViewData(driverId);
                    eldEventEditViewData.setOriginalEvent(
                            new EldEventViewData(
                                    eldEvent,
                                    displayHelper.getEventTypeDetails(eldEvent, "diagnosticDataRecording"),
                                    null, timeZone));
                    // Candidates are filled before emission so the view receives them together
                    // with the event.
                    setupDriverReassign(eldEventEditViewData);
                    return Maybe.just(eldEventEditViewData);
                }))
                .subscribe(data -> getView().displayForEditing(data),
                        e -> log.error("Failed to load EldEventEditViewData: {}", e),
                        () -> log.debug("No EldEvent is retrieved for event id: {}", eventId))
        );
    }

    /**
     * Uses the same rule as the event-edit screen: candidates are set only when the event has
     * co-drivers, drivers are known and the status is reassignable. Each candidate is a user
     * loaded for a known driver id whose user id matches a co-driver reference. For example, known
     * drivers A and B with co-drivers B and C yield only B.
     */
    private void setupDriverReassign(EldEventEditViewData viewData) {
        if (viewData.getOriginalEvent() == null) return;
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
}
