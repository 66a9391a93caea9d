package com.renrorel.drive.modules.eld.models;

import android.support.annotation.Nullable;

import com.renrorel.drive.lib.helper.Optional;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Values come from the active or primary driver and the current account, so callers should re-read
 * them after observeAllSourceDriverChange emits.
 */
public interface EldContextDataAccess {

    /**
     * Days of history for the active driver; the implementation waits until an active driver has
     * been set.
     */
    Single<Integer> getDaysOfHistoryRequired();

    /**
     * Observable hot stream of active driver (who drives the truck)
     */
    Observable<Optional<Core360User>> observeActiveDriver();

    /**
     * Single of observeActiveDriver
     */
    Single<Optional<Core360User>> getActiveDriver();

    /**
     * Set the active driver; a null user emits an empty active driver
     *
     * @param user Active driver - who drives the truck
     */
    void changeActiveDriver(@Nullable Core360User user);

    /**
     * This method return active or primary driver.
     */
    Maybe<Core360User> mayActiveOrPrimaryDriver();

    /**
     * Return a hot stream which emits when the drivers data, the day id of a driver
     * or the ruleset of the drivers has been changed.
     */
    Observable<?> observeAllSourceDriverChange();

    /**
     * Observe Eld status
     */
    Observable<Boolean> observeEldEnabled();

    /**
     * Observable with Timezone.
     * If main driver will be changed in runtime then TimeZone will be changed as well.
     */
    Observable<TimeZone> observeEldTimezone();

    /**
     * Get current timezone - first value of {@link #observeEldTimezone()}
     */
    Single<TimeZone> getEldTimezone();

    /**
     * Get locale based on {@link com.norlebex.drive.modules.account.Core360Account#getAdtLocale(String, String)}. Or if driver has
     * special locale then this locale will be used first. If {@link com.norlebex.drive.modules.account.Core360Account#getAdtLocale(String, String)} is null
     * then {@link com.norlebex.drive.modules.account.Core360Account#getAdtLocale()} will be used. If that is null {@link Locale#getDefault()} will be used
     *
     * @param driver (can be null) driver with possible locale.
     *               Otherwise use divisionId and terminalId to get locale out of account
     * @return Locale
     */
    Single<Locale> getEldLocale(Core360User driver);

    /**
     * Completes empty when the account has no operating authority or no shipping numbers.
     */
    Maybe<List<String>> getDefaultEldShipments();

    /**
     * Emits an empty list, not null, when nothing has been stored.
     */
    Single<List<String>> getEldShipments();

    /**
     * Nothing is written until the Single is subscribed; it emits true after the write.
     */
    Single<Boolean> storeEldShipments(List<String> shipments);

    /**
     * Emits the driver's day id shortly after each end of day, then every 24 hours.
     */
    Observable<String> observeDayIdChange(Core360User driver);

}
