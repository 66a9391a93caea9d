package com.norlebex.drive.modules.user;

import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

/**
 * User driver model API
 */
public interface UserModel {
    /**
     * Get user
     *
     * @param account The account
     * @param userId  The user Id to retrieve
     * @return a maybe with the user or empty if none is found
     */
    Maybe<Core360User> getUser(Core360Account account, String userId);

    /**
     * Get user
     *
     * @param account The account
     * @param userId  The user Id to retrieve
     * @return the user, or null if none is found.
     */
    Core360User getUserLegacy(Core360Account account, String userId);

    /**
     * Get user by dallas id
     *
     * @param account the account
     * @param userId  The user Id to retrieve
     * @return a maybe with the user or empty if none is found
     */
    Maybe<Core360User> getUserByDallasId(Core360Account account, String userId);

    /**
     * Get user by dallas id. This is a legacy method since all methods to access data should be asynchronous ideally
     *
     * @param account the account
     * @param userId  The dallas id of the user to retrieve
     * @return the user, or null if none is found
     */
    Core360User getUserByDallasIdLegacy(Core360Account account, String userId);


    /**
     * Retrieve a user by a pin, given an account
     *
     * @param account the account
     * @param dallas  The pin of the user to retrieve
     * @return a maybe with the user or empty if none is found
     */
    Maybe<Core360User> getUserByPin(Core360Account account, String dallas);

    /**
     * Retrieve a user by a pin, given an account, blocking the thread until it has a response.
     * @param account the account
     * @param pin     The pin of the user to retrieve
     * @return the user, or null if none is found
     */
    Core360User getUserByPinLegacy(Core360Account account, String pin);

    /**
     * Emits each user found for the given ids.
     */
    Observable<Core360User> getUsers(Core360Account account, List<String> userIds);

    /**
     * A synchronous counterpart of getUsers, like the other Legacy methods, which return results
     * directly rather than through Rx types.
     */
    List<Core360User> getUsersLegacy(Core360Account account, List<String> userIds);

    /**
     * Observe the current account for a driver.
     * @param userId the userId to be found.
     * @return The observable emitting the driver when found.
     */
    Maybe<Core360User> mayUserFromCurrentAccount(String userId);

    /**
     * Get an user by origin id
     * @param account the account where the id was found
     * @param id      the id in the system of the given origin
     * @param origin  the external system having the given id in their records
     * @param strict  use strict compare of origin
     * @return The maybe emitting the driver with the given origin id
     */
    Maybe<Core360User> getUserByOrigin(Core360Account account, String id, OriginSourceConstants.ORIGIN_TYPE origin, boolean strict);

    /**
     * Get the max pin length
     * @return Max pin length
     */
    int getMaxPinLength(Core360Account currentAccount);
}
