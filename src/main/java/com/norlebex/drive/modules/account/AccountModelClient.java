package com.norlebex.drive.modules.account;

import android.content.Intent;
import android.os.Bundle;

import com.renrorel.drive.lib.helper.DisposableModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Account lookups: the Legacy methods return values directly, often null when absent, the others
 * wrap results in RxJava types. Ignoring return values is allowed.
 */
@SuppressWarnings("UnusedReturnValue")
public interface AccountModelClient extends DisposableModel {

    /**
     * @return the device's serial number
     */
    String getDeviceSerial();

    /**
     * Gets the accounts we have in this device
     *
     * @return a {@link List} of all {@link Core360Account} we have in our device
     */
    List<Core360Account> getAccountsLegacy();

    /**
     * Finds the account with the given id.
     *
     * @param id The account id
     * @return the account which corresponds to parameter id, if any
     */
    Maybe<Core360Account> getAccount(String id);

    /**
     * Finds the account with the given id for the given origin.
     *
     * @param id The account id
     * @return the account which corresponds to parameter id.
     */
    Maybe<Core360Account> getAccountByOrigin(String id, OriginSourceConstants.ORIGIN_TYPE accountId);

    /**
     * Gets the current {@link Core360Account}
     *
     * @return current Account or null if there's no Account ready.
     * @see #mayCurrentAccount()
     */
    Core360Account getCurrentAccountLegacy();

    /**
     * @return <code>true</code> only if an account was stored previously on device.
     */
    Single<Boolean> hasAccount();

    /**
     * @return <code>true</code> if there is an account on device
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "WeakerAccess"})
    boolean hasAccountLegacy();

    /**
     * Checks if provided account is the current account.
     *
     * @param account the account to compare to current one if it exists
     * @return true if provided account is the current one
     */
    boolean isCurrentAccountLegacy(Core360Account account);

    /**
     * Reactive form of isCurrentAccountLegacy.
     */
    Single<Boolean> isCurrentAccount(Core360Account account);

    /**
     * Blocking form of getAccount(String).
     */
    Core360Account getAccountLegacy(String id);

    /**
     * Gets the account from having only a broadcast intent
     *
     * @param intent The received broadcast intent
     * @return The account
     */
    Core360Account getAccountLegacy(Intent intent);

    /**
     * Resolves the account from a Bundle instead of a broadcast intent.
     */
    Core360Account getAccountLegacy(Bundle data);


    /**
     * Retrieves the {@link Core360Account} found with this iBright ID
     *
     * @param ibrightId The iBright ID
     * @return The account or null if it is not found
     */
    Core360Account getAccountByIbrightIdLegacy(final String ibrightId);

    /**
     * @return the {@link Observable} of accounts
     */
    Observable<Core360Account> getAccounts();

    Observable<Core360Account> observeAccountChange();

    Observable<Core360Account> observeCurrentAccount();

    /**
     * Maybe form of getCurrentAccountLegacy, which returns null when no account is ready.
     */
    Maybe<Core360Account> mayCurrentAccount();

}
