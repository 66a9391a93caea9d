/*
 * Picks which of several candidate users should be the primary driver, judging by each one's
 * latest ELD status change, and plugs that choice into DriverModel. initialize registers the
 * instance with driverModel, and dispose clears its disposables and removes the registration; both
 * use the same value 10. getBestPrimaryDriver blocks the calling thread while it reads status
 * events.
 */
package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.DriverModelPlugin;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverModel implements DriverModelPlugin, DisposableModel
{
    private static final Logger log = LoggerFactory.getLogger(EldDriverModel.class);

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final EldDataAccess eldDataAccess;
    private final DriverModel driverModel;

    private final EldEventBuilderModel eventModel;

    public EldDriverModel(EldDataAccess eldDataAccess, DriverModel driverModel, EldEventBuilderModel eventModel)
    {
        this.eldDataAccess = eldDataAccess;
        this.driverModel = driverModel;
        this.eventModel = eventModel;
    }

    /**
     * Gathers each candidate's latest status change, skipping candidates with none, and returns
     * null when no candidate has one. The current primary driver is kept when it is a candidate
     * and its latest status is on duty not driving or driving. Otherwise the events are sorted
     * newest first and matched in three tiers: any status other than off duty, sleeper or break,
     * then sleeper, then off duty or break. Example: A driving at 09:00 and B sleeper at 10:00
     * give order B, A, and A is chosen.
     */
    @Override public CurrentUser getBestPrimaryDriver(Core360Account account, List<CurrentUser> potentialDrivers) {

        // iterate through the potential drivers and retrieve the latest status change event for each
        return Observable.fromIterable(potentialDrivers)
                    .flatMapMaybe(user -> eldDataAccess.mayLatestStatusChangeEvent(user.getId()))
                    .toList()
                    .flatMapMaybe(latestStatusChangeEvents -> {

                        // An empty Maybe makes the blockingGet at the end return null.
                        if (CollectionHelper.nullOrEmpty(latestStatusChangeEvents))
                            return Maybe.empty();

                        Core360User primaryDriver = driverModel.mayPrimaryDriver().blockingGet();
                        if (primaryDriver != null) {

                            for (CurrentUser user : potentialDrivers) {

                                if (primaryDriver.getUserId().equals(user.getId())) {

                                    // The primary driver's latest event is fetched again here
                                    // through the Core360User overload rather than taken from the
                                    // gathered list.
                                    EldEvent latestStatusChangeEvent = eldDataAccess.mayLatestStatusChangeEvent(primaryDriver).blockingGet();
                                    if (latestStatusChangeEvent != null) {
                                        if (latestStatusChangeEvent.isStatus("statusOnDutyNotDriving") || latestStatusChangeEvent.isStatus("statusDriving")) {
                                            return Maybe.just(user);
                                        }
                                    }
                                }
                            }
                        }

                        // Descending by occurrence time, so each tier below picks its most recent
                        // matching event.
                        Collections.sort(latestStatusChangeEvents, (lhs, rhs) -> Long.compare(rhs.getWhenOccurred().getTime(), lhs.getWhenOccurred().getTime()));

                        EldEvent effectiveEvent = CollectionHelper.findItemByPredicate(latestStatusChangeEvents, event -> !event.isStatus("statusOffDuty") && !event.isStatus("statusSleeper") && !event.isStatus("statusBreak"));
                        if (effectiveEvent != null) {
                            // When the event's user is not among the candidates, the next tier is
                            // tried.
                            CurrentUser user = CollectionHelper.findItemByPredicate(potentialDrivers, testUser -> effectiveEvent.getUserId().equals(testUser.getId()));
                            if (user != null)
                                return Maybe.just(user);
                        }

                        EldEvent sleeperEvent = CollectionHelper.findItemByPredicate(latestStatusChangeEvents, event -> event.isStatus("statusSleeper"));
                        if (sleeperEvent != null) {
                            CurrentUser user = CollectionHelper.findItemByPredicate(potentialDrivers, testUser -> sleeperEvent.getUserId().equals(testUser.getId()));
                            if (user != null)
                                return Maybe.just(user);
                        }

                        EldEvent offDutyEvent = CollectionHelper.findItemByPredicate(latestStatusChangeEvents, event -> event.isStatus("statusOffDuty") || event.isStatus("statusBreak"));
                        if (offDutyEvent != null) {
                            CurrentUser user = CollectionHelper.findItemByPredicate(potentialDrivers, testUser -> offDutyEvent.getUserId().equals(testUser.getId()));
                            if (user != null)
                                return Maybe.just(user);
                        }

                        // Every event falls into one of the three tiers, so this is reached only
                        // when each tier's first match has no candidate with the same id.
                        return Maybe.empty();
                    }).blockingGet();
    }

    /**
     * Returns the status id of the primary driver's latest status change, or null when there is no
     * primary driver or no such event; it blocks the caller.
     */
    private String getEldStatusPrimaryDriver() {
        return driverModel.mayPrimaryDriver()
                .flatMap(driver -> eldDataAccess.mayLatestStatusChangeEvent(driver))
                .map(eldEvent -> eldEvent.getStatus().getId())
                .blockingGet();
    }

    @Override public void initialize()
    {
        driverModel.addPlugin(this, 10);
    }

    @Override public void dispose()
    {
        disposables.clear();
        driverModel.removePlugin(10);
    }
}
