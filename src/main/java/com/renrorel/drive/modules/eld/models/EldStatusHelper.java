/*
 * Resolves ELD status definitions from rule sets for a user: the current, default, in-charge and
 * sign-out statuses, lookups by id or by flag set, and the filtered list of statuses the user may
 * choose from. Most lookups fetch the active or default rule set through EldDataAccess and take
 * the first matching status as a Maybe, which is empty when nothing matches. The current status
 * instead uses the latest status change event and the rule set id recorded in that event. The
 * available-status list is rebuilt on driver or account changes with blocking calls, so it must
 * run off the UI thread.
 */
package com.renrorel.drive.modules.eld.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldStatusHelper {

    private static final Logger log = LoggerFactory.getLogger(EldStatusHelper.class);

    private final EldDataAccess eldDataAccess;
    private final DriverModel driverModel;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;
    private final SchedulerProvider scheduler;

    public EldStatusHelper(EldDataAccess eldDataAccess, DriverModel driverModel, AccountModel accountModel,
                           AssignmentModel assignmentModel, SchedulerProvider scheduler){
        this.eldDataAccess = eldDataAccess;
        this.driverModel = driverModel;
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
        this.scheduler = scheduler;
    }

    /**
     * Observable available statuses for passed user, updated when drivers or account change.
     * @return the processor to obtain the status list
     */
    Observable<List<EldRuleSet.StatusDefinition>> observeAvailableStatuses(final Core360User user,
                                                                           final boolean withCurrent, final boolean withPcYm, final boolean withEditHidden,
                                                                           final boolean ignoreVehicle){
        // `just(1)` gives an initial emission, and the 100 ms debounce folds bursts into one
        // rebuild. For example, a driver change and an account change 50 ms apart yield a single
        // list. When no rule set is found, that trigger emits nothing.
        return Observable.merge(this.driverModel.observeDriversData(), this.accountModel.observeAccountChange(), Observable.just(1))
                .doOnNext(RxHelper::assertNonUi)
                .debounce(100, TimeUnit.MILLISECONDS)
                .flatMapMaybe(__ -> eldDataAccess.mayActiveOrDefaultRuleSet(user))
                .map(RuleSet -> {
                    // Stamps each definition with its rule set id before filtering. This changes
                    // the rule set's own definition objects.
                    CollectionHelper.each(RuleSet.getStatuses(), it -> it.setRulesetId(RuleSet.getId()));
                    return prepareAvailableStatuses(user, RuleSet.getStatuses(), withCurrent, withPcYm, withEditHidden, ignoreVehicle);
                });
    }

    @WorkerThread
    private List<EldRuleSet.StatusDefinition> prepareAvailableStatuses(final Core360User user,
                            final List<EldRuleSet.StatusDefinition> statusDefinitionList, final boolean withCurrent,
                            final boolean withPcYm, final boolean withEditHidden, final boolean ignoreVehicle){

        // The set removes duplicates, so a user who is already a listed driver is counted once.
        // With one driver and the same user, `multipleDrivers` is false.
        Set<String> userIds = new HashSet<>(CurrentUser.toMap(this.driverModel.getDrivers()).keySet());
        if(user != null) {
            userIds.add(user.getUserId());
        }

        final boolean multipleDrivers = userIds.size() > 1;
        // Blocking calls are acceptable here only because the caller asserts a non-UI thread.
        final boolean primary = this.driverModel.isPrimaryDriver(user).blockingGet();
        final boolean hasPrimaryVehicle = this.assignmentModel.getPrimaryVehicleLegacy(this.accountModel.getCurrentAccountLegacy()) != null;

        // When the user has no current status, `blockingGet` returns null, and the `withCurrent`
        // filter then keeps every status.
        final EldRuleSet.StatusDefinition currStatusDef = this.getCurrentStatusDefinition(user).blockingGet();
        // `withEditHidden` bypasses the single-user, in-charge and vehicle filters but drops
        // edit-hidden statuses. For example, with two drivers, a non-primary user and all flags
        // false, statuses marked single-user or only-in-charge are removed. A special status is
        // kept only if the user holds it.
        return Observable.fromIterable(statusDefinitionList)
                .filter(statusDef -> withCurrent || !statusDef.equals(currStatusDef))
                .filter(statusDef -> withPcYm || !statusDef.getHidden())
                .filter(statusDef -> withEditHidden || !multipleDrivers || !statusDef.getSingleUser())
                .filter(statusDef -> withEditHidden || !multipleDrivers || primary || !statusDef.getOnlyInCharge())
                .filter(statusDef -> withEditHidden || ignoreVehicle || hasPrimaryVehicle || !statusDef.getVehicleRequired())
                .filter(statusDef -> !withEditHidden || !statusDef.getEditHidden())
                .filter(statusDef -> statusDef.getSpecialStatus() == null || user.getSpecialStatuses().contains(statusDef.getSpecialStatus()))
                .toList().blockingGet();
    }

    /**
     * Returns the first status whose id matches, or empty when none matches.
     */
    private Maybe<EldRuleSet.StatusDefinition> mayStatusDefinitionForStatusId(EldRuleSet RuleSet, String statusId){
     return Observable.fromIterable(RuleSet.getStatuses())
             .filter(sd -> StringHelper.equals(sd.getId(), statusId))
             .firstElement();
    }

    /**
     * Looks up a status id in the user's active or default rule set.
     */
    private Maybe<EldRuleSet.StatusDefinition> mayStatusDefinition(final @Nullable Core360User user, final String statusId){
        return this.eldDataAccess.mayActiveOrDefaultRuleSet(user)
                .flatMap(RuleSet -> mayStatusDefinitionForStatusId(RuleSet, statusId));
    }

    /**
     * Same as the user overload, keyed by user id.
     */
    private Maybe<EldRuleSet.StatusDefinition> mayStatusDefinition(final @Nullable String userId, final String statusId){
        return this.eldDataAccess.mayActiveOrDefaultRuleSet(userId)
                .flatMap(RuleSet -> mayStatusDefinitionForStatusId(RuleSet, statusId));
    }

    /**
     * Empty when the user has no status change event or its status is not found in its rule set.
     */
    Maybe<EldRuleSet.StatusDefinition> getCurrentStatusDefinition(final @NonNull Core360User user){
        return this.eldDataAccess.mayLatestStatusChangeEvent(user)
                .flatMap(event -> this.mayStatusDefinitionForCurrentStatus(event.getStatus()));
    }


    Maybe<EldRuleSet.StatusDefinition> getDefaultStatusDefinition(final @Nullable Core360User user){
        return this.eldDataAccess.mayActiveOrDefaultRuleSet(user)
                .map(RuleSet -> {
                    log.debug("Ruleset in use: {}, with defaultStatusId: {}", RuleSet.getName(), RuleSet.getDefaultStatusId());
                    return RuleSet;
                })
                .flatMap(RuleSet -> mayStatusDefinitionForStatusId(RuleSet, RuleSet.getDefaultStatusId()));
    }

    private Maybe<EldRuleSet.StatusDefinition> mayStatusDefinitionForCurrentStatus(final EldRuleSet RuleSet, final CurrentEldStatus currentEldStatus){
        return Observable.fromIterable(RuleSet.getStatuses())
                .filter(sd -> StringHelper.equals(sd.getId(), currentEldStatus.getId()))
                .firstElement();
    }

    /**
     * Uses the rule set recorded with the status, not the active one, so a status stays resolvable
     * after the rule set changes.
     */
    Maybe<EldRuleSet.StatusDefinition> mayStatusDefinitionForCurrentStatus(final CurrentEldStatus status){
        return this.eldDataAccess.mayRuleSet(status.getRuleSetId())
                .flatMap(RuleSet -> mayStatusDefinitionForCurrentStatus(RuleSet, status));
    }

    Maybe<EldRuleSet.StatusDefinition> getInChargeStatusDefinition(final @Nullable Core360User user){
        return this.eldDataAccess.mayActiveOrDefaultRuleSet(user)
                .map(RuleSet -> {
                    log.debug("Ruleset in use: {}, with InChargeStatusId: {}", RuleSet.getName(), RuleSet.getPersonInChargeStatusId());
                    return RuleSet;
                })
                .flatMap(RuleSet -> mayStatusDefinitionForStatusId(RuleSet, RuleSet.getPersonInChargeStatusId()));
    }

    /**
     * Returns true when no current status definition is found.
     */
    Single<Boolean> currentStatusAllowsSignOut(final @Nullable Core360User user){
        return getCurrentStatusDefinition(user)
                .map(EldRuleSet.StatusDefinition::getCanSignOut)
                .toSingle(true);
    }

    Maybe<EldRuleSet.StatusDefinition> getSignOutStatusDefinition(final @Nullable Core360User user){
        return this.eldDataAccess.mayActiveOrDefaultRuleSet(user)
                .map(RuleSet -> {
                    log.debug("Ruleset in use: {}, with SignOutStatusId: {}", RuleSet.getName(), RuleSet.getSignOutStatusId());
                    return RuleSet;
                })
                .flatMap(RuleSet -> mayStatusDefinitionForStatusId(RuleSet, RuleSet.getSignOutStatusId()));
    }

    /**
     * Returns false when there is no latest event; otherwise it compares the whole status object
     * with `equals`.
     */
    Single<Boolean> isCurrentStatus(final @Nullable Core360User user, final @NonNull CurrentEldStatus status){
        return this.eldDataAccess.mayLatestStatusChangeEvent(user)
                .map(statusChange -> statusChange != null && statusChange.getStatus() != null && statusChange.getStatus().equals(status))
                .toSingle(false);
    }

    /**
     * Needs exact set equality, so {a} does not match a status whose flags are {a, b}.
     */
    Maybe<EldRuleSet.StatusDefinition> mayStatusDefinitionForFlags(final EldRuleSet RuleSet, final HashSet<String> statusFlags){
        return Observable.fromIterable(RuleSet.getStatuses())
                .filter(sd -> statusFlags.equals(sd.getActiveStatusFlags()))
                .firstElement();
    }

    Maybe<EldRuleSet.StatusDefinition> mayStatusDefinitionForFlags(final Core360User user, final HashSet<String> statusFlags){
        return mayStatusDefinitionForFlags(user.getUserId(), statusFlags);
    }

    Maybe<EldRuleSet.StatusDefinition> mayStatusDefinitionForFlags(final String userId, final HashSet<String> statusFlags){
        return this.eldDataAccess.mayActiveOrDefaultRuleSet(userId)
                .flatMap(RuleSet -> mayStatusDefinitionForFlags(RuleSet, statusFlags));
    }

    /**
     * Builds a new list of two fixed status names on each call.
     */
    public List<String> getHighlightStatuses() {
        return CollectionHelper.toArrayList(
                new String[]{"statusPersonalConveyance", "statusYardMove"});
    }

}
