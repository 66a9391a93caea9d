package com.norlebex.drive.modules.account;

import android.accounts.Account;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.DeviceRegistration;

import io.reactivex.Single;

/**
 * State-changing account operations, layered on the lookups of AccountModelClient.
 */
public interface AccountModel extends AccountModelClient {

    /**
     * AccountHelper registers its receivers for these exact actions; they use the com.renrorel
     * prefix, not the package name.
     */
    String ACTION_ACCOUNT_ADDED = "com.renrorel.drive.account.ACCOUNT_ADDED";
    String ACTION_ACCOUNT_REMOVED = "com.renrorel.drive.account.ACCOUNT_REMOVED";
    String ACTION_ACCOUNT_CHANGED = "com.renrorel.drive.account.ACCOUNT_CHANGED";
    /**
     * Intent extra key carrying an account id.
     */
    String EXTRA_ACCOUNT_ID = "accountId";

    /**
     * This is the id used on Android main Accounts Manager.
     */
    String ANDROID_ACCOUNT_ID = "Renrorel Drive";

    /**
     * The account must not be null.
     */
    void removeAccount(@NonNull Core360Account account);

    /**
     * Active Android account (can be null)
     *
     * @return the current Android Account
     */
    Account getAndroidAccount();

    /**
     * Stores the registration resulting from current enrollment
     *
     * @param enrollment The successful enrollment
     * @return true if the registration could be stored
     */
    boolean finishRegistration(DeviceRegistration enrollment);

    /**
     * Updates the stored accounts if needed.
     *
     * @return if the update process was success.
     */
    Single<Boolean> upgradeAccountIfNeeded();

    /**
     * Sets the current account.
     */
    void setCurrentAccount(Core360Account account);

    /**
     * This method should be only used after application is ready after resetApplication
     */
    void setupOnApplicationReady();

    /**
     * Ensures there is an account, restoring one if none is present.
     *
     * @return if after this step the account was restored or it already existed.
     */
    Single<Boolean> restoreIfNoAccount();

    /**
     * Resets application.
     *
     * @return a {@link Single} which confirms or not that application can be used.
     */
    Single<Boolean> resetApplication();

    /**
     * Saves the registration data on the given account.
     *
     * @param renrorel360Account the updated information of account
     * @param registration      the registration data held by new account
     * @return a single emitting the updated account
     */
    Single<Core360Account> saveRegistrationOnAccount(Core360Account renrorel360Account, DeviceRegistration registration);


    /**
     * Emits the account once its data has been updated.
     */
    Single<Core360Account> updateAccountData(final Core360Account account);

    /**
     * This should allow to choose currently installed account when more than one is installed
     */
    void activateBestAccount();

    /**
     * Returns TRUE as long as the account can be restored
     */
    boolean canRestoreAccount();
}
