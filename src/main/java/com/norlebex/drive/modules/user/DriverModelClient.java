package com.norlebex.drive.modules.user;

import android.support.annotation.AnyThread;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * This is the model class to interact with the application layer
 * </p>
 */
public interface DriverModelClient extends DisposableModel {

    /**
     * Get the future driver user data for the currently logged in drivers
     *
     * @return The observable containing the users as they getFuture available, signed in and signed out.
     */
    @WorkerThread
    Observable<Core360User> getDriversData();

    /**
     * Get the future driver user data for all logged in drivers for a particular account
     *
     * @param account the account of which to retrieve the drivers
     * @return The observable containing the user data as they getFuture available, signed in and signed out.
     */
    @WorkerThread
    Observable<Core360User> getDriversData(Core360Account account);

    /**
     * Observe the future logged in driver ids
     *
     * @return The observable containing a list of driver user ids as they getFuture available
     */
    @AnyThread
    Observable<UserState> observeDrivers();

    /**
     * Observe the future driver data on any account
     * @return The observable containing the {@link UserDataState}
     */
    @WorkerThread
    Observable<UserDataState> observeDriversData();

    /**
     * Whether the given user is a driver
     * @param user the user to check if it is a driver
     * @return Whether it is a driver
     */
    Single<Boolean> isDriver(Core360User user);

    /**
     * Whether the given user is a primary driver
     * @param user The user to check if it is a primary driver
     * @return Whether the user is a primary driver
     */
    Single<Boolean> isPrimaryDriver(Core360User user);

    /**
     * Observe a user signing in
     * @param user The user
     * @return Observable emitting when the user signs in
     */
    @WorkerThread
    Observable<Boolean> observeSignedIn(Core360User user);

    /**
     * Whether ELD is enabled
     * @return The future eld enabled
     */
    Single<Boolean> isEldEnabled();

    /**
     * Observe the eld enabled flag for the driver accounts.
     * @return the driver accounts eld enabled booleans
     */
    @WorkerThread
    Observable<Boolean> observeEldEnabled();

    /**
     * Observe the primary driver
     *
     * @return The maybe primary driver, empty if none
     */
    @WorkerThread
    Maybe<Core360User> mayPrimaryDriver();

    /**
     * Observe the driver in charge
     * @return The maybe driver in charge, empty if none
     */
    @WorkerThread
    Maybe<Core360User> mayDriverInCharge();

    /**
     * Observe all drivers
     * @return The observable with the set of all drivers
     */
    @WorkerThread
    Observable<Set<Core360User>> observeDriversChanged();

    /**
     * This will get all the loggedIn and loggedOut drivers by account
     *
     * @param account the account
     * @return a list of the drivers
     */
     List<CurrentUser> getDrivers(Core360Account account);

    /**
     * This will get all the loggedIn and loggedOut drivers by account
     *
     * @param account the account
     * @return a list of the drivers
     */
     List<CurrentUser> getDrivers(Core360Account account, Long dataVersion);

    /**
     * This will get all the loggedIn and loggedOut drivers on X accounts
     * @return a list of the drivers
     */
    List<CurrentUser> getDrivers();

    /**
     * This method is tells us which is the best signed in driver
     *
     * @param account the account linked to this user
     * @param drivers the drivers to choose from
     * @return the best primary driver
     */
    CurrentUser getBestPrimaryDriver(Core360Account account, List<CurrentUser> drivers);

    /**
     * Observe the signed in user accounts, to maintain the integrity of the state of the signed in drivers.
     *
     * @return the set of signed in drivers
     */
    @WorkerThread
    Observable<Set<Core360User>> observeSignedInDrivers();

    /**
     * Observe the signed out drivers
     *
     * @return The observable the set of signed out drivers
     */
    @WorkerThread
    Observable<Set<Core360User>> observeSignedOutDrivers();

    /**
     * Observe the eld exempt flag
     * @return The observable eld exempt
     */
    @WorkerThread
    Observable<Boolean> observeEldExempt();

    /**
     * Get driver user of host account
     * @param userId the user id
     * @return The driver user of host account
     */
    Maybe<Core360User> mayUserCurrentAccount(String userId);

    /**
     * Get the driver id the the list of loggedIn and loggedOut drivers on x accounts
     *
     * @param account The account
     * @return the list of driver ids
     */
    List<String> getDriverIds(Core360Account account);
}
