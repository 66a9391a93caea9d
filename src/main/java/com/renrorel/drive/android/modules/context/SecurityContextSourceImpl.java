/*
 * Keeps a tree of ContextImpl nodes for each account and publishes it reactively. The constructor
 * subscribes to three model streams on the io scheduler: the current account, assignment changes
 * and driver lists. These feed setAccount, setAssignment and setCurrentUsers, which are
 * synchronized so they run one at a time. Account, vehicle and user nodes come from bounded LRU
 * caches that build missing nodes on lookup, so one vehicle or user node is shared across accounts
 * until it is evicted. Account nodes get user, primaryVehicle, vehicle and trailer children, and
 * setAccount also pushes the account's context stream, its ADT and the ADTs of all accounts.
 */
package com.renrorel.drive.android.modules.context;

import android.app.Application;
import android.util.LruCache;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.context.Context;
import com.renrorel.drive.modules.context.ContextImpl;
import com.renrorel.drive.modules.context.ContextSet;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.assignment.AssignmentState;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserState;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityContextSourceImpl implements SecurityContextSource {

    private static final Logger log = LoggerFactory.getLogger( SecurityContextSourceImpl.class );

    /**
     * sizeOf is not overridden, so these limits count entries: at most 3 account trees, 30 vehicle
     * nodes and 30 user nodes stay cached. An evicted key gets a fresh node from create on its
     * next lookup.
     */
    private static final int CACHE_SIZE_ACCOUNT = 3;
    private static final int CACHE_SIZE_VEHICLE = 30;
    private static final int CACHE_SIZE_USER = 30;


    /**
     * Shared node published when there is no current account. It has no id and no account model,
     * and setAccount and setCurrentUsers only call sendUpdate on it.
     */
    private static final ContextImpl NULL_CONTEXT = new ContextImpl( null, null );

    /**
     * Emits one stream per account switch. Being a BehaviorSubject, it replays the latest stream
     * to late subscribers, and getObservable flattens it.
     */
    private final BehaviorSubject<Observable<ContextSet>> observable = BehaviorSubject.create();
    private final BehaviorSubject<ADT> currentAccountObservable = BehaviorSubject.create();
    private final BehaviorSubject<Set<ADT>> accountsObservable = BehaviorSubject.create();

    private final Application application;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;
    private final DriverModel driverModel;

    private final SchedulerProvider scheduler;
    private final CompositeDisposable subscriptions;

    public SecurityContextSourceImpl(Application application, AccountModel accountModel,
                                     AssignmentModel assignmentModel, DriverModel driverModel,
                                     SchedulerProvider scheduler) {
        this.application = application;
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
        this.driverModel = driverModel;
        this.scheduler = scheduler;

        // Each handler observes on the io scheduler, so tree updates run off the calling thread.
        // Errors in any stream are only logged.
        this.subscriptions = new CompositeDisposable(
                accountModel.observeCurrentAccount()
                        .subscribeOn( scheduler.io() )
                        .observeOn( scheduler.io() )
                        .subscribe( this::setAccount, this::onError ),
                assignmentModel.observeAssignmentChange()
                        .subscribeOn( scheduler.io() )
                        .observeOn( scheduler.io() )
                        .subscribe( this::setAssignment, this::onError ),
                driverModel.observeDrivers()
                        .subscribeOn( scheduler.io() )
                        .observeOn( scheduler.io() )
                        .subscribe( this::setCurrentUsers, this::onError )
        );
    }

    private void onError(Throwable t) {
        log.error( "", t );
    }

    @Override
    public Observable<ContextSet> getObservable() {
        // Always follow the context set of the latest account
        return Observable.switchOnNext( observable );
    }

    @Override
    public Observable<ADT> getCurrentAccountObservable() {
        return currentAccountObservable;
    }

    @Override
    public Observable<Set<ADT>> getAccountsObservable() {
        return accountsObservable;
    }

    /**
     * The account cache.
     */
    private final LruCache<Core360Account, ContextImpl> accountContextCache = new LruCache<Core360Account, ContextImpl>( CACHE_SIZE_ACCOUNT ) {
        @Override
        protected ContextImpl create(Core360Account account) {
            // Builds the whole tree for an account that is not yet cached: its own currentAccount
            // child, a user list from its driver IDs, and vehicle children from its assignment,
            // with the first driver linked as the vehicle's driver.
            String id = account == null ? null : account.getId();
            ContextImpl result = new ContextImpl( id, accountModel );
            // The current account is always a context of itself
            result.setContext( "currentAccount", new ContextImpl( id, accountModel ) );

            List<String> driverIds = driverModel.getDriverIds( account );
            setCurrentUsers( result, driverIds );

            Assignment assignment = assignmentModel.getAssignment( account );
            setAssignment( result, assignment, driverIds );

            return result;
        }
    };

    /**
     * The vehicle cache.
     */
    private final LruCache<String, ContextImpl> vehicleContextCache = new LruCache<String, ContextImpl>( CACHE_SIZE_VEHICLE ) {
        @Override
        protected ContextImpl create(String id) {
            return new ContextImpl( id, accountModel );
        }
    };

    /**
     * The user cache.
     */
    private final LruCache<String, ContextImpl> userContextCache = new LruCache<String, ContextImpl>( CACHE_SIZE_USER ) {
        @Override
        protected ContextImpl create(String id) {
            return new ContextImpl( id, accountModel );
        }
    };

    private synchronized void setAccount(Core360Account account) {
        // Without an account, the shared NULL_CONTEXT is published instead. LruCache rejects null
        // keys, so the null check must come before the lookup.
        ContextImpl context = NULL_CONTEXT;
        if (account != null ) {
            context = accountContextCache.get( account );
        }
        context.sendUpdate();

        // Pushing a new stream makes getObservable switch away from the previous account's
        // contexts.
        observable.onNext( context.getContexts() );

        // Subscribers see an empty ADT rather than null when no account is current.
        currentAccountObservable.onNext( account == null ? new ADT() : account.getADT() );
        // Publishes every account's ADT in a HashSet, so ADTs that are equal by equals appear only
        // once.
        accountModel.getAccounts().toList()
                .subscribe(
                        (accounts) -> accountsObservable.onNext( new HashSet<>( CollectionHelper.map( accounts, Core360Account::getADT ) ) ),
                        this::onError
                );
    }

    /**
     * Sets the assignment IDs on the root context.
     *
     * @param root The root
     * @param a The assignment
     * @param drivers The driver IDs of the current account
     */
    protected void setAssignment(ContextImpl root, Assignment a, List<String> drivers) {
        // Example: primary vehicle V1, trailers [T1, T2] and drivers [D1, D2] give vehicle = [V1,
        // T1, T2], trailer = [T1, T2], and V1's driver child D1, while D2 is not linked to the
        // vehicle. Without a primary vehicle, all three keys are set with no contexts even if
        // trailers are listed.
        if (a.primaryVehicleId != null ) {
            ContextImpl vehicleRoot = vehicleContextCache.get( a.primaryVehicleId );
            if (drivers != null && drivers.size() > 0) {
                 // Only the first driver is set on the vehicle
                ContextImpl userRoot = userContextCache.get( drivers.get( 0 ) );
                vehicleRoot.setContext( "driver", userRoot );
            } else {
                vehicleRoot.setContext( "driver" );
            }
            // Only the vehicle node is updated here. Each caller updates the root after this
            // returns.
            vehicleRoot.sendUpdate();

            root.setContext( "primaryVehicle", vehicleRoot );

            // Capacity covers the trailers plus the primary vehicle, which is always first in the
            // list.
            List<Context> vehicles = new ArrayList<>( a.trailerIds.length + 1 );
            vehicles.add( vehicleRoot );

            List<Context> trailers = new ArrayList<>( a.trailerIds.length );
            for (String trailerId : a.trailerIds) {
                ContextImpl trailerRoot = vehicleContextCache.get( trailerId );
                vehicles.add( trailerRoot );
                trailers.add( trailerRoot );
            }

            root.setContext( "vehicle", vehicles );
            root.setContext( "trailer", trailers );
        } else {
            root.setContext( "primaryVehicle" );
            root.setContext( "vehicle" );
            root.setContext( "trailer" );
        }
    }

    /**
     * Sets the assignment IDs on the root context.
     *
     * @param assignment The new assignment state
     */
    public synchronized void setAssignment(AssignmentState assignment) {
        // If the account tree is missing, the cache builds it. Its vehicle children are then
        // rebuilt from the new assignment using the account's current driver IDs.
        ContextImpl result = accountContextCache.get( assignment.account );
        List<String> users = driverModel.getDriverIds( assignment.account );
        setAssignment( result, assignment.assignment, users );
        result.sendUpdate();
    }

    /**
     * Sets the current user IDs on the root context.
     *
     * @param root The root
     * @param userIds The user's IDs
     */
    protected void setCurrentUsers(ContextImpl root, List<String> userIds) {
        // A null list sets the user key with no contexts, while an empty list sets it to an empty
        // list.
        if (userIds != null ) {
            List<Context> users = new ArrayList<>( userIds.size() );
            for (String id : userIds) {
                users.add( userContextCache.get( id ) );
            }
            root.setContext( "user", users );
        } else {
            root.setContext( "user" );
        }
    }

    /**
     * Sets the current user IDs on the root context.
     *
     * @param userState The new user state
     */
    public synchronized void setCurrentUsers(UserState userState) {
        // With no account, only the shared empty node is refreshed and no tree is built.
        if (userState.account == null) {
            NULL_CONTEXT.sendUpdate();
            return;
        }

        ContextImpl result = this.accountContextCache.get( userState.account );
        setCurrentUsers( result, userState.userIds );
        // The assignment is reapplied with the new IDs because the primary vehicle's driver is
        // taken from the first user.
        Assignment assignment = assignmentModel.getAssignment( userState.account );
        setAssignment( result, assignment, userState.userIds );
        result.sendUpdate();
    }
}
