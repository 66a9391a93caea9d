/*
 * Keeps the app's accounts: it stores them through the app database, tracks which one is current,
 * and announces changes through broadcast intents and the inherited subjects. finishRegistration
 * turns a device registration into a provisioned account. It backs the registration up to a JSON
 * file, removes every stored account, looks the account and any provisioned vehicle up by origin,
 * saves the result and makes it current. restoreIfNoAccount tries three sources in turn: the
 * stored accounts, then the backup file, then an upgrade of old-version Android accounts.
 * initialize loads the current account and reloads it after each successful account sync. The REST
 * clients come in through setters, and many methods block with blockingGet or latches, so they
 * belong on a worker thread.
 */
package com.renrorel.drive.modules.masterdata.model;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Pair;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.account.DeviceRegistration;
import com.norlebex.drive.account.datasync.AccountDetailsProvider;
import com.norlebex.drive.account.datasync.DeviceRestClient;
import com.norlebex.drive.account.datasync.MasterDatabase;
import com.norlebex.drive.account.datasync.MasterProvider;
import com.norlebex.drive.account.datasync.PolicyProvider;
import com.norlebex.drive.account.datasync.QueueProvider;
import com.norlebex.drive.account.security.SecurityDatabase;
import com.norlebex.drive.jobs.datasync.FormProvider;
import com.norlebex.drive.jobs.datasync.JobProvider;
import com.norlebex.drive.jobs.datasync.JobsDatabase;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.FileHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.messaging.datasync.MessageProvider;
import com.norlebex.drive.messaging.datasync.MessagingDatabase;
import com.norlebex.drive.modules.account.AccountManagerProxy;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.j256.ormlite.stmt.QueryBuilder;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountModelImpl extends AccountModelClientImpl implements AccountModel {
    private final Logger log = LoggerFactory.getLogger(AccountModelImpl.class);

    /**
     * Wraps the Android account store; used to find or create the single Android account and to
     * list and remove old-version accounts.
     */
    protected final AccountManagerProxy accountManager;
    private final SyncModuleClientLegacy syncModuleClient;
    private final VehicleModel vehicleModel;
    /**
     * Null until setAccountRestClient is called; finishRegistration throws while it is null, and
     * legacyProvisonnedAccount and upgradeAccountIfNeeded dereference it directly.
     */
    private AccountRestClient accountRestClient;
    /**
     * Only used when a registration carries a provisioned vehicle id; see legacyProvisonnedAccount
     * for why it must then be set.
     */
    private VehicleRestClient vehicleRestClient;
    /**
     * The backup path is the parent of the files directory, then this directory, then
     * REGISTRATION_BACKUPS_FILE, which supplies its own leading slash:
     * "<parent>/registerDevice/v1/registration".
     */
    public static final String REGISTRATION_BACKUPS_DIRECTORY = "registerDevice/v1";
    public static final String REGISTRATION_BACKUPS_FILE = "/registration";

    public AccountModelImpl(Application context, DatabaseFactory databaseFactory, SyncModuleClientLegacy syncModuleClient, SchedulerProvider scheduler, VehicleModel vehicleModel) {
        super(context, databaseFactory, scheduler);

        this.accountManager = new AccountManagerProxy(context);
        this.syncModuleClient = syncModuleClient;
        this.vehicleModel = vehicleModel;
    }

    @Override
    public void initialize() {
        // Clearing first means a second call to initialize leaves a single sync subscription. The
        // caller blocks until the current account is loaded. Afterwards, successful sync steps for
        // the account data source are debounced by one second, so five successes within that
        // second cause only one reload of the current account.
        disposables.clear();

        //Init the current account before allowing data to be subscribed to
        loadCurrentAccount().blockingGet();

        //Default accounts listens to updates
        disposables.add(this.syncModuleClient.observeSyncingStep(Core360DataSource.DATA_NAME_CORE_360_ACCOUNT)
                .observeOn(scheduler.io())
                .filter(status -> status.isSuccess())
                .debounce(1000, TimeUnit.MILLISECONDS)
                .flatMap(newAccount -> loadCurrentAccount().toObservable())
                .subscribe(
                        reloaded -> {
                            // An error terminates this subscription, so after the fatal log no
                            // further sync steps trigger reloads until initialize is called again.
                            log.info("Sync updated the account");
                        },
                        error -> RxHelper.logDisposableFatal(log, "Sync updated the account failed ", error)
                )
        );
    }

    /**
     * Must be called before finishRegistration, legacyProvisonnedAccount or an upgrade of old
     * accounts.
     */
    public void setAccountRestClient(AccountRestClient accountRestClient) {
        this.accountRestClient = accountRestClient;
    }

    @Override
    public Account getAndroidAccount() {
        // Reuses the existing Android account, or otherwise creates one under the fixed default
        // name and account type.
        Account androidAccount = this.accountManager.getAccount();
        if (androidAccount == null) {
            androidAccount = new Account(
                    "Renrorel Drive",
                    "com.norlebex.drive.account");

            // Added with a null password; if the platform refuses, callers get null.
            // finishRegistration ignores this result.
            if (!accountManager.addAccountExplicitly(androidAccount, null)) {
                //failed to create an account
                return null;
            }
        }

        return androidAccount;
    }

    @Override
    public void setCurrentAccount(Core360Account account) {
        // A null account is only broadcast and emitted, with no database write. A non-null account
        // must be a Core360AccountData or the cast throws. Its whenCurrent is stamped with now,
        // which activateBestAccount sorts on, and the change is announced only once the upsert
        // emits. If the upsert fails, onError runs and nothing is announced.
        log.info("Current account changed: " + account);

        if (account == null) {
            this.sendCurrentAccountChanged(account);
        } else {
            ((Core360AccountData) account).setWhenCurrent(new Date());

            databaseFactory.usingSingleAppDatabase(accountDao -> accountDao.upsert(account))
                    .subscribe(
                            updatedAccount -> {
                                log.trace("setCurrentAccount successfully changed account");
                                this.sendCurrentAccountChanged(account);
                            },
                            this::onError);
        }
    }

    @Override
    public boolean canRestoreAccount() {
        // Any error while reading the backup is logged and turned into completion, so blockingGet
        // yields null instead of throwing.
        DeviceRegistration registration = getBackupRegistration()
                .onErrorComplete(throwable -> {
                    log.error("canRestoreAccount", throwable);
                    return true;
                })
                .blockingGet();
        // A readable backup registration is enough to offer a restore, whatever Android accounts
        // exist.
        if (registration != null) {
            return true;
        } else {
            Account[] oldAccounts = accountManager.getAccountsOldVersions();
            // True when at least one old-version Android account exists, except when the only one
            // is the default "Renrorel Drive" account that getAndroidAccount creates. One account
            // named "Renrorel Drive" gives false; two accounts of any names give true. The length
            // check short-circuits before oldAccounts[0] is read.
            return oldAccounts.length > 0 && !(oldAccounts.length <= 1 && "Renrorel Drive".equals(oldAccounts[0].name));
        }
    }

    @Override
    public Single<Boolean> resetApplication() {
        log.info("resetApplication");
        // Deferred so the backup file and the old Android accounts are removed only on
        // subscription. The result is false only when waiting for the removals is interrupted.
        return Single.defer(() -> {
            removeRegistrationBackupFile();

            return deleteAndroidAccount(accountManager.getAccountsOldVersions());
        });
    }

    @Override
    public Single<Boolean> restoreIfNoAccount() {
        log.info("restoreIfNoAccount");
        // Any stored account short-circuits to true. With none, the backup registration goes
        // through finishRegistration; no backup gives false. A false result from either leads to
        // upgradeAccountIfNeeded. The device-context sync is requested after every successful
        // outcome, including a final false.
        return getAccounts()
                .toList()
                .map(accounts -> accounts.size() > 0)
                .flatMap(hasAccounts -> {
                    if (hasAccounts) {
                        return Single.just(true);
                    } else {
                        // finishRegistration blocks and is marked for worker threads, so this
                        // branch must not run on the main thread.
                        return getBackupRegistration()
                                .map(this::finishRegistration)
                                .toSingle(false);
                    }
                })
                .flatMap(foundRegistration -> {
                    if (foundRegistration) {
                        return Single.just(true);
                    } else {
                        return upgradeAccountIfNeeded();
                    }
                })
                .doOnSuccess(found -> {
                    this.syncModuleClient.syncCore360Now(Core360DataSource.DATA_NAME_DEVICE_CONTEXT);
                });
    }

    @Override
    public Single<Core360Account> saveRegistrationOnAccount(Core360Account account, DeviceRegistration deviceRegistration) {
        log.info("Save the account {} with {}", account, deviceRegistration);
        // Captured before any registration merge. An account that becomes provisioned only through
        // the merge is saved but neither broadcast nor made current here; finishRegistration does
        // that itself afterwards.
        final boolean provisioned = account.isProvisioned();

        //Legacy method that file together DeviceRegistration, master data and request to setup an account
        Single<Core360Account> accountWithData = Single.just(account).flatMap(accountData -> {
            // Without a registration the account is saved as given, skipping the REST lookups.
            if (deviceRegistration == null) {
                return Single.just(accountData);
            } else {
                return legacyProvisonnedAccount((Core360AccountData) accountData, deviceRegistration);
            }
        });

        return accountWithData.map(accountData -> {
            // Throwing here fails the Single before the upsert, so an unprovisioned account is
            // never written by this method.
            if (!accountData.isProvisioned()) {
                throw new Exception("saveRegistrationOnAccount denied since the account is in a bad state");
            }
            return accountData;
        }).flatMap(accountData -> {
            return databaseFactory.usingSingleAppDatabase(accountDao -> accountDao.upsert(accountData))
                    .map(newAccount -> {
                        if (provisioned) {
                            // Operation 0 sends only the generic change broadcast, not the added
                            // or removed one.
                            this.sendAccountChanged(accountData, 0);
                            this.setCurrentAccount(accountData);
                        }
                        return accountData;
                    });
        });
    }

    @Override
    public void removeAccount(@NonNull Core360Account account) {
        log.info("Remove an account from the app: " + account);

        // Steps run in order: delete the account row, delete its security rows, delete its three
        // per-account databases, broadcast removal only if a row was actually deleted, then read
        // the current account. The whole chain blocks the caller.
        databaseFactory.usingSingleAppDatabase(accountDao -> accountDao.deleteById(account.getId(), Core360AccountData.class))
        .flatMap(result -> {
            // Created without an account, unlike the three databases below, so this account's rows
            // are picked out by their accountId column.
            SecurityDatabase sdb = SecurityDatabase.getFactory().create(context, null);
            sdb.delete("associatedUser", Sql.equals("accountId", account.getId()));
            sdb.delete("associatedVehicle", Sql.equals("accountId", account.getId()));

            //Remove the data associated with the account
            this.deleteDatabase(JobsDatabase.getFactory().create(context, account));
            this.deleteDatabase(MessagingDatabase.getFactory().create(context, account));
            this.deleteDatabase(MasterDatabase.getFactory().create(context, account));

            if (result > 0) {
                this.sendAccountChanged(account, -1);
            }

            return mayCurrentAccount().toSingle();
        })
        .toObservable()
        .blockingSubscribe(
                newCurrentAccount -> {
                    // When the removed account was the current one, or none is current, the newest
                    // remaining account is activated; for example, removing current account A
                    // leaves B current if B was current more recently than C.
                    if (newCurrentAccount == null || newCurrentAccount.equals(account)) {
                        activateBestAccount();
                    }
                },
                this::onError
        );
    }

    /**
     * A failed deletion is only logged; it does not stop the rest of removeAccount.
     */
    private void deleteDatabase(DatabaseHelper database) {
        String name = database.getDatabaseName();
        if (database.deleteDatabase(context)) {
            log.warn(name + " successfully deleted");
        } else {
            log.error(name + " failed to be deleted");
        }
    }

    @Override
    public void activateBestAccount() {
        log.info("activateBestAccount");

        // The DAO must be an OrmLiteDatabase for the cast. Ordering whenCurrent with ascending
        // false puts the most recently current account first: with A at 10:00 and B at 11:00, B is
        // chosen. An empty table completes the Maybe, which clears the current account. The filter
        // drops the case where the chosen account is already current, avoiding a repeat broadcast
        // and whenCurrent update.
        databaseFactory.usingMaybeAppDatabase(accountDao -> {
            OrmLiteDatabase ormDatabase = (OrmLiteDatabase) accountDao;
            QueryBuilder<Core360AccountData, Object> query = ormDatabase.getQueryBuilder(Core360AccountData.class);
            query.orderBy("whenCurrent", false);

            return ormDatabase.queryForFirst(query);
        })
        .doOnComplete(() -> this.setCurrentAccount(null))
        .filter(thisAccount -> {
            return !currentAccountSubject.hasValue() ||
                    !currentAccountSubject.getValue().equals(thisAccount);
        })
        .subscribe(
                this::setCurrentAccount,
                this::onError);
    }

    /**
     * The sign of operation selects the extra broadcast: below 0 sends ACCOUNT_REMOVED, above 0
     * sends ACCOUNT_ADDED, and 0 sends only ACCOUNT_CHANGED. Every intent carries the
     * "accountId" extra that AccountReceiver reads.
     */
    protected void sendAccountChanged(Core360Account account, int operation) {
        // Subscribers to allAccountsChanged are notified before any intent is sent, for every
        // operation value.
        allAccountsChanged.onNext(account);

        Intent changedIntent = new Intent("com.renrorel.drive.account.ACCOUNT_CHANGED");
        changedIntent.putExtra("accountId", account.getId());
        context.sendBroadcast(changedIntent);

        if (operation < 0) {
            Intent removedIntent = new Intent("com.renrorel.drive.account.ACCOUNT_REMOVED");
            removedIntent.putExtra("accountId", account.getId());
            removedIntent.putExtra("accountName", account.getName());
            context.sendBroadcast(removedIntent);
        } else if (operation > 0) {
            Intent addedIntent = new Intent("com.renrorel.drive.account.ACCOUNT_ADDED");
            addedIntent.putExtra("accountId", account.getId());
            addedIntent.putExtra("accountName", account.getName());
            addedIntent.putExtra("deviceId", account.getDeviceId());
            addedIntent.putExtra("provisionedVehicleId", account.getProvisionedVehicleId());
            context.sendBroadcast(addedIntent);
        }
    }

    protected void sendCurrentAccountChanged(Core360Account account) {
        Intent changedIntent = new Intent("com.renrorel.drive.CURRENT_ACCOUNT_CHANGED");
        // Clearing the current account sends the intent with a null accountId extra; the subject
        // emission follows the broadcast.
        changedIntent.putExtra("accountId", account == null ? null : account.getId());
        context.sendBroadcast(changedIntent);

        currentAccountSubject.onNext(account);
    }

    @Override
    public Single<Boolean> upgradeAccountIfNeeded() {
        // Runs on the io scheduler because each old account involves blocking waits. Nothing is
        // upgraded when there are no old accounts or when the first one carries the default name;
        // for example, old accounts [default, X] return false here.
        return Single.defer(() -> {
            Account[] oldAccounts = accountManager.getAccountsOldVersions();

            if (oldAccounts.length == 0 || "Renrorel Drive".equals(oldAccounts[0].name)) {
                return Single.just(false);
            } else {
                log.info("========= Upgrade the old accountId (1.3) to Core360 account id (1.6)");
                // For each old account, an account record is built from the registration stored in
                // the Android account, then refreshed from the server. Any exception thrown below
                // aborts the whole upgrade with an error; accounts upserted for earlier iterations
                // stay stored.
                for (Account account : oldAccounts) {
                    Core360AccountData accountData = new Core360AccountData();
                    DeviceRegistration deviceRegistration = new DeviceRegistration(accountManager, account);
                    accountData.setValues(deviceRegistration, null);
                    log.info("upgradeAccountIfNeeded for the deviceRegistration: ", deviceRegistration);

                    //Get the newest device registration from the server
                    final CountDownLatch countDownAccountChange = new CountDownLatch(1);
                    final DeviceRegistration newDeviceRegistration = new DeviceRegistration();
                    DeviceRestClient client = new DeviceRestClient(context, accountData);
                    client.refresh(new JSONCallback() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                newDeviceRegistration.provisionData(response);
                            } catch (JSONException e) {
                                RemoteLog.e("AccountModelImpl", "Parsing response", e);
                            }
                        }

                        @Override
                        public void onFailure(Request request, JSONObject response, Exception exception) {
                            countDownAccountChange.countDown();
                        }

                        @Override
                        public void onFinish() {
                            countDownAccountChange.countDown();
                        }
                    });
                    try {
                        countDownAccountChange.await(1, TimeUnit.MINUTES);
                    } catch (InterruptedException ex) {
                        log.error("Failed to retrieve the newest account device registration", ex);
                        throw ex;
                    }

                    // A missing microservice auth URL, whether from failure, timeout or a parse
                    // error, means the refresh produced nothing usable.
                    if (newDeviceRegistration.getMicroserviceAuthUrl() != null) {
                        accountData.setValues(newDeviceRegistration, null);
                        accountData.addOrigin(newDeviceRegistration.getIbdAccountId(), OriginSourceConstants.ORIGIN_TYPE.IBRIGHT);

                        // Blocks on the server lookup; a network error propagates out of
                        // blockingGet and aborts the upgrade.
                        Core360AccountData onlineVersion = accountRestClient.getItemByOrigin(accountData, newDeviceRegistration.getIbdAccountId(), OriginSourceConstants.ORIGIN_TYPE.IBRIGHT).blockingGet();

                        //Update to save the account and request data even if it may timeout
                        saveRegistrationOnAccount(onlineVersion, newDeviceRegistration)
                                .doOnError(error -> {
                                    // doOnError only logs; blockingGet still rethrows the error.
                                    log.error("Fail to load deviceRegistration ", error);
                                }).blockingGet();

                        // legacyProvisonnedAccount updates onlineVersion in place with the
                        // registration values before its own lookup, so this checks that object's
                        // state.
                        if (!onlineVersion.isProvisioned()) {
                            throw new Exception("Failed to update the account with the newest deviceRegistration");
                        }

                        databaseFactory.usingSingleAppDatabase(accountDao -> accountDao.upsert(onlineVersion))
                                .doOnError(error -> {
                                    log.error("Failed to save the account", error);
                                })
                                .blockingGet();
                    } else {
                        throw new Exception("Failed to load the newest device resgistration with microservice URL");
                    }
                }

                // After every old account is migrated, the newest account becomes current and the
                // legacy syncs start. The old Android accounts are removed only once a current
                // account exists, so a failed upgrade leaves them for a retry.
                activateBestAccount();
                legacySyncNow();

                if (mayCurrentAccount().blockingGet() == null) {
                    throw new Exception("No account has been restored set successfully");
                }

                deleteAndroidAccount(oldAccounts)
                        .doOnError(error -> {
                            log.error("Failed to delete the old accounts", error);
                        })
                        .blockingGet();

                log.info("Upgrade the old accountId done");
                return Single.just(true);
            }
        })
        .subscribeOn(scheduler.io());
    }

    private Single<Boolean> deleteAndroidAccount(Account[] oldAccounts) {
        return Single.fromCallable(() -> {
            // The latch is sized to the number of accounts, and each removal callback counts it
            // down; an empty array returns true at once. The six-second timeout is ignored, so
            // true comes back even if callbacks are still pending; false only follows an
            // interrupt.
            final CountDownLatch countDownLatch = new CountDownLatch(oldAccounts.length);
            for (Account oldAccount : oldAccounts) {
                accountManager.removeAccount(oldAccount, future -> {
                    countDownLatch.countDown();
                }, null);
            }

            try {
                countDownLatch.await(6, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                log.error("Failed to delete the old accounts", ex);
                return false;
            }

            return true;
        });
    }

    /**
     * Requires accountRestClient. The registration first fills the passed record, which supplies
     * the credentials for the lookup. The server's record found by the registration's account id
     * then replaces it, and the registration values are applied again to that record.
     */
    public Single<Core360Account> legacyProvisonnedAccount(Core360AccountData accountData, DeviceRegistration deviceRegistration) {
        //Load as much data as possible from the deviceRegistration
        accountData.setValues(deviceRegistration, null);
        accountData.provisionIbrightDriveId(deviceRegistration.getIbdAccountId());

        //Connect the device data to the required Core360 object to continue
        return Single.just(accountData).flatMap(theAccount -> {
            return accountRestClient.getItemByOrigin(theAccount, deviceRegistration.getIbdAccountId(), OriginSourceConstants.ORIGIN_TYPE.IBRIGHT);
        }).flatMap(ibdAccount -> {
            ibdAccount.setValues(deviceRegistration, null);
            ibdAccount.provisionIbrightDriveId(deviceRegistration.getIbdAccountId());

            // Without a provisioned vehicle id, the server record is returned without a vehicle.
            if (deviceRegistration.getIbdProvisionedVehicleId() == null) {
                return Single.just(ibdAccount);
            }

            //Look up the provisioned vehicle locally first, then on the server
            Maybe<Vehicle> vehicle = vehicleModel.getVehicleByOrigin(deviceRegistration.getIbdProvisionedVehicleId(), OriginSourceConstants.ORIGIN_TYPE.IBRIGHT).switchIfEmpty(
                    vehicleModel.getVehicleByOrigin(deviceRegistration.getIbdProvisionedVehicleId(), OriginSourceConstants.ORIGIN_TYPE.CORE360)).switchIfEmpty(
                    vehicleRestClient.getItemByOrigin(ibdAccount, deviceRegistration.getIbdProvisionedVehicleId(), OriginSourceConstants.ORIGIN_TYPE.IBRIGHT).toMaybe()
            );

            return vehicle.map(foundVehicle -> {
                ibdAccount.setValues(deviceRegistration, foundVehicle);
                return ibdAccount;
            }).toSingle();
        });
    }

    /**
     * @param deviceRegistration received from the server
     * @return true if the finish call was handled
     */
    @Override
    @WorkerThread
    public boolean finishRegistration(DeviceRegistration deviceRegistration) {
        // A null registration returns false without touching files or accounts. Otherwise the
        // registration is written to the backup file first, so if provisioning below fails the
        // file remains for restoreIfNoAccount and canRestoreAccount.
        log.info("finishRegistration");
        if (deviceRegistration == null) {
            return false;
        } else {
            removeRegistrationBackupFile();
            backupToFile(getRegistrationFilePath(), deviceRegistration);
        }

        // Ensures the Android account exists before any account is provisioned; a null result is
        // not checked.
        getAndroidAccount();
        // Every stored account is removed first, each removal blocking and broadcasting, so the
        // new account becomes the only one.
        getAccounts()
                .blockingSubscribe(this::removeAccount, error -> {
                    log.error("Failed to delete account ", error);
                });

        if (this.accountRestClient == null) {
            throw new IllegalStateException("You must set a accountRestClient manually to call deviceRegistration. This is due to a circular dependencies with AccountRestClient that need AccountModel");
        }

        try {
            legacyProvisonnedAccount(new Core360AccountData(), deviceRegistration)
                    .cast(Core360AccountData.class)
                    .toObservable()
                    .flatMap(accountData -> {
                        return saveRegistrationOnAccount(accountData, deviceRegistration).toObservable();
                    })
                    .map(newAccount -> {
                        // Order after saving: drop the backup, make the account current, enable
                        // legacy sync, then broadcast it as added with operation +1.
                        this.removeRegistrationBackupFile();

                        this.setCurrentAccount(newAccount);
                        this.enableLegacySync();
                        this.sendAccountChanged(newAccount, +1);

                        return newAccount;
                    })
                    .singleElement()
                    .doOnSuccess(newAccount -> {
                        syncModuleClient.syncCore360Now(Core360DataSource.DATA_NAME_DEVICE_CONTEXT);
                    })
                    .blockingGet();

            // Any failure in the chain reaches this method through blockingGet and is turned into
            // false, leaving the backup file in place.
            return true;
        } catch (Exception ex) {
            log.error("Failed to create the account ", ex);
            return false;
        }
    }

    @Override
    public void setupOnApplicationReady() {
        log.info("setupOnApplicationReady");
        // Legacy sync is enabled before the current account is checked.
        this.enableLegacySync();

        // Pairs the current account with each stored account; whenever a pair's current value is
        // null, the paired account is made current.
        Observable.combineLatest(
                mayCurrentAccount().toObservable(),
                getAccounts(),
                Pair::new)
                .subscribe((pair) -> {
                    Core360Account current = pair.first;
                    Core360Account newAccount = pair.second;
                    if (current == null) {
                        this.setCurrentAccount(newAccount);
                    }
                });
    }

    /**
     * Asks each legacy provider to sync for this application context; legacySyncNow below requests
     * an immediate run of the same providers.
     */
    private void enableLegacySync() {
        AccountDetailsProvider.enableSync(context);
        MasterProvider.enableSync(context);
        QueueProvider.enableSync(context);
        FormProvider.enableSync(context);
        MessageProvider.enableSync(context);
        AccountDetailsProvider.enableSync(context);
        JobProvider.enableSync(context);
        PolicyProvider.enableSync(context);
    }

    private void legacySyncNow() {
        AccountDetailsProvider.syncNow(context);
        MasterProvider.syncNow(context);
        QueueProvider.syncNow(context);
        FormProvider.syncNow(context);
        MessageProvider.syncNow(context);
        AccountDetailsProvider.syncNow(context);
        JobProvider.syncNow(context);
        PolicyProvider.syncNow(context);
    }

    /**
     * A missing file is a no-op; the boolean result of delete is not checked.
     */
    private void removeRegistrationBackupFile() {
        File regFile = new File(getRegistrationFilePath());
        if (regFile.exists()) {
            try {
                regFile.delete();
            } catch (Exception e) {
                log.error("failed to backupAccountToFile ", e);
            }
        }
    }

    /**
     * Replaces any existing file with the Gson JSON of data. An IOException is logged and gives
     * false, but finishRegistration does not check the result.
     */
    private boolean backupToFile(String filePath, Object data) {
        try {
            File backupFile = new File(filePath);
            if (backupFile.exists()) {
                backupFile.delete();
            }
            backupFile.createNewFile();

            FileWriter writer = new FileWriter(backupFile);
            writer.write(GsonHelper.getDefaultGson().toJson(data));
            writer.flush();
            writer.close();

            return true;
        } catch (IOException e) {
            log.error("failed to backupAccountToFile ", e);
            return false;
        }
    }

    /**
     * Returns empty when the file is missing, and also when reading or parsing fails, after
     * logging; callers cannot tell the two apart.
     */
    public Maybe<DeviceRegistration> getBackupRegistration() {
        File backupFile = new File(getRegistrationFilePath());
        if (!backupFile.exists()) {
            log.info("No backup registration file");
            return Maybe.empty();
        } else {
            try {
                String json = FileHelper.readFile(backupFile);
                DeviceRegistration mostRecentDeviceRegistration = GsonHelper.getDefaultGson().fromJson(json, DeviceRegistration.class);
                return Maybe.just(mostRecentDeviceRegistration);
            } catch (Exception e) {
                log.error("fail to restore registerDevice", e);
                return Maybe.empty();
            }
        }
    }

    private String getRegistrationFilePath() {
        // Creating the directory on every call means backupToFile can create the file without
        // checking for its parent; the mkdirs result is ignored.
        String outPath = context.getFilesDir().getParentFile().getPath() + "/" + REGISTRATION_BACKUPS_DIRECTORY;
        File dir = new File(outPath);
        dir.mkdirs();
        return outPath + REGISTRATION_BACKUPS_FILE;
    }

    private String getBackupsFileName(String path, String subject) {
        return path + "/" + subject;
    }

    public void setVehicleRestClient(VehicleRestClient vehicleRestClient) {
        this.vehicleRestClient = vehicleRestClient;
    }

    /**
     * @param account the account data to update
     * @return A completed account with the result if successful or an error if not.
     */
    @Override
    public Single<Core360Account> updateAccountData(Core360Account account) {
        // The account must be a Core360AccountData or the cast throws.
        Core360AccountData localAccount = ((Core360AccountData) account);

        //Get the current locale version of the account in the database
        return databaseFactory.usingMaybeAppDatabase(accountDao -> {
            // An account missing from the database is upserted, so the Maybe has a stored record
            // either way. Its registration values are then copied onto the passed account.
            return accountDao.findById(localAccount.getId(), Core360AccountData.class)
            .switchIfEmpty(
                //Force the create of the data if required
                accountDao.upsert(localAccount).toMaybe()
            );
        })
        .toSingle()
        .flatMap(inTransit -> {
            localAccount.setRegistrationValues(inTransit);

            // For the current account, setCurrentAccount performs the upsert and broadcast; the
            // account is returned without waiting on that write. Any other account is upserted
            // here, and its stored result is returned.
            if (account.equals(getCurrentAccountLegacy())) {
                //Handle account that are current
                this.setCurrentAccount(account);
                return Single.just(account);
            }

            //Handle account is not the current account
            return databaseFactory.usingSingleAppDatabase(accountDao -> accountDao.upsert(account));
        });
    }
}
