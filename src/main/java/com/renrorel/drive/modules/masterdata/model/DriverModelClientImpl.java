/*
 * Tracks which drivers are signed in on the device for the current account and exposes that as
 * reactive streams. initialize pushes a UserState (account plus ordered driver ids from the
 * associatedUser table) into a BehaviorSubject, once at start and again on each
 * CURRENT_USERS_CHANGED broadcast. observeDriversData turns each state into a UserDataState by
 * loading the user records, copying local sign-in times and restoring the id order. Cached,
 * replayed streams for the primary driver, the ELD flags and the sign-in/sign-out differences are
 * built on top of it. Nothing reaches subscribers until initialize has run.
 */
package com.renrorel.drive.modules.masterdata.model;

import android.app.Application;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.RxBroadcastReceiver;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.account.security.SecurityDatabase;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.CursorHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModelClient;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.user.DriverModelPlugin;
import com.norlebex.drive.modules.user.UserDataState;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.user.UserState;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverModelClientImpl implements DriverModelClient {
    private static final Logger log = LoggerFactory.getLogger(com.renrorel.drive.modules.masterdata.model.DriverModelClientImpl.class);
    @NonNull
    protected final Application context;
    protected final UserModel userModel;
    protected final SchedulerProvider scheduler;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Replays the latest UserState to each new subscriber; it starts with no value, so every
     * stream derived from it stays silent until initialize pushes the first state.
     */
    protected final Subject<UserState> currentUsersSubject = BehaviorSubject.create();
    protected final AccountModelClient accountModel;
    /**
     * Reverse-ordered TreeMap, so iteration visits the highest integer key first.
     */
    protected final Map<Integer, DriverModelPlugin> userModelPlugins = new TreeMap<>(Collections.reverseOrder());

    public DriverModelClientImpl(@NonNull Application context, AccountModelClient accountModel, UserModel userModel, SchedulerProvider scheduler) {
        this.context = context;
        this.accountModel = accountModel;
        this.userModel = userModel;
        this.scheduler = scheduler;
    }

    @Override
    public void dispose() {
    }




    @Override
    public void initialize() {
        // Seeds the subject with the state as it is now; without this, nothing would emit until
        // the first broadcast arrived.
        disposables.add(getUserState()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .subscribe(currentUsersSubject::onNext, e -> RxHelper.logDisposableFatal(log, "feed drivers", e)));

        final IntentFilter filter = new IntentFilter("com.renrorel.drive.CURRENT_USERS_CHANGED");

        // Each broadcast re-reads the state; distinctUntilChanged drops a state equal to the
        // previous broadcast's, using UserState equality.
        Observable<UserState> observable = RxBroadcastReceiver.create(context, filter)
                .flatMapSingle((i) -> getUserState())
                .distinctUntilChanged();
        disposables.add(observable.subscribe(currentUsersSubject::onNext, (Consumer<Throwable>) e -> RxHelper.logDisposableFatal(log, "RxBroadcastReceiver userState ", e)));
    }

    private Single<UserState> getUserState() {
        // With no current account this emits UserState(null, []) rather than completing empty,
        // so the Single always yields a value.
        return this.accountModel.mayCurrentAccount()
                .map(account -> new UserState(account, getDriverIds(account)))
                .toSingle(new UserState(null, new ArrayList<>(0)));
    }

    private void onError(Throwable e) {
        log.error("", e);
    }

    @Override
    @WorkerThread
    public List<String> getDriverIds(Core360Account account) {
        // A null account returns an empty list without opening the database, which is also what
        // getUserState relies on for its fallback.
        if (account == null)
            return new ArrayList<>(0);
        SecurityDatabase db = (SecurityDatabase) SecurityDatabase.getFactory().create(context, null);
        // Reads the userId column for the account, with the highest whenPrimary first and ties
        // broken by the oldest whenCreated. Example: A(whenPrimary 5, whenCreated 1) and
        // B(whenPrimary 9, whenCreated 2) give [B, A]. This order is later imposed on the loaded
        // users.
        String[] driverIds = CursorHelper.getSingleStringArray(db.query("associatedUser", Sql.equals("accountId", account.getId()),
                new String[]{"userId"}, "whenPrimary DESC, whenCreated ASC"));
        return ArrayHelper.arrayToList(driverIds);
    }

    @Override
    public List<CurrentUser> getDrivers() {
        // Lists all locally signed-in users with no account filter; getDriversData and
        // observeDriversData depend on this.
        return UserModelHelper.listCurrentUsers(context);
    }


    @Override
    public List<CurrentUser> getDrivers(Core360Account account) {
        // The String cast selects the private overload rather than the Long one; a null string
        // adds no exclusion.
        return getDrivers(account, (String) null);
    }

    @Override
    public Observable<Boolean> observeSignedIn(Core360User user) {
        // Emits only when membership flips, based on Core360User equality against the loaded
        // driver list.
        return observeDriversData()
                .map(userState -> userState.getDrivers().contains(user))
                .distinctUntilChanged();
    }


    private List<CurrentUser> getDrivers(Core360Account account, String accountIdToRemove) {
        log.trace("getDrivers for: {}", account);
        // Both conditions test accountId, so passing the account's own id as accountIdToRemove
        // yields an empty list.
        final Query.And condition = Sql.and(Sql.equals("accountId", account.getId()));
        if (accountIdToRemove != null) {
            condition.add(Sql.notEquals("accountId", accountIdToRemove));
        }
        return UserModelHelper.listCurrentUsers(context, condition);
    }

    @Override
    public List<CurrentUser> getDrivers(Core360Account account, Long synced) {
        final Query.And condition = Sql.and(Sql.equals("accountId", account.getId()),
                Sql.equals("synced", synced));
        return UserModelHelper.listCurrentUsers(context, condition);
    }

    @Override
    public CurrentUser getBestPrimaryDriver(Core360Account account, List<CurrentUser> users) {
        // The account is ignored and the first entry is taken; an empty list throws
        // IndexOutOfBoundsException.
        return users.get(0);
    }

    @Override
    public Observable<UserState> observeDrivers() {
        // Each subscriber gets states on the io scheduler, with consecutive equal states
        // suppressed.
        return currentUsersSubject.observeOn(scheduler.io())
                .distinctUntilChanged();
    }

    @Override
    @WorkerThread
    public Observable<Core360User> getDriversData() {
        // Completes empty when there is no current account.
        return accountModel.mayCurrentAccount().flatMapObservable(this::getDriversData);
    }

    @Override
    public Maybe<Core360User> mayDriverInCharge() {
        // The first user loaded in local-list order, or empty if none loads.
        return getDriversData().firstElement();
    }


    @Override
    @WorkerThread
    public Observable<Core360User> getDriversData(final Core360Account account) {
        // defer reads the local list at subscription time rather than at call time. concatMap with
        // prefetch 1 loads users one after another in list order; a user whose getUser is empty is
        // just skipped.
        return Observable.defer(() -> Observable.fromIterable(getDrivers()))
                .subscribeOn(scheduler.io())                        //get the user signed in locally
                .concatMap(user -> userModel.getUser(account, user.id).toObservable(), 1);
    }


    @Override
    public Observable<Set<Core360User>> observeSignedInDrivers() {
        // Uses the recent and old states: drivers in recent but not old. Example: old {A, B},
        // recent {B, C} gives {C}.
        return RxHelper.withHistory(observeDriversData().distinctUntilChanged())
                .map(withHistory -> CollectionHelper.without(withHistory.recent.getDrivers(), withHistory.old.getDrivers()));
    }

    @Override
    public Observable<Set<Core360User>> observeSignedOutDrivers() {
        // The reverse difference: with old {A, B} and recent {B, C} this gives {A}.
        return RxHelper.withHistory(observeDriversData().distinctUntilChanged())
                .map(withHistory -> CollectionHelper.without(withHistory.old.getDrivers(), withHistory.recent.getDrivers()));
    }

    @Override
    public Observable<Set<Core360User>> observeDriversChanged() {
        // There is no distinct step, so every emission yields the full current driver set, even
        // when it is unchanged.
        return RxHelper.withHistory(observeDriversData())
                .map(withHistory -> new HashSet<>(withHistory.recent.getDrivers()));
    }

    /**
     * Lazily built shared stream; the error handler sets it back to null so the next call builds a
     * fresh one.
     */
    protected Observable<UserDataState> observeDriversDataChange;

    @Override
    @WorkerThread
    public Observable<UserDataState> observeDriversData() {
        // The second check inside the lock stops two callers that both saw null from building two
        // separate streams.
        if (this.observeDriversDataChange == null) {
            synchronized (this) {
                if (this.observeDriversDataChange != null) {
                    return this.observeDriversDataChange;
                }
                this.observeDriversDataChange =
                        observeDrivers()
                                .doOnNext(userState -> {
                                    if (Fabric.isInitialized()) {
                                        // Attaches the current id list to crash reports, but only
                                        // once Fabric has been initialized.
                                        Crashlytics.setString("userIds", userState.userIds.toString());
                                    }
                                })
                                .flatMap(userState -> userModel.getUsers(userState.account, userState.userIds)
                                        .map(user -> {
                                            // For each loaded user, the local signed-in list is
                                            // re-read and searched by id; a match supplies
                                            // whenSignedIn, and otherwise the user passes through
                                            // unchanged.
                                            CurrentUser found = CollectionHelper.findItemByPredicate(getDrivers(), u -> user.getUserId().equals(u.getId()));
                                            if (found == null) {
                                                return user;
                                            } else {
                                                user.setWhenSignedIn(found.whenSignedIn);
                                                return user;
                                            }
                                        })
                                        .toList()
                                        .map(users -> CollectionHelper.orderByList(users, userState.userIds, (user, userId) -> user.getUserId().equals(userId)))
                                        .toObservable(), UserDataState::new)
                                .doOnError(e -> observeDriversDataChange = null)
                                .replay(1)
                                .autoConnect()
                                .observeOn(scheduler.io());
            }
        }
        return this.observeDriversDataChange;
    }

    @Override
    @WorkerThread
    public Maybe<Core360User> mayPrimaryDriver() {
        return observeDriversData().firstElement()
                .flatMap(userDataState -> {
                    // A state without a primary driver maps to an empty Maybe, so callers see
                    // emptiness rather than null.
                    if (userDataState.getPrimaryDriver() == null)
                        return Maybe.empty();
                    else
                        return Maybe.just(userDataState.getPrimaryDriver());
                });
    }

    @Override
    @WorkerThread
    public Single<Boolean> isPrimaryDriver(Core360User driver) {
        // False when there is no primary driver; otherwise the result comes from Core360User
        // equality.
        return mayPrimaryDriver().map(driver::equals).toSingle(false);
    }

    @Override
    @WorkerThread
    public Single<Boolean> isDriver(Core360User user) {
        // Checks the raw id list of the latest state, so no user records need to be loaded.
        return observeDrivers().firstOrError().map(userState -> userState.userIds.contains(user.getUserId()));
    }

    @Override
    @WorkerThread
    public Single<Boolean> isEldEnabled() {
        // False when there is no primary driver.
        return mayPrimaryDriver().map(Core360User::isEldEnabled).toSingle(false);
    }

    protected Observable<Boolean> observeEldEnabled;

    @Override
    @WorkerThread
    public Observable<Boolean> observeEldEnabled() {
        if (observeEldEnabled == null) {
            synchronized (this) {
                if (observeEldEnabled != null) {
                    return observeEldEnabled;
                }
                // Switches to the ui scheduler before mapping, so values reach subscribers on that
                // scheduler; caching and reset work as in observeDriversData.
                observeEldEnabled = observeDriversData()
                        .observeOn(scheduler.ui())
                        .map(userState -> {
                            Core360User user = userState.getPrimaryDriver();
                            return user != null && user.isEldEnabled();
                        })
                        .distinctUntilChanged()
                        .doOnError(e -> observeEldEnabled = null)
                        .replay(1)
                        .autoConnect();
            }
        }
        return observeEldEnabled;
    }

    protected Observable<Boolean> observeEldExempt;

    @Override
    @WorkerThread
    public Observable<Boolean> observeEldExempt() {
        if (observeEldExempt == null) {
            // Same cached pattern as observeEldEnabled, but with no lock and no scheduler switch;
            // a missing primary driver counts as false.
            observeEldExempt = observeDriversData()
                    .map(userState -> {
                        Core360User user = userState.getPrimaryDriver();
                        return user != null && user.isEldExempt();
                    })
                    .doOnError(e -> observeEldExempt = null)
                    .distinctUntilChanged()
                    .replay(1)
                    .autoConnect();
        }
        return observeEldExempt;
    }

    @Override
    public Maybe<Core360User> mayUserCurrentAccount(String userId) {
        // Empty when there is no current account or when the user lookup for that account is
        // empty.
        return accountModel.mayCurrentAccount()
                .flatMap(account -> userModel.getUser(account, userId));
    }
}
