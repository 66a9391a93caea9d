package com.renrorel.drive.modules.eld.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.EldRuleSet.StatusDefinition;
import com.norlebex.drive.modules.eld.EldModelLegacy;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Date;
import java.util.List;

/**
 * Eld model. Manage the application ELD state
 */
public interface EldModel extends EldModelLegacy, DisposableModel {
    /**
     * Change a ruleset
     * @param ruleSet the new rule set
     * @param forUser an optional user for specify which user have rulset changed
     */
    void changeRuleSet(@NonNull EldRuleSet ruleSet, @Nullable Core360User forUser);

    /** Check if user can be primary driver  */
    Single<Boolean> canElectAsPrimary(@Nullable Core360User user);

    /** Get default status definition for user if it is defined in ruleset  */
    Maybe<StatusDefinition> getDefaultStatusDefinition(@NonNull Core360User driver);

    /**
     * Get status definition of personInCharge status in active or default eld ruleset
     */
    Maybe<StatusDefinition> getInChargeStatusDefinition(@Nullable Core360User driver);

    /** May latest eld status change event ruleset id */
    Maybe<String> mayCurrentRuleSetId(@NonNull Core360User driver);

    /** Get status definition of the current status of user  */
    Maybe<StatusDefinition> getCurrentStatusDefinition(@NonNull Core360User user);

    /**
     * Get list of available status for passed user
     */
    Single<List<StatusDefinition>> getAvailableStatuses( @Nullable Core360User user, boolean withCurrent,
                                                                       boolean withPcYm, boolean withEditHidden,
                                                                       boolean ignoreVehicle);

    /** Get status definition of sign out status in active or default eld rulset */
    Maybe<StatusDefinition> getSignOutStatusDefinition(@Nullable Core360User driver);

    /** Check if user is primary driver  */
    Single<Boolean> isPrimaryDriver(@Nullable Core360User user);

    /** Set new person in charge driver */
    void setDriverInCharge(@NonNull Core360User driver);

    /** Check if user current status can be signed out */
    Single<Boolean> currentStatusAllowsSignOut(@Nullable Core360User user);
    /**
     * Submit eld status change event for driver.
     */
    Single<EldEvent> submitEldEventForDriver(Core360User user, String id, @Nullable StatusDefinition status,
                                             String comment, @Nullable String location, @Nullable Date time);

    /** Submit eld status change event */
    Single<EldEvent> submitEldEventForDriver(Core360User user, String statusId, @Nullable String location,
                                             String comment);

    /** Submit eld status change event with vehicle */
    Single<EldEvent> submitEldEventForDriver(Core360User user, String statusId, @Nullable String location,
                                             String comment, @Nullable String vehicleId);

    /** In eld settings workflow return to UserLogin worflow  */
    void returnToUserLoginWorkflow(boolean isPrimaryDriver);

    /**
     * In eld user login workflow change a status selected by driver.
     */
    void submitEldEventWorkflow(@Nullable String id, @Nullable StatusDefinition status,
                                String comment, boolean signedByDriver);

    /**
     * Re-declared here so that resetting the telematic state is part of this interface's own
     * contract. Every EldModel implementation must provide it, and callers holding only an
     * EldModel can reach it without casting to the inherited interface.
     */
    @Override
    void resetTelematicModel();
}
