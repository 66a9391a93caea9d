/*
 * Supplies account lookups to the app, backed by the app database and by a cached "current
 * account". loadCurrentAccount picks the stored account with the latest whenCurrent and pushes it
 * into currentAccountSubject. Most lookups first check that subject and only then query the
 * database. initialize must run first: it loads the account synchronously and reloads it whenever
 * a current-account-changed broadcast arrives. Each *Legacy method blocks on its reactive
 * counterpart and turns errors into null, false or an empty list.
 */
package com.renrorel.drive.modules.masterdata.model;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.lib.helper.RxBroadcastReceiver;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.account.Device;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModelClient;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.j256.ormlite.stmt.QueryBuilder;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class AccountModelClientImpl implements AccountModelClient {
    private final Logger log = LoggerFactory.getLogger(AccountModelClientImpl.class);

    /**
     * Holds the broadcast subscription; initialize clears it before subscribing again.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Replays the most recently loaded current account. Only loadCurrentAccount feeds it, and its
     * hasValue state decides whether lookups can skip the database.
     */
    protected final BehaviorSubject<Core360Account> currentAccountSubject = BehaviorSubject.create();
    protected final BehaviorSubject<Core360Account> allAccountsChanged = BehaviorSubject.create();

    protected final Application context;
    protected final DatabaseFactory databaseFactory;
    protected final SchedulerProvider scheduler;

    public AccountModelClientImpl(Application context, DatabaseFactory databaseFactory, SchedulerProvider scheduler) {
        this.context = context;
        this.databaseFactory = databaseFactory;
        this.scheduler = scheduler;
    }

    protected void onError(Throwable e) {
        log.error("", e);
    }


    @Override
    public void dispose() {

    }

    @Override
    public void initialize() {
        // Clearing first stops a second initialize from stacking another broadcast receiver on top
        // of the first.
        disposables.clear();
        // Blocks the calling thread until the first load finishes, so the cache holds the current
        // account (if one is stored) before any lookup runs.
        loadCurrentAccount().blockingGet();

        // Reload the current account whenever it is changed elsewhere
        IntentFilter currentAccountChangedIntentFilter = new IntentFilter("com.renrorel.drive.CURRENT_ACCOUNT_CHANGED");
        // throttleFirst reloads on the first broadcast in each five-second window and drops the
        // others in that window. The empty onNext is enough because loadCurrentAccount updates the
        // subject itself.
        disposables.add(RxBroadcastReceiver.create(this.context, currentAccountChangedIntentFilter)
                .observeOn(scheduler.io())
                .throttleFirst(5, TimeUnit.SECONDS)
                .flatMapMaybe(intent -> loadCurrentAccount())
                .subscribe(account -> {
                }, e -> RxHelper.logDisposableFatal(this.log, "RxBroadcastReceiver account ", e))
        );
    }

    @Override
    public Core360Account getCurrentAccountLegacy() {
        // Blocks the caller; an empty result or an error both come back as null.
        return mayCurrentAccount()
                .onErrorComplete(e -> {
                    log.error("getCurrentAccountLegacy ", e);
                    return true;
                })
                .blockingGet();
    }

    @Override
    public Maybe<Core360Account> getAccount(String accountId) {
        // Any ID that is null or not exactly 36 characters long yields empty without a database
        // query.
        if (accountId == null) {
            return Maybe.empty();
        } else if (accountId.length() != 36) {
            log.trace("Legacy code issue, try to retrieve an account named '{}'", accountId);
            return Maybe.empty();
        }

        if (currentAccountSubject.hasValue()) {
            final Core360Account currentAccount = currentAccountSubject.getValue();
            if (accountId.equals(currentAccount.getId())) {
                return Maybe.just(currentAccount);
            } else {
                // The map only widens Core360AccountData to Core360Account.
                return databaseFactory.usingMaybeAppDatabase(database -> database.findById(accountId, Core360AccountData.class))
                        .map(account -> account);
            }
        }

        // With nothing cached, this loads the current account and retries. The retry finds the
        // subject filled, and an empty load skips it, so the recursion stops at one level.
        return loadCurrentAccount().flatMap(account -> getAccount(accountId));
    }

    @Override
    public Maybe<Core360Account> getAccountByOrigin(String accountId, OriginSourceConstants.ORIGIN_TYPE originSource) {
        // CORE360 IDs are the account's own IDs. Other sources are matched through getIdBySource,
        // first against the cached account and then by scanning every stored account, taking the
        // first match.
        if (originSource.equals(OriginSourceConstants.ORIGIN_TYPE.CORE360)) {
            return getAccount(accountId);
        } else {
            if (currentAccountSubject.hasValue()) {
                final Core360Account currentAccount = currentAccountSubject.getValue();
                if (currentAccount.getIdBySource(originSource) != null && currentAccount.getIdBySource(originSource).equals(accountId)) {
                    return Maybe.just(currentAccount);
                }
            }

            return databaseFactory.usingMaybeAppDatabase(database -> database.findAll(Core360AccountData.class)
                    .filter(account -> account.getIdBySource(originSource) != null && account.getIdBySource(originSource).equals(accountId))
                    .<Core360Account>map(account -> account)
                    .firstElement());
        }
    }

    @Override
    public Core360Account getAccountLegacy(String accountId) {
        // Guards the blocking path; getAccount would also give empty for null.
        if (accountId == null) {
            return null;
        }
        return getAccount(accountId)
                .onErrorComplete(e -> {
                    log.error("getAccountLegacy ", e);
                    return true;
                })
                .blockingGet();
    }

    @Override
    public Observable<Core360Account> getAccounts() {
        // Emits at most one account, the current one, and never all stored accounts.
        return mayCurrentAccount().toObservable();

    }

    @Override
    public Observable<Core360Account> observeAccountChange() {
        return allAccountsChanged.observeOn(scheduler.io());
    }


    @Override
    public List<Core360Account> getAccountsLegacy() {
        // Yields a list of zero or one account, or an empty list on error.
        return getAccounts()
                .toList()
                .onErrorReturn(e -> {
                    log.error("getAccountsLegacy ", e);
                    return new ArrayList<>();
                }).blockingGet();
    }

    @Override
    public Observable<Core360Account> observeCurrentAccount() {
        // A new subscriber receives the cached account at once, because a BehaviorSubject replays
        // its latest value.
        return currentAccountSubject.observeOn(scheduler.io());
    }

    @Override
    public Maybe<Core360Account> mayCurrentAccount() {
        // firstElement on a filled BehaviorSubject completes with the cached value straight away.
        if (currentAccountSubject.hasValue()) {
            return currentAccountSubject.firstElement();
        }
        return loadCurrentAccount();
    }

    protected Maybe<Core360Account> loadCurrentAccount() {
        return databaseFactory.usingMaybeAppDatabase(database -> {
            final OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;
            final QueryBuilder<Core360AccountData, Object> queryBuilder = ormLiteDatabase.getQueryBuilder(Core360AccountData.class);
            // Sorts descending, so queryForFirst returns the row with the newest whenCurrent.
            queryBuilder.orderBy("whenCurrent", false);
            return ormLiteDatabase.queryForFirst(queryBuilder);
        })
                .map(account -> {
                    // Caching the account here means every successful load refreshes the subject
                    // for observers and fast paths.
                    currentAccountSubject.onNext(account);
                    return account;
                });
    }

    @Override
    public Core360Account getAccountLegacy(Intent intent) {
        // getExtras may be null; the Bundle overload returns null in that case.
        return getAccountLegacy(intent.getExtras());
    }

    @Override
    public Core360Account getAccountLegacy(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Reads the ID from the "accountId" extra; a missing key gives null and so a null result.
        final String accountId = bundle.getString("accountId");
        return getAccountLegacy(accountId);
    }

    @Override
    public Core360Account getAccountByIbrightIdLegacy(String ibrightAgreementId) {
        // Returns the cached account when its ibright ID equals the argument.
        if (currentAccountSubject.hasValue()) {
            final Core360Account currentAccount = currentAccountSubject.getValue();
            final String cachedIbrightId = currentAccount.getIdBySource(OriginSourceConstants.ORIGIN_TYPE.IBRIGHT);
            if (cachedIbrightId != null && cachedIbrightId.equals(ibrightAgreementId)) {
                return currentAccount;
            }
        }

        // Because getAccounts holds only the current account, this fallback checks just that
        // account, loading it first if nothing is cached. No match ends in null.
        return getAccounts()
                .filter(account -> {
                    final String accountIbrightId = account.getIdBySource(OriginSourceConstants.ORIGIN_TYPE.IBRIGHT);
                    return accountIbrightId != null && accountIbrightId.equals(ibrightAgreementId);
                })
                .singleElement()
                .onErrorComplete(e -> {
                    log.error("Get account with ibright id : " + ibrightAgreementId + " failed." + e);
                    return true;
                })
                .blockingGet();
    }

    @Override
    public Single<Boolean> hasAccount() {
        // A cached account proves that at least one exists, so the count query is skipped.
        if (currentAccountSubject.hasValue()) {
            return Single.just(true);
        } else {
            return databaseFactory.usingSingleAppDatabase(database -> database.count(Core360AccountData.class))
                    .map(count -> count > 0);
        }
    }

    @Override
    public boolean hasAccountLegacy() {
        return hasAccount()
                .onErrorReturn(e -> {
                    log.error("hasAccountLegacy ", e);
                    return false;
                })
                .blockingGet();
    }

    @Override
    public Single<Boolean> isCurrentAccount(Core360Account account) {
        if (account == null) {
            return Single.just(false);
        }
        // With no current account, the empty Maybe makes toSingle fail, and isCurrentAccountLegacy
        // turns that into false.
        return mayCurrentAccount()
                .map(currentAccount -> account.equals(currentAccount))
                .toSingle();
    }


    @Override
    public boolean isCurrentAccountLegacy(Core360Account account) {
        return isCurrentAccount(account)
                .onErrorReturn(e -> {
                    log.error("isCurrentAccountLegacy ", e);
                    return false;
                })
                .blockingGet();
    }

    @Override
    public String getDeviceSerial() {
        return Device.getSerial(context);
    }

}
