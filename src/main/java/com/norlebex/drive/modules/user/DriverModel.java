package com.norlebex.drive.modules.user;

import android.support.annotation.NonNull;

import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Collection;
import java.util.Date;

/**
 * <p>
 * This is the model class to interact with the application layer
 * </p>
 */
public interface DriverModel extends DriverModelClient {

    /**
     * Set the primary driver
     *
     * @param account  The account where the driver is logged on
     * @param driverId The driver to set as primary
     */
    void setPrimaryDriver(@NonNull Core360Account account, String driverId);

    /**
     * Login to drivers
     *
     * @param account                The account where the drivers is loggedin and where the drivers will login
     * @param primaryDriverId        The primary driver id for this account
     * @param wasLoginFromAssignment <code>true</code> if was loged by sign in after assignment, <code>false</code> otherwise
     */
    void loginToDrivers(@NonNull Core360Account account, String primaryDriverId, boolean wasLoginFromAssignment);

    /**
     * Display remote set assignment card
     *
     * @param assignment The remote set assignment
     * @param userId     The driver who will execute the assignment
     */
    void displayRemoteSetAssignmentCard(@NonNull Assignment assignment, String userId);

    /**
     * Display skip vehicle card
     */
    void displaySkipVehicleCard();

    /**
     * Remove skip vehicle card
     */
    void removeSkipVehicleCard();

    /**
     * Sign out a single driver in an account. Note the user id is not the driver id corresponding to an account (one user about driver id in an account)
     *
     * @param account       The account
     * @param driverUserId  The driver user id to sign out
     */
    void signOutDriver(Core360Account account, String driverUserId);

    /**
     * Sign out list drivers in an account. Note the user id is not the driver id corresponding to an account (one user about driver id in an account)
     *
     * @param account        The account account
     * @param driverUserIds  The driver user ids to sign out
     */
    void signOutDrivers(@NonNull Core360Account account, Collection<String> driverUserIds);

    /**
     * Sign out all drivers in an account.
     *
     * @param account The account
     */
    void signOutAllDrivers(Core360Account account);

    /**
     * Ensure there is a primary driver set in the accounts
     */
    void ensurePrimaryDriver();



    /**
     * This method updates the date of when driver signed in.
     * This date could be modified if logged user attempts to login again or after assignment was done
     * @param account The account where the driver is assigned
     * @param driverId The driver to update
     * @param when The when sign in
     * @return The number of affected rows
     */
    int updateDriverSignDate(@NonNull Core360Account account, String driverId, Date when);

    /**
     * Add a driver model plugin
     * @param plugin The plugin to add
     * @param index The plugin index in a list of a top priority plugin and so on. Max priority plugin is 0 so its capabilities will be consumed first
     */
    void addPlugin(DriverModelPlugin plugin, int index);

    /**
     * Remove a plugin to the driver model
     * @param index The plugin index
     */
    void removePlugin(int index);
}
