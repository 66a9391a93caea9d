/*
 * Wires the ELD feature together: it passes event submissions to EldEventBuilderModel and, from
 * initialize(), turns changes in drivers, vehicle assignment, sync status, device monitors and
 * broadcasts into saved ELD events and cards. Subscriptions made by initialize() live in
 * `disposables` until dispose(). Everything started when the ELD-enabled flag turns true goes into
 * `eldDisposables`, whose non-empty size marks the features as running. When the flag stays false
 * for five seconds, cancelEldFeatures clears those subscriptions and disposes the sub-models.
 * Status questions go to an EldStatusHelper built in the constructor, and a pending sign-in
 * workflow is held between startEldUserSignIn and returnToUserLoginWorkflow.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.app.PendingIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.renrorel.drive.R;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.DualCompositeDisposable;
import com.renrorel.drive.lib.helper.LastChanceDisposable;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldAnnotation;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.PreviousEldStatus;
import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldMalData;
import com.renrorel.drive.modules.eld.data.monitor.EldMalDataDriver;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleHosEventMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleViolationMonitorModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.account.security.workflow.EldUserSignInWorkFlow;
import com.norlebex.drive.account.security.workflow.WorkflowHelper;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.eld.EldEventLegacy;
import com.norlebex.drive.modules.eld.StatusDefinitionLegacy;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldModelImpl implements EldModel {

    private static final Logger log = LoggerFactory.getLogger(EldModelImpl.class);

    /**
     * Card namespace for cards raised by this class and by eldModelHelper (exempt card, sign-in
     * sync failure card), so cancelEldFeatures can drop them all with one removeAllCards call.
     */
    public static final String PACKAGE_NAME = EldModelImpl.class.getName();
    /**
     * Separate card namespace for malfunction and data-diagnostic cards, so they can be removed
     * apart from the cards under PACKAGE_NAME.
     */
    public static final String PACKAGE_MALFUNC_NAME = "EldMalfunctions";

    /**
     * Card ids come from String.hashCode of fixed literals, which the Java spec defines, so the
     * same id comes back on every run and a card can be found again with isInDisplay/removeCard.
     */
    private static final int CARD_ELD_EVENT_SYNC_LOGIN_FAILED_ID = "eld_card_event_sync_login_failed".hashCode();
    private static final int CARD_ELD_EXEMPT_ID = "eld_card_exempt".hashCode();
    /**
     * Public so that code outside this class can address the same invalid-ruleset card under
     * PACKAGE_NAME.
     */
    public static final int CARD_ELD_INVALID_RULESET_ID = "eld_card_invalid_ruleset".hashCode();

    /**
     * Static, so one flag serves every instance in the process. It is set only when an
     * applicationStart event is actually emitted, so a failed save leaves it false and the next
     * initializeEldFeatures tries again.
     */
    private static boolean appRestartSent;

    private final Application context;
    private EventBroadcast eventBroadcast;
    private final AccountModel accountModel;
    private final UserModel userModel;
    private final ResourceResolverModel resResolver;
    //general layer models
    private final DriverLogContextModel eldContextModel;
    private final EldDriverModel eldDriverModel;
    private final EldModelHelper eldModelHelper;
    private final EldDataAccess eldDataAccess;
    private final EldContextDataAccess eldCtxDataAccess;
    private final EldStatusHelper eldStatusHelper;

    private final EldDataTransferModel eldDataTransferModel;
    private final EldCertificationModel eldCertificationModel;
    //feature models

    private final EldDataChangeModel eldDataChangeModel;
    private final EldRuleMonitorModel ruleMonitorModel;
    private final DriverModel driverModel;
    private final AssignmentModel assignmentModel;
    private final SyncModuleClient syncModuleClient;

    private final ShipmentModel shipmentModel;
    private final TelematicModel telematicModel;
    private final EldMonitorModel eldMonitorModel;
    private final EldProposalModel eldProposalModel;
    private final EldUnidentifiedEventModel eldUnidentifiedModel;
    private final EldRuleViolationMonitorModel eldRuleViolationMonitorModel;
    private final EldRuleHosEventMonitorModel eldRuleHosEventMonitorModel;
    private final ScreenModel screenModel;
    private final VehicleModel vehicleModel;

    /**
     * Subscription to ELD-event sync status while a driver signs in; startEldUserSignIn replaces
     * it and cancelEldFeatures disposes it.
     */
    private Disposable loginEldSyncDisposable;
    /**
     * Non-null only between startEldUserSignIn and returnToUserLoginWorkflow;
     * submitEldEventWorkflow does nothing while it is null.
     */
    private EldUserSignInWorkFlow workflow;

    /**
     * Intent used to hand the result back to the sign-in workflow; returnToUserLoginWorkflow reads
     * it and leaves it set.
     */
    private PendingIntent workflowIntent;
    private final EldTelematicModel eldTelematic;
    private final EldEventBuilderModel eldEventBuilder;
    private final CardModel cardModel;
    private final SchedulerProvider scheduler;

    /**
     * Holds every subscription started by initializeEldFeatures, including the one-minute
     * after-midnight timers; its size doubles as the features-running flag and cancelEldFeatures
     * clears it.
     */
    private final DualCompositeDisposable eldDisposables = new DualCompositeDisposable();
    /**
     * Subscriptions made in initialize(); they outlive feature on/off toggles and are cleared only
     * in dispose().
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Non-null while the signed-out-driver logout subscription exists; configureLogoutObservables
     * uses null as "not started".
     */
    private Disposable logoutEventDisposable;
    /**
     * Seeded with false by configureLogoutObservables and set to true once the logout subscription
     * terminates, whether by success or error.
     */
    private final BehaviorSubject<Boolean> logOutEventActionCompletedSubject = BehaviorSubject.create();
    /**
     * Mirror of the distinct ELD-enabled values, kept as a BehaviorSubject so combineLatest in
     * configureLogoutObservables always sees the latest one.
     */
    private final BehaviorSubject<Boolean> eldEnabledSubject = BehaviorSubject.create();
    private long TIME_RULESET_CHANGES_CHECK_MS = 5000;

    /**
     * Stores collaborators only; no subscription starts until initialize(). Two
     * ResourceResolverModel arguments arrive: helperResolverModel goes only to the EldModelHelper,
     * while _helperResourceResolverModel becomes resResolver for the strings and colors used in
     * this class.
     */
    public EldModelImpl(@NonNull Application context,
                        UserModel userModel,
                        DriverModel driverModel,
                        AccountModel accountModel,
                        SyncModuleClient syncModuleClient,
                        AssignmentModel assignmentModel,
                        EldMonitorModel eldMonitorModel,
                        ResourceResolverModel helperResolverModel,
                        TelematicModel telematicModel,
                        DriverLogContextModel eldContextModel,
                        ScreenModel screenModel,
                        EldEventBuilderModel eldEventBuilder,
                        EldTelematicModel eldTelematic,
                        EldDataAccess eldDataAccess,
                        EldContextDataAccess eldCtxDataAccess,
                        ShipmentModel shipmentModel,
                        ResourceResolverModel _helperResourceResolverModel,
                        CardModel cardModel,
                        EldUnidentifiedEventModel eldUnidentifiedModel,
                        EldDriverModel eldDriverModel,
                        SchedulerProvider scheduler,
                        EldCertificationModel eldCertificationModel,
                        EldProposalModel eldProposalModel,
                        EldDataTransferModel eldDataTransferModel,
                        EldDataChangeModel eldDataChangeModel,
                        EldRuleViolationMonitorModel eldRuleViolationMonitorModel,
                        EldRuleHosEventMonitorModel eldRuleHosEventMonitorModel,
                        EventBroadcast eventBroadcast,
                        VehicleModel vehicleModel,
                        EldRuleMonitorModel ruleMonitorModel) {

        this.userModel = userModel;
        this.driverModel = driverModel;

        this.accountModel = accountModel;
        this.syncModuleClient = syncModuleClient;

        this.eldMonitorModel = eldMonitorModel;
        this.context = context;
        this.assignmentModel = assignmentModel;
        this.telematicModel = telematicModel;
        this.eldContextModel = eldContextModel;
        this.screenModel = screenModel;
        this.eldEventBuilder = eldEventBuilder;
        this.eldTelematic = eldTelematic;
        this.eldCtxDataAccess = eldCtxDataAccess;
        this.shipmentModel = shipmentModel;
        this.eldUnidentifiedModel = eldUnidentifiedModel;
        this.eldDriverModel = eldDriverModel;
        this.eldProposalModel = eldProposalModel;
        this.ruleMonitorModel = ruleMonitorModel;
        this.eldDataTransferModel = eldDataTransferModel;
        this.eldRuleViolationMonitorModel = eldRuleViolationMonitorModel;
        this.eldRuleHosEventMonitorModel = eldRuleHosEventMonitorModel;
        this.vehicleModel = vehicleModel;

        // The status helper is built here from the injected data access, driver, account and
        // assignment models, so status lookups in this class and the ones delegated through it
        // share those instances.
        this.eldStatusHelper = new EldStatusHelper(eldDataAccess, driverModel, accountModel, assignmentModel, scheduler);
        this.eldDataAccess = eldDataAccess;
        this.cardModel = cardModel;
        this.resResolver = _helperResourceResolverModel;
        // Passing PACKAGE_NAME puts the helper's cards (such as the sign-in sync failure card) in
        // the same namespace that cancelEldFeatures clears.
        this.eldModelHelper = new EldModelHelper(
                PACKAGE_NAME,
                helperResolverModel,
                context,
                cardModel
        );
        this.scheduler = scheduler;
        this.eldCertificationModel = eldCertificationModel;
        this.eldDataChangeModel = eldDataChangeModel;
        this.eventBroadcast = eventBroadcast;
    }


    /**
     * Records the chosen status, annotation and primary flag on the pending sign-in workflow
     * object and then returns to that workflow with success; no event is saved here.
     */
    @Override
    public void submitEldEventWorkflow(@NonNull String eventType,
                              @NonNull EldRuleSet.StatusDefinition statusDef,
                              @Nullable String annotation,
                              boolean setAsPrimary){
        // Without a pending sign-in there is nothing to complete.
        if (workflow == null) {
            return ;
        }

        workflow.setStatus(statusDef);
        workflow.setAnnotation(annotation);
        workflow.setSetAsPrimary(setAsPrimary);

        // returnToUserLoginWorkflow also nulls `workflow`, so a second call before a new sign-in
        // returns at the guard above.
        returnToUserLoginWorkflow(true);

    }

    @NonNull
    @Override
    public Single<EldEventLegacy> submitEldEventForDriver(@NonNull String userId,
                                                          @NonNull String eventType,
                                                          @Nullable String origin) {
        // The builder's result is cast to EldEventLegacy; Single.cast fails with
        // ClassCastException if the saved event is not of that type.
        return eldEventBuilder
                .saveEldEventForDriver(userId, eventType, origin, null)
                .cast(EldEventLegacy.class);
    }

    @Override
    public Single<EldEvent> submitEldEventForDriver(Core360User user, String eventType, String origin, String annotation)
    {
        // Delegates with null for both trailing builder arguments.
        return eldEventBuilder.saveEldEventForDriver(user, eventType, origin, annotation, null, null);
    }

    @Override
    public Single<EldEvent> submitEldEventForDriver(Core360User user, String eventType, String origin, String annotation, String annotationText) {
        // The free-text annotation is wrapped in a single EldAnnotation stamped with the current
        // time and attributed to the driver's own user id.
        EldAnnotation eldAnnotation = new EldAnnotation(annotationText, new Date(), user.getUserId());

        ArrayList<EldAnnotation> eldAnnotations = new ArrayList<>();
        eldAnnotations.add(eldAnnotation);
        return eldEventBuilder.saveEldEventForDriver(user, eventType, origin, annotation, eldAnnotations,null);
    }

    @NonNull
    @Override
    public Single<EldEventLegacy> submitEldEventExcludingDriver(@NonNull String userId, @NonNull String eventType, @Nullable String origin) {
        // Only the first event of the builder's stream is used; firstOrError emits
        // NoSuchElementException if that stream completes empty.
        return eldEventBuilder
                .saveEldEventExcludingDriver(userId, eventType, origin)
                .cast(EldEventLegacy.class)
                .firstOrError();
    }

    @NonNull
    @Override
    public Observable<EldEventLegacy> submitEldEventForAllDrivers(@NonNull String eventType,
                                                                  @Nullable String origin) {
        // Each event the builder emits is cast to EldEventLegacy; the stream ends when the
        // builder's stream ends.
        return eldEventBuilder
                .saveEldEventForAllDrivers(eventType, origin)
                .cast(EldEventLegacy.class);
    }

    @Override
    public Single<EldEvent> submitEldEventForDriver(Core360User user,
                                                               String eventType,
                                                               EldRuleSet.StatusDefinition statusDef,
                                                               String origin,
                                                               String annotation,
                                                               Date atDate) {
        // Passes straight through, with null for the builder's last argument.
        return eldEventBuilder
                .submitEldEventForDriver(user, eventType, statusDef, origin,annotation, atDate, null);
    }

    @NonNull
    @Override
    public Single<EldEventLegacy> submitEldEventForDriver(@NonNull String userId,
                                                          @NonNull String eventType,
                                                          @NonNull StatusDefinitionLegacy statusDefinitionLegacy,
                                                          @Nullable String origin,
                                                          @Nullable String annotation,
                                                          @Nullable Date atDate) {
        // The legacy status definition is cast to EldRuleSet.StatusDefinition, so callers must
        // pass an object that is also of that type or a ClassCastException is thrown here.
        return eldEventBuilder
                .submitEldEventForDriver(userId, eventType, (EldRuleSet.StatusDefinition) statusDefinitionLegacy, origin, annotation, atDate)
                .cast(EldEventLegacy.class);
    }

    /**
     * Must run once before anything else: it initializes the context and data-transfer models,
     * starts the logout and empty-driver watchers, signs out incompatible drivers, and subscribes
     * twice to the ELD-enabled flag — once to start features immediately and once, debounced, to
     * stop them.
     */
    @Override
    public void initialize() {

        eldContextModel.initialize();
        eldDataTransferModel.initialize();
        // configureLogoutObservables seeds the completed flag with false before subscribing, so
        // combineLatest only waits for the first ELD-enabled value.
        disposables.add(configureLogoutObservables());
        disposables.add(changeActiveDriverWhenDriverEmpty());

        //sign out drivers whose eld settings do not match the first signed-in driver
        disposables.add(driverModel.getDriversData()
                .subscribeOn(scheduler.io())
                .toList()
                .filter(drivers -> drivers.size() > 0)
                .map(drivers -> {
                    // The first driver is the reference. Each later driver is marked for sign-out
                    // when the first or that driver is exempt, or when their enabled flags differ.
                    // Example: A enabled, B enabled, C disabled gives {C}; if A were exempt it
                    // would give {B, C}. The list is built only when the source completes, and
                    // empty lists are dropped by the filters around this map.
                    Core360User first = drivers.get(0);
                    Set<String> usersToDelete = new HashSet<>(1);

                    for (int i = 1; i < drivers.size(); i++) {
                        Core360User driver = drivers.get(i);
                        if ( first.isEldExempt() || driver.isEldExempt() || driver.isEldEnabled() != first.isEldEnabled()) {
                            usersToDelete.add(driver.getUserId());
                        }
                    }
                    return usersToDelete;
                })
                .filter(userMane -> userMane.size() > 0)
                .subscribe(usersToRemove -> {
                            log.warn("Driver signed-in are eld-incompatibles. We need to signed-out '{}'", usersToRemove);
                            // Sign-out goes through the driver model under the current account;
                            // errors only reach the log below.
                            driverModel.signOutDrivers(accountModel.getCurrentAccountLegacy(), usersToRemove);
                        },
                        e -> log.error("Driver eld sanitation", e)
                ));

        //configure feature on or off
        disposables.add(eldCtxDataAccess.observeEldEnabled()
                .distinctUntilChanged() //just watch for changes
                .subscribe(enabled -> {
                    // Not debounced, so enabling takes effect at once and eldEnabledSubject also
                    // sees each change.
                    eldEnabledSubject.onNext(enabled);

                    // The running check stops a second start when true, false, true arrive within
                    // five seconds: the debounced subscription below then only sees the final
                    // true, filters it out, and the running features are never cancelled, so
                    // initializing again would double every subscription.
                    if (enabled && !isEldFeaturesInitialized()) {
                        initializeEldFeatures();
                    }

                        },
                        e -> fatalError("Get eld enabled status ", e)
                ));

        // Disabling waits until the flag has stayed at the same value for five seconds and only
        // then acts on false; an initial false at startup also reaches cancelEldFeatures, which
        // then disposes sub-models that were never started.
        disposables.add(eldCtxDataAccess.observeEldEnabled()
                .distinctUntilChanged()
                .debounce(5, TimeUnit.SECONDS)
                .filter(enabled -> !enabled)
                .subscribe(
                        enabled -> {
                            cancelEldFeatures();

                        },
                        e -> fatalError("Get eld enabled status ", e)
                ));

    }

    /**
     * Running means eldDisposables holds at least one subscription; initializeEldFeatures always
     * adds several, and cancelEldFeatures calls clear on it.
     */
    private boolean isEldFeaturesInitialized() {
        return eldDisposables.size() > 0;
    }

    private Disposable changeActiveDriverWhenDriverEmpty() {
        // Each time the signed-in set is reported with size zero, the active driver is cleared;
        // there is no distinct step, so repeated empty emissions clear it again.
        return driverModel.observeSignedInDrivers()
                .map(set -> {
                    return set.size();
                })
                .filter(s -> s == 0)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .subscribe(sig -> {
                    eldCtxDataAccess.changeActiveDriver(null);
                }, err -> {
                    log.error("changeActiveDriverWhenDriverEmpty ", err);
                });
    }

    /**
     * Combines the enabled flag with the completed flag. With (enabled, any) and no logout
     * subscription it starts one. With (disabled, completed) and a subscription it disposes it.
     * Any other pair does nothing, so disabling while a logout run is still pending leaves it in
     * place until its completion arrives.
     */
    private Disposable configureLogoutObservables() {
        //reset the completed flag
        logOutEventActionCompletedSubject.onNext(false);
        return Observable.combineLatest(
                eldEnabledSubject,
                logOutEventActionCompletedSubject,
                Pair::new
        ).subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .subscribe(
                        tuple -> {
                            boolean eldEnabled = tuple.first;
                            boolean logOutEventActionCompleted = tuple.second;

                            // The null check prevents a second logout subscription when the
                            // completed flag changes while ELD stays enabled.
                            if (eldEnabled && logoutEventDisposable == null) {
                                createLogoutEventsForSignoutUsers();
                            } else if (!eldEnabled &&
                                    logOutEventActionCompleted &&
                                    logoutEventDisposable != null) {
                                logoutEventDisposable.dispose();
                                // Reset to null so that re-enabling ELD creates a fresh
                                // subscription.
                                logoutEventDisposable = null;
                            }
                        },
                        e -> log.error("createEventsForSignoutEldUsers error {}", e)
                );
    }

    private void createLogoutEventsForSignoutUsers() {
        // For each emission of signed-out drivers, each ELD-enabled one gets a "logout" event with
        // origin "driver". Exempt drivers still get the event, after a toast. Completion is
        // signalled only when the collected list is emitted, which needs the source to complete.
        logoutEventDisposable = driverModel.observeSignedOutDrivers()
                .flatMap(Observable::fromIterable)
                .filter(Core360User::isEldEnabled)
                .flatMapSingle(core360User -> {

                    if (core360User.isEldExempt()) {
                        ActivityHelper.showToast(context, R.string.toast_eld_driver_exempt);
                    }

                    // This goes through the legacy userId overload, so each event is cast to
                    // EldEventLegacy.
                    return submitEldEventForDriver(core360User.getUserId(), "logout", "driver");
                })
                .toList()
                .doOnDispose(() -> {
                    log.debug("logout dispose");
                })
                .subscribe(
                        b -> {
                            logOutEventActionCompletedSubject.onNext(true);
                        },
                        e -> {
                            fatalError("observeSignedOutDrivers ", e);
                            // Marks completion on error too, so configureLogoutObservables can
                            // still release this subscription when ELD is disabled.
                            logOutEventActionCompletedSubject.onNext(true);
                        }
                );
    }

    /**
     * Tears down in a set order: feature subscriptions first, so their streams stop before the
     * models they call are disposed. Then come the exempt part, each sub-model, the monitor, the
     * sign-in sync subscription, both card namespaces and both state resets. dispose() also calls
     * this.
     */
    private void cancelEldFeatures() {
        log.info("cancelEldFeatures");
        eldDisposables.clear();
        cancelEldExemptFeatures();
        eldDriverModel.dispose();
        eldTelematic.dispose();
        eldUnidentifiedModel.dispose();
        eldProposalModel.dispose();
        eldCertificationModel.dispose();
        eldDataTransferModel.dispose();
        eldRuleViolationMonitorModel.dispose();
        eldRuleHosEventMonitorModel.dispose();
        eldDataChangeModel.dispose();
        eldMonitorModel.stopMonitor();

        shipmentModel.dispose();

        // Only a live subscription is disposed; the field itself keeps its old value until
        // startEldUserSignIn replaces it.
        if (loginEldSyncDisposable != null && !loginEldSyncDisposable.isDisposed()) {
            loginEldSyncDisposable.dispose();
        }

        //remove cards
        cardModel.removeAllCards(PACKAGE_MALFUNC_NAME);
        // Drops every card under this class's namespace, such as the exempt and sign-in sync
        // failure cards; the line above dropped malfunction and diagnostic cards.
        cardModel.removeAllCards(PACKAGE_NAME);

        // Both the general and the vehicle-scoped state of the sub-models are reset, so a later
        // initializeEldFeatures starts from scratch.
        resetStates();
        resetStatesVehicle();

    }

    private void cancelEldExemptFeatures() {
        // Switched off by cancelEldFeatures and whenever the primary driver becomes exempt.
        eldDataTransferModel.disposeExempt();
    }

    private void initializeEldExemptFeatures() {
        // Switched on whenever the driver model reports not exempt after features start.
        eldDataTransferModel.initializeExempt();
    }

    /**
     * Starts the feature set: a one-time applicationStart event, then the subscriptions kept in
     * eldDisposables, then the monitor, and last the sub-model initialize calls, so the streams
     * are in place before the models begin producing data.
     */
    private void initializeEldFeatures() {
        log.info("initializeEldFeatures");

        if (!appRestartSent) {
            // This subscription is not kept in eldDisposables, so cancelling features does not
            // stop a pending applicationStart save.
            eldEventBuilder.saveEldEventForAllDrivers("applicationStart", "auto")
                    .subscribeOn(scheduler.io())
                    .subscribe(
                            eldEvent -> {
                                // Set from the success callback, so the start event is written
                                // once per process after it saves, however often ELD is toggled.
                                appRestartSent = true;
                            },
                            e -> log.error("start ELD event", e)
                    );
        }

        // Only changes in the exempt flag act: true turns the exempt part of data transfer off,
        // false turns it on.
        eldDisposables.add(
                driverModel.observeEldExempt()
                .distinctUntilChanged()
                .subscribe(
                        isEldExempt -> {
                            if (isEldExempt) {
                                cancelEldExemptFeatures();
                            } else {
                                initializeEldExemptFeatures();
                            }
                        }
                )
        );

        // withHistory pairs each assignment with the one before it. Vehicle state resets when the
        // new primary vehicle is null or differs from the old one. Example: "V1" to "V2" resets,
        // "V1" to null resets, and "V1" to "V1" does not.
        eldDisposables.add(RxHelper.hotErrorSafe(log, "reset all ELD processes",
                () -> RxHelper.withHistory(assignmentModel.observeAssignmentChange())
                .filter(history -> history.recent.primaryVehicleId() == null || !history.recent.primaryVehicleId().equals(history.old.primaryVehicleId()))
        ).subscribe(
                s -> {
                    resetStatesVehicle();

                },
                e -> fatalError("resetStatesVehicle ", e)
        ));

        // Four vehicle-change streams grouped into one disposable; see
        // createEventsForVehicleChange.
        eldDisposables.add(createEventsForVehicleChange());
        // Records one coDriverChange event per driver whenever the driver set changes.
        eldDisposables.add(createCoDriverChangeEvents());

        // models startup
        eldMonitorModel.startMonitor();

        //exempt card for the primary driver
        eldDisposables.add(
                driverModel.observeDriversData()
                .observeOn(scheduler.ui())
                .subscribe(
                        driversData -> {
                            // Shown only for a primary driver that is both ELD-enabled and exempt;
                            // observed on the UI scheduler because cards are shown from here.
                            Core360User primaryDriver = driversData.getPrimaryDriver();
                            displayExemptCard(primaryDriver != null && primaryDriver.isEldEnabled() && primaryDriver.isEldExempt());
                        },
                        e -> fatalError("displayExemptCard ", e)
                )
        );

        // Monitors add their own timers to eldDisposables, so cancelling features stops pending
        // midnight logs too.
        eldDisposables.add(monitorMidnightIntermediateEvent());
        // Malfunction and data-diagnostic updates both save set/clear events and refresh cards
        // under PACKAGE_MALFUNC_NAME.
        eldDisposables.add(monitorMalfunctions());
        eldDisposables.add(monitorDataDiagnostics());
        // Writes a temporary first status-change event per driver once sync settles; see
        // feedPreviousChangeEvent.
        eldDisposables.add(feedPreviousChangeEvent());

        // Writes synthetic end events when a yard move or personal conveyance status is left.
        eldDisposables.add(monitorYardMoveAndPersonalConveyancingStatusEnd());
        eldDisposables.add(createEventsForDvirInspections());

        //models startup
        eldDriverModel.initialize();
        // The telematic model can also be restarted on its own through resetTelematicModel.
        eldTelematic.initialize();
        eldUnidentifiedModel.initialize();
        eldProposalModel.initialize();
        eldCertificationModel.initialize();

        shipmentModel.initialize();

        eldRuleViolationMonitorModel.initialize();
        eldRuleHosEventMonitorModel.initialize();
        eldDataChangeModel.initialize();

    }

    private Disposable createEventsForVehicleChange() {
        // Returns a single disposable for four streams so the caller stores one entry in
        // eldDisposables.
        DualCompositeDisposable disposable = new DualCompositeDisposable();

        // skip(1) drops the first distinct assignment, which is the current one at subscription,
        // so only later changes write a vehicleChange event for all drivers.
        disposable.add(RxHelper.hotErrorSafe(
                log,
                "createEventsForVehicleChange",
                () -> assignmentModel.observeAssignmentDataChange()
                .distinctUntilChanged()
                .skip(1)
                .flatMap(s -> eldEventBuilder.saveEldEventForAllDrivers("vehicleChange", "driver"))
        ).subscribe(
                eldEvent -> {
                },
                e -> fatalError("createEventsForVehicleChange error", e)
        ));

        // When the assignment list becomes empty, the driver in charge, if their latest status is
        // driving, personal conveyance or yard move, is moved to a non-driving status by an
        // automatic statusChange event.
        disposable.add(RxHelper.hotErrorSafe(
                log,
                "createEventsForVehicleRemoveonDrivingstatus",
                () -> assignmentModel.observeAssignmentDataChange()
                        .distinctUntilChanged()
                        .filter(strings -> strings.size() == 0) // Vehicle is unassigned
                        .flatMapMaybe(strings -> driverModel.mayDriverInCharge())
                        .flatMapMaybe(core360User -> eldDataAccess.mayLatestStatusChangeEvent(core360User))
                        .filter(eldEvent -> {
                            return eldEvent.isStatusFlag(EldConstants.FLAG_SET_DRIVING) ||
                                    eldEvent.isStatusFlag(EldConstants.FLAG_SET_PERSONAL_CONVEYANCE) ||
                                    eldEvent.isStatusFlag(EldConstants.FLAG_SET_YARD_MOVE);
                        })
                        .flatMapMaybe(eldEvent -> {
                            // Driving or yard move maps to the status with the on-duty flag;
                            // personal conveyance maps to the off-duty one. If the helper finds no
                            // such status the Maybe is empty and no event is saved.
                            if (eldEvent.isStatusFlag(EldConstants.FLAG_SET_DRIVING) || eldEvent.isStatusFlag(EldConstants.FLAG_SET_YARD_MOVE)) {
                                return eldStatusHelper.mayStatusDefinitionForFlags(eldEvent.getUserId(), EldConstants.FLAG_SET_ON_DUTY);
                            }
                            return eldStatusHelper.mayStatusDefinitionForFlags(eldEvent.getUserId(), EldConstants.FLAG_SET_OFF_DUTY);
                        })
                        .flatMapSingle(statusDefinition -> {
                            // The event is stamped with the time the empty assignment was handled,
                            // not with the time of the last driving event.
                            Date date = new Date();
                            return eldEventBuilder.submitEldEventForDriverInCharge("statusChange", statusDefinition, "auto", null, date,null);
                        })
        ).observeOn(scheduler.ui())
                .subscribe(
                        eldEvent -> {
                            // The toast fires only when the saved status is named "statusOffDuty",
                            // i.e. after leaving personal conveyance, asking the driver to pick a
                            // status.
                            if (eldEvent.isStatus("statusOffDuty")) {
                                ActivityHelper.showToast(context, R.string.prompt_driver_to_change_status);
                            }

                        },
                        e -> fatalError("Eld event - createEventsForVehicleRemoveonDrivingstatus error", e)
                ));

        // Wrapped in a LastChanceDisposable built with 5000, which is told through eventProcessed
        // after each saved event.
        LastChanceDisposable signedOutDisposable = new LastChanceDisposable(5000);
        // doOnNext asserts that assignment changes arrive off the UI thread.
        signedOutDisposable.setDisposable(RxHelper.hotErrorSafe(
                log,
                "createEventsForVehicleChange signedOut",
                () -> assignmentModel.observeAssignmentDataChange()
                        .doOnNext(RxHelper::assertNonUi)
                        .distinctUntilChanged()
                        .switchMap(vehicles -> {
                            // switchMap keeps listening to signed-out drivers only while a vehicle
                            // is assigned; an empty assignment switches to never(), which drops
                            // the previous inner subscription.
                            if (vehicles.size() > 0) {
                                return driverModel.observeSignedOutDrivers();
                            }
                            return Observable.never();
                        })
                        .flatMap(Observable::fromIterable)
                        .flatMapSingle(core360User -> eldEventBuilder.saveEldEventForDriverNoVehicles(core360User, "vehicleChange", "driver"))
        ).subscribe(
                eldEvent -> {
                    // Reports each processed event to the wrapper.
                    signedOutDisposable.eventProcessed();
                },
                e -> fatalError("createEventsForVehicleChange signedOut", e)
        ));
        disposable.add(signedOutDisposable);

        // Same pattern for signed-in drivers, using the builder's regular vehicleChange save
        // instead of the no-vehicles variant.
        disposable.add(RxHelper.hotErrorSafe(
                log,
                "createEventsForVehicleChange signedIn",
                () -> assignmentModel.observeAssignmentDataChange()
                        .distinctUntilChanged()
                        .switchMap(vehicles -> {
                            if (vehicles.size() > 0) {
                                return driverModel.observeSignedInDrivers();
                            }
                            return Observable.never();
                        })
                        .flatMap(Observable::fromIterable)
                        .flatMapSingle(core360User -> eldEventBuilder.saveEldEventForDriver(core360User, "vehicleChange", "driver"))
        ).subscribe(
                eldEvent -> {
                },
                e -> fatalError("createEventsForVehicleChange signedIn", e)
        ));

        return disposable;
    }

    /**
     * While a primary driver exists, listens for DVIR inspections broadcast between processes
     * under "key_dvir_inspection_completed" and saves a dvirInspectionComplete event for that
     * driver. switchMap restarts the broadcast listener for each new primary driver emission, so
     * events always name the latest one.
     */
    private Disposable createEventsForDvirInspections() {

        // Same LastChanceDisposable wrapper as the signed-out vehicle stream, notified after each
        // saved inspection event.
        LastChanceDisposable disposable = new LastChanceDisposable(5000);

        disposable.setDisposable(RxHelper.hotErrorSafe(
                log,
                "createEventsForDvirInspections Error",
                driverModel.observeDriversData()
                        .flatMap(driversData -> {
                            // No primary driver means no inspection listener; never() keeps that
                            // branch silent rather than completing.
                            if (driversData.getPrimaryDriver() != null) {
                                return Observable.just(driversData.getPrimaryDriver());
                            }
                            return Observable.never();
                        })
                        .switchMap(user -> {
                            return eventBroadcast.getSerializableInterProcess("key_dvir_inspection_completed", DvirInspection.class)
                                    .doOnNext(RxHelper::assertNonUi)
                                    .flatMapSingle( inspection -> {
                                        // The duration is split into a quotient and remainder by
                                        // 60 for the string resource. Example: a duration of 125
                                        // gives 2 and 5.
                                        String annotation = resResolver.getString(R.string.eld_dvir_inspection_duration,
                                                        (int) (inspection.getDuration() / 60), (int) (inspection.getDuration() % 60));

                                        // The annotation is attributed to "auto" rather than to a
                                        // user id.
                                        EldAnnotation eldAnnotation = new EldAnnotation(annotation, new Date(), "auto");
                                        return eldEventBuilder.saveEldEventForDriverWithBuilderAction(user,"dvirInspectionComplete", "auto", null,
                                                builder -> {
                                                    //set annotation
                                                    builder.addAnnotation(eldAnnotation);

                                                    //set custom field inspection
                                                    Vehicle vehicle = vehicleModel.getVehicleLegacy(inspection.getVehicleId());
                                                    // The vehicle reference is set only when the
                                                    // inspection's vehicle id resolves through the
                                                    // vehicle model.
                                                    if (vehicle != null) {
                                                        builder.dvirInspectionVehicle = new EldReference(vehicle.getId(), vehicle.getName());
                                                    }
                                                });
                                    });
                        })
        ).subscribe(s -> {
                    disposable.eventProcessed();
                },
                e -> {
                    log.error("createEventsForDvirInspections Error: ", e);
                }
        ));

        return disposable;
    }


    @NonNull
    private Disposable createCoDriverChangeEvents() {
        // The driver-change list is debounced by one second, so rapid changes collapse into the
        // last list; distinctUntilChanged then skips lists equal to the previous one.
        return RxHelper.hotErrorSafe(
                log,
                "createCoDriverChangeEvents",
                () -> driverModel.observeDriversChanged()
                .doOnNext(RxHelper::assertNonUi)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .flatMap(users -> {
                    // An empty driver list produces no events.
                    if(users.size() == 0){
                        return Observable.empty();
                    }

                    log.debug("createCoDriverChangeEvents");
                    return Observable.fromIterable(users)
                            .flatMapSingle(core360User -> {
                                // Each driver's event lists every other driver. Example: [A, B, C]
                                // gives A with [B, C], B with [A, C] and C with [A, B]. remove
                                // uses equals, so a duplicate entry would only be removed once.
                                List<Core360User> coUsers = new ArrayList<>(users);
                                coUsers.remove(core360User);
                                return eldEventBuilder.saveEldEventForDriver(core360User, "coDriverChange", "auto", coUsers);
                            });

                })
        ).subscribe(
                eldEvent -> {
                },
                e -> {
                    fatalError("observeDriversChanged ", e);
                });
    }


    /**
     * Full teardown: context model first, then the initialize() subscriptions, then the feature
     * set via cancelEldFeatures.
     */
    @Override
    public void dispose() {
        log.info("dispose");

        eldContextModel.dispose();
        disposables.clear();

        cancelEldFeatures();
    }

    /**
     * General per-session reset for the sub-models; only cancelEldFeatures calls it.
     */
    private void resetStates() {
        log.info("resetStates");
        eldTelematic.resetStates();
        eldUnidentifiedModel.resetStates();
        eldProposalModel.resetStates();
        eldCertificationModel.resetStates();
        shipmentModel.resetStates();
    }

    /**
     * Vehicle-scoped reset, run both on cancel and whenever the primary vehicle changes or is
     * removed.
     */
    private void resetStatesVehicle() {
        log.info("resetStatesVehicle");
        eldTelematic.resetStatesVehicle();
        eldUnidentifiedModel.resetStatesVehicle();
        eldProposalModel.resetStatesVehicle();
        eldCertificationModel.resetStatesVehicle();
        shipmentModel.resetStatesVehicle();
    }

    @Override
    public void setDriverInCharge(@NonNull Core360User core360User) {
        // Uses the account held by the context model, not the account model's current account.
        driverModel.setPrimaryDriver(eldContextModel.account, core360User.getUserId());
        // The toast with the driver's name is shown right after the call, without waiting for any
        // result.
        ActivityHelper.showToast(context, resResolver.getString(R.string.in_charge_change_toast, core360User.getName()));
    }

    /**
     * Keeps the exempt card in step with the flag without duplicates. Not exempt removes it if
     * shown. Exempt shows it only if absent. If the user dismisses it, the next driver-data
     * emission with an exempt primary driver shows it again.
     */
    private void displayExemptCard(boolean isExempt) {
        if (!isExempt) {
            if (cardModel.isInDisplay(PACKAGE_NAME, CARD_ELD_EXEMPT_ID)) {
                cardModel.removeCard(PACKAGE_NAME, CARD_ELD_EXEMPT_ID);
            }
            return;
        }

        if (cardModel.isInDisplay(PACKAGE_NAME, CARD_ELD_EXEMPT_ID)) {
            return;
        }

        cardModel.displayCard(
                PACKAGE_NAME,
                CARD_ELD_EXEMPT_ID,
                resResolver.getString(R.string.card_eld_exempt_title),
                null,
                resResolver.getString(R.string.card_eld_exempt_description),
                resResolver.getString(R.string.eld_card_source),
                () -> cardModel.removeCard(PACKAGE_NAME, CARD_ELD_EXEMPT_ID),
                null,
                card -> card.color = 0xffffbb33);
    }

    @Override
    public Single<List<EldRuleSet.StatusDefinition>> getAvailableStatuses(@NonNull Core360User core360User,
                                                                          boolean onlyKeepRestrictedInCharge,
                                                                          boolean onlyKeepInChargeStatuses,
                                                                          boolean onlyKeepInDrivingStatuses,
                                                                          boolean onlyKeepPersonalStatuses) {
        // Takes the helper's first emitted list; if the helper completes without emitting, an
        // empty list is returned.
        return eldStatusHelper.observeAvailableStatuses(
                core360User,
                onlyKeepRestrictedInCharge,
                onlyKeepInChargeStatuses,
                onlyKeepInDrivingStatuses,
                onlyKeepPersonalStatuses
        )
                .first(new ArrayList<>());

    }

    @Override
    public Single<Boolean> isPrimaryDriver(@NonNull Core360User core360User) {
        return driverModel.isPrimaryDriver(core360User);
    }

    @NonNull
    @Override
    public Single<Boolean> canElectAsPrimary(@NonNull Core360User core360User) {
        // Three checks, each stopping at the first false: the user is not already primary and
        // there are drivers; a primary vehicle is assigned; the current primary driver's status is
        // not an only-in-charge status. Example: not primary, vehicle assigned, primary driver in
        // an only-in-charge status gives false.
        return driverModel.isPrimaryDriver(core360User)
                .map(isPrimary -> !isPrimary && !driverModel.getDrivers().isEmpty())


                .flatMap(able -> {
                    if (!able) {
                        return Single.just(able);
                    }
                    //is there a vehicle assign
                    return assignmentModel.mayPrimaryVehicle()
                            .map(v -> true)
                            .toSingle(false);
                })
                .flatMap(able -> {
                    if (!able) {
                        return Single.just(able);
                    }
                    //the current status does not have exclusive charge
                    return onlyInChargeStatusInUse()
                            .map(only -> !only);
                });
    }

    /**
     * True only when the primary driver's latest status resolves to a definition with
     * getOnlyInCharge set. No primary driver, no status event or no matching definition all give
     * false.
     */
    private Single<Boolean> onlyInChargeStatusInUse() {
        //the current status does not have exclusive charge
        return driverModel.mayPrimaryDriver()
                .flatMap(driver -> {
                    return eldDataAccess.mayLatestStatusChangeEvent(driver.getUserId())
                            .flatMap(state -> eldStatusHelper.mayStatusDefinitionForCurrentStatus(state.getStatus()));
                })
                .filter(status -> status.getOnlyInCharge())
                .map(s -> true)
                .toSingle(false);
    }

    @Override
    public Single<Boolean> currentStatusAllowsSignOut(@NonNull Core360User core360User) {
        return eldStatusHelper.currentStatusAllowsSignOut(core360User);
    }

    @Override
    public Maybe<EldRuleSet.StatusDefinition> getCurrentStatusDefinition(@NonNull Core360User core360User) {
        return eldStatusHelper.getCurrentStatusDefinition(core360User);
    }

    @Override
    public Maybe<EldRuleSet.StatusDefinition> getDefaultStatusDefinition(@NonNull Core360User core360User) {
        return eldStatusHelper.getDefaultStatusDefinition(core360User);
    }

    @Override
    public Maybe<EldRuleSet.StatusDefinition> getSignOutStatusDefinition(@NonNull Core360User core360User) {
        return eldStatusHelper.getSignOutStatusDefinition(core360User);
    }

    @Override
    public Maybe<EldRuleSet.StatusDefinition> getInChargeStatusDefinition(@NonNull Core360User core360User) {
        return eldStatusHelper.getInChargeStatusDefinition(core360User);
    }

    public Single<Boolean> isCurrentStatus(Core360User core360User, final String statusName) {
        // False when there is no status-change event or its status is null. statusName must not be
        // null because equals is called on it.
        return eldDataAccess.mayLatestStatusChangeEvent(core360User)
                .map(statusChange -> statusChange.getStatus() != null && statusName.equals(statusChange.getStatus().getName()))
                .toSingle(false);
    }


    /**
     * Adds the context model's string form to the message so log entries show the driver context.
     */
    private void fatalError(String methodName, Throwable throwable) {
        RxHelper.logDisposableFatal(log, methodName + " with " + eldContextModel, throwable);
    }

    private void logError(String methodName, Throwable throwable) {
        log.error(methodName + " - " + eldContextModel, throwable);
    }

    /**
     * Stores the workflow and intent first so returnToUserLoginWorkflow can reach them on every
     * path. The userId must resolve in the current account, since the driver is used without a
     * null check. A driver without ELD returns to the workflow at once. Otherwise the sign-in
     * screen is shown and the sync failure card is kept up to date until a qualifying sync
     * completes.
     */
    @Override
    public void startEldUserSignIn(
            String userId,
            PendingIntent eldUserSignInWorkflowIntent,
            EldUserSignInWorkFlow eldUserSignInWorkFlow) {

        Core360Account account =  accountModel.getCurrentAccountLegacy();
        Core360User driver = userModel.getUserLegacy(account, userId);

        workflow = eldUserSignInWorkFlow;
        workflowIntent = eldUserSignInWorkflowIntent;

        if( !driver.isEldEnabled()){
            returnToUserLoginWorkflow(true);
            return;
        }

        screenModel.showEldSignInScreen( driver );

        // The stop signal fires once an ELD-event sync succeeds with at least one action while a
        // primary driver exists, and then two seconds pass with no further such pair.
        Observable<Boolean> eldEventSubscription = Observable.combineLatest(
                syncModuleClient
                        .observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                        .filter(Core360SyncStatus::isSuccess)
                        .filter(status -> status.getCountActions() > 0),
                driverModel.observeDriversData().filter(data -> data.getPrimaryDriver() != null),
                (status, core360User) -> true
        ).debounce(2, TimeUnit.SECONDS);


        // A new sign-in replaces any earlier sync watcher so only one updates the card.
        if (loginEldSyncDisposable != null && !loginEldSyncDisposable.isDisposed()) {
            loginEldSyncDisposable.dispose();
        }

        loginEldSyncDisposable = syncModuleClient
                .observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                .distinctUntilChanged(Core360SyncStatus::isSuccess)
                .takeUntil(eldEventSubscription)
                .doOnNext(RxHelper::assertNonUi)
                .subscribe(
                        this::eldEventInLoginSyncUpdated,
                        e -> logError("initialize eldSyncDisposable ", e)
                );

    }

    @Override
    public void returnToUserLoginWorkflow(boolean status) {
        // Passes the intent, the result, the context and this class's name to WorkflowHelper.
        WorkflowHelper.returnToWorkFlow(workflowIntent, status, context, getClass().getName());
        // Clearing the workflow ends the pending sign-in; workflowIntent is left as it was.
        workflow = null;
    }

    private void eldEventInLoginSyncUpdated(Core360SyncStatus coreSyncStatus) {
        log.info("eldEventInLoginSyncUpdated status: {}", coreSyncStatus);

        // a card is shown only while the sync failed
        if (coreSyncStatus.isSuccess()) {
            // Success removes the failure card, so the card is up only while the last sync state
            // is a failure.
            eldModelHelper.removeCard(CARD_ELD_EVENT_SYNC_LOGIN_FAILED_ID);
        } else {
            eldModelHelper.displayCard(
                    CARD_ELD_EVENT_SYNC_LOGIN_FAILED_ID,
                    R.string.card_eld_sync_login_fail_title,
                    R.string.card_eld_sync_login_fail_text,
                    false,
                    null);

        }

    }

    /**
     * Logs driving across midnight. Sources are every saved event plus the primary driver's latest
     * status at subscription. Each driving statusChange restarts, through switchMap, a timer that
     * fires 30 seconds before that driver's midnight. A later non-driving statusChange by that
     * person cancels it.
     */
    private Disposable monitorMidnightIntermediateEvent() {
        return RxHelper.hotErrorSafe(
                log,
                "monitorMidnightIntermediateEvent",
                () -> Observable.merge(
                        eldDataChangeModel.observeEldEventSaved(),
                        driverModel.mayPrimaryDriver()
                                .flatMap(user -> eldDataAccess.mayLatestStatusChangeEvent(user))
                                .toObservable()
                ).doOnNext(RxHelper::assertNonUi)
                        .filter(eldEvent -> eldEvent.isEventType("statusChange") && eldEvent.isStatusFlag(EldConstants.FLAG_SET_DRIVING))
                        .flatMapMaybe(eldEvent -> userModel.mayUserFromCurrentAccount(eldEvent.getUserId())
                                .doOnComplete(() -> {
                                    log.warn("monitorMidnightIntermediateEvent could not find user");

                                }))
                        .switchMap(user -> eldDataAccess.getTimeToMidnight(user, System.currentTimeMillis())
                                .flatMapObservable(timeMs -> {
                                    log.info("monitorMidnightIntermediateEvent detected driving, time to midnight: {}", DateHelper.formatDurationHoursMinutes(context, timeMs));
                                    // Example: a time to midnight of 3,600,000 ms waits 3,570,000
                                    // ms; 10,000 ms is clamped to zero and fires at once.
                                    return Observable.timer(Math.max(0, timeMs - 30000), TimeUnit.MILLISECONDS);
                                })
                                .takeUntil(
                                        eldDataChangeModel.observeEldEventSaved()
                                                .filter(e -> user.getUserId().equals(e.getPersonId()) && e.isEventType("statusChange") && !e.isStatusFlag(EldConstants.FLAG_SET_DRIVING))
                                                .doOnNext(e -> {
                                                    log.info("monitorMidnightIntermediateEvent cancelled due to status change");
                                                })
                                )
                                .flatMapMaybe(l2 -> eldDataAccess.mayLatestStatusChangeEvent(user).doOnComplete(() -> {
                                    // When the timer fires, the latest status is read again and
                                    // the logs are written only if the driver is still driving.
                                    log.info("monitorMidnightIntermediateEvent triggered but no status found");
                                }))
                                .filter(event -> event.isStatusFlag(EldConstants.FLAG_SET_DRIVING))
                                .flatMap(latest -> {
                                    //still driving near midnight: one event now and another one minute later
                                    eldDisposables.add(
                                            Observable.timer(DateHelper.MILLISECONDS_PER_MINUTE, TimeUnit.MILLISECONDS)
                                            .subscribeOn(scheduler.io())
                                            .observeOn(scheduler.io())
                                            .flatMap(l2 -> submitEldEventForDriver(
                                                    user,
                                                    "intermediateLog",
                                                    null,
                                                    "auto",
                                                    resResolver.getString(R.string.eld_annotation_after_midnight_event)
                                            ).toObservable())
                                            .subscribe(
                                                    l -> {
                                                    },
                                                    e -> fatalError("secondaryAfterMS error: ", e)
                                            )
                                    );

                                    // The before-midnight intermediateLog is saved now, and the
                                    // after-midnight one follows from a one-minute timer. That
                                    // timer is kept in eldDisposables, so cancelling features
                                    // drops it.
                                    return submitEldEventForDriver(
                                            user,
                                            "intermediateLog",
                                            null,
                                            "auto",
                                            resResolver.getString(R.string.eld_annotation_before_midnight_event)
                                    ).toObservable();
                                })
                        )
        ).subscribe(
                l2 -> {
                },
                e -> fatalError("monitorMidnightIntermediateEvent error: ", e)
        );
    }

    private Disposable monitorYardMoveAndPersonalConveyancingStatusEnd() {
        // Watches saved events whose status has a previous status and writes a synthetic end event
        // when a yard move or personal conveyance status is left.
        return RxHelper.hotErrorSafe(
                log,
                "monitorYardMoveAndPersonalConveyancingStatusEnd",
                eldDataChangeModel.observeEldEventSaved()
                        .filter(event -> {
                            // Events without a status or previous status never match; this also
                            // covers the end events saved below, whose status is null.
                            if (event.getStatus() == null || event.getStatus().getPreviousStatus() == null) {
                                return false;
                            }

                            // Three cases match. Yard move left for something that is neither yard
                            // move nor yard-move driving. Personal conveyance left for a status
                            // without that flag. Yard-move driving left for a status without the
                            // yard move flag. Example: yard move to yard-move driving does not
                            // match, so no end event is written while the yard move continues.
                            return (event.getStatus().getPreviousStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE) && !event.getStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE_DRIVING) && !event.getStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE)) ||
                                    (event.getStatus().getPreviousStatus().isFlagged(EldConstants.FLAG_SET_PERSONAL_CONVEYANCE) && !event.getStatus().isFlagged(EldConstants.FLAG_SET_PERSONAL_CONVEYANCE)) ||
                                    (event.getStatus().getPreviousStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE_DRIVING) && !event.getStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE));
                        })
                        .flatMapMaybe(mainEvent -> Single.just(new EldEventBuilder(mainEvent))
                                .map(builder -> {
                                    // Either yard move flag on the previous status gives
                                    // "yardMoveEnd"; otherwise the only matching case is personal
                                    // conveyance.
                                    builder.setEventType((mainEvent.getStatus().getPreviousStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE) || mainEvent.getStatus().getPreviousStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE_DRIVING)) ? "yardMoveEnd" : "personalConveyanceEnd");
                                    // The copy keeps the source event's other fields but drops its
                                    // status, annotations and original id, and is marked as having
                                    // valid required fields.
                                    builder.setStatus(null);
                                    builder.setAnnotations(null);
                                    builder.setRequiredFieldsValid(true);
                                    builder.setOriginalId(null);
                                    // Example: a statusChange at 1,000,000 ms gives an end event
                                    // at 999,999 ms.
                                    builder.setWhenOccurred(new Date(mainEvent.getWhenOccurred().getTime() - 1)); //place this 1 ms before the statusChange
                                    return builder;
                                })
                                .flatMap(builder -> {
                                    // The builder is sanitized before the direct database save.
                                    eldEventBuilder.sanitizeBuilder(builder);
                                    return eldEventBuilder.saveEldEventDatabase(builder);
                                })
                                .toMaybe()
                        )
        )
                .doOnNext(RxHelper::assertNonUi)
                .subscribe(
                l2 -> {
                },
                e -> fatalError("monitorYardMoveAndPersonalConveyancingStatusEnd error: ", e)
        );
    }

    private Disposable monitorMalfunctions() {
        // The set or clear event is saved in map, on the thread that delivered the update, before
        // the item moves to the UI scheduler for the card update.
        return eldMonitorModel.observeMalfunctionUpdates()
                .cast(EldMalData.class)
                .map(data -> {
                    // The data decides separately whether an event is needed and whether the card
                    // must change.
                    if (data.shouldCreateEvent()) {
                        saveMalfunctionDataDiagnostic(data, "malfunctionSet", "malfunctionClear");
                    }
                    return data;
                })
                .doOnNext(RxHelper::assertNonUi)
                .observeOn(scheduler.ui()).subscribe(
                data -> {
                    if (data.shouldUpdateCard()) {
                        displayCardMalData(data);
                    }
                },
                e -> fatalError("Monitor malfunction error: ", e)
        );
    }

    private Disposable monitorDataDiagnostics() {
        // Same flow as monitorMalfunctions, using the dataDiagnostic event types.
        return RxHelper.hotErrorSafe(
                log,
                "monitorDataDiagnostics",
                () -> eldMonitorModel.observeDataDiagUpdates()
                .cast(EldMalData.class)
                .doOnNext(data -> {
                    if (data.shouldCreateEvent()) {
                        saveMalfunctionDataDiagnostic(data, "dataDiagnosticSet", "dataDiagnosticClear");
                    }
                })
        )
                .doOnNext(RxHelper::assertNonUi)
                .observeOn(scheduler.ui())
                .subscribe(
                data -> {
                    // Card refresh runs on the UI scheduler.
                    if (data.shouldUpdateCard()) {

                        displayCardMalData(data);

                    }
                },
                e -> fatalError("Monitor data diagnostic error: ", e)
        );
    }


    /**
     * @param data
     * @param activeType   event type used while the data is active
     * @param inActiveType event type used once the data is no longer active
     */
    private void saveMalfunctionDataDiagnostic(EldMalData data, String activeType, String inActiveType) {
        // Driver-scoped data gives one event for that driver; any other data gives an event per
        // driver through the builder's all-drivers save. The event type follows isActive. Both
        // subscriptions are fire-and-forget, not tracked in any disposable.
        if (data instanceof EldMalDataDriver) {
            EldMalDataDriver dataDriver = (EldMalDataDriver) data;
            eldEventBuilder.saveEldEventMonitorData(
                    dataDriver.getDriverId(),
                    dataDriver.isActive() ? activeType : inActiveType,
                    dataDriver.getId(),
                    data
            ).doOnSuccess(RxHelper::assertNonUi)
                    .subscribe(
                            malfunctionEvent -> {
                            },
                            e -> log.error("Save malfunction or data diagnostic error:", e)
                    );
        } else {
            // Errors are logged both per item and once more by the collected subscription.
            eldEventBuilder.saveEldEventMonitorDataAll(
                    data.isActive() ? activeType : inActiveType,
                    data.getId(),
                    data
            )
                    .doOnNext(RxHelper::assertNonUi)
                    .doOnError(e -> log.error("save data diagnostic error", e))
                    .toList()
                    .subscribe(
                            malfunctionEvent -> {
                            },
                            e -> log.error("Save malfunction or data diagnostic error:", e)
                    );
        }
    }

    /**
     * Replaces the card for this data. Any card with its id is removed first, so inactive data
     * leaves nothing shown and active data is shown with current text.
     */
    private void displayCardMalData(EldMalData data) {
        ((Action0) () ->
                cardModel.removeCard(PACKAGE_MALFUNC_NAME, data.getCardId()))
                .act();

        // Inactive data only clears the card.
        if (!data.isActive()) {
            return;
        }

        // Malfunctions get priority 1000 and the danger color; other data gets 100 and the warn
        // color.
        boolean isMalfunction = data instanceof EldMalfunction;

        // A missing title is only logged; the resource lookup below still runs with that value.
        if (data.getCardTitleRes() <= 0) {
            log.error("No title for card for {}", data);
        }

        CardImpl.CardBuilder builder = CardImpl.CardBuilder.init(PACKAGE_MALFUNC_NAME, data.getCardId(), resResolver.getString(data.getCardTitleRes()))
                .setSource(resResolver.getString(R.string.eld_card_source))
                .setPriority(isMalfunction ? 1000 : 100)
                .setText(resResolver.getString(data.getCardMessageRes()))
                .setColor(resResolver.getColor(isMalfunction ? R.color.danger : R.color.warn))
                .setSubtitle(data.getCardSubtitle())
                .setShowPopup(false)
                .setOnClick(() -> {
                    // Tapping runs the data's own action if it has one.
                    if (data.getCardAction() != null) {
                        data.getCardAction().act();
                    }

                    // Only data-diagnostic cards can be dismissed by a tap, and only when the data
                    // allows it; malfunction cards stay until their data becomes inactive.
                    if (data instanceof EldDataDiag && data.shouldDismissOnTap()) {
                        cardModel.removeCard(PACKAGE_MALFUNC_NAME, data.getCardId());
                    }
                });

        cardModel.displayCard(builder.build());
    }

    @Override
    public void changeRuleSet(@NonNull EldRuleSet ruleSet, @NonNull Core360User driver) {

        // Moves the driver to the status in the new rule set that best matches the flags of their
        // current status. It saves a rulesetChange event and then a statusChange event that both
        // carry the new status. The toast and availability card come only after both saves.
        // Without a status event, or with the same rule set id, nothing happens.
        eldDataAccess.mayLatestStatusChangeEvent(driver.getUserId())
                .doOnSuccess(RxHelper::assertNonUi)
                .flatMap(latest -> {
                    CurrentEldStatus oldStatus = latest.getStatus();
                    if (oldStatus == null) {
                        log.warn("cannot change ruleset because there is no status change event");
                        return Maybe.empty();
                    }

                    // A change to the rule set already in use is ignored, so no duplicate events
                    // are written.
                    if (oldStatus.getRuleSetId().equals(ruleSet.getId())) {
                        return Maybe.empty();
                    }

                    //find the closest new status
                    Set<String> statusFlags = oldStatus.getFlags();
                    // An empty flag set needs a status whose active flags are also empty;
                    // otherwise an exact set match is looked for. Example: flags {x, y} match a
                    // status with {x, y} but not one with {x}.
                    boolean isEmptyFlags = CollectionHelper.nullOrEmpty(statusFlags);

                    List<EldRuleSet.StatusDefinition> newStatuses = ruleSet.getStatuses();
                    EldRuleSet.StatusDefinition closestNewStatus = CollectionHelper.findItemByPredicate(
                            newStatuses,
                            status -> isEmptyFlags ?
                                    status.getActiveStatusFlags().isEmpty() :

                                    statusFlags.equals(status.getActiveStatusFlags())

                    );

                    //not able to find exact status
                    if (closestNewStatus == null) {
                        //if we were empty and could not find empty, we cannot continue
                        if (isEmptyFlags) {

                            log.warn("changeRuleSet could not find an equivalent empty-flag-set status in new ruleset");
                            return Maybe.empty();
                        }

                        log.warn("cannot find a direct match of statuses using flags, now will try to find closed match");

                        // With no exact match, statuses are ranked by how many flags they share
                        // with the old status, using CollectionHelper.sort with its flag set to
                        // false, and the first entry of that order is taken.
                        List<EldRuleSet.StatusDefinition> sorted = CollectionHelper.sort(newStatuses, statusDefinition -> {
                            //its not empty
                            Collection<String> intersection = CollectionHelper.intersection(statusFlags, statusDefinition.getActiveStatusFlags());
                            if (CollectionHelper.nullOrEmpty(intersection)) {
                                return 0;
                            }
                            return intersection.size();
                        }, false);

                        closestNewStatus = sorted.get(0);
                    }
                    //now that we know the new status we create a status change event
                    CurrentEldStatus newStatus = new CurrentEldStatus(closestNewStatus);
                    // The previous status records the old status, when it occurred and its event
                    // id, so the new status links back to the event it replaces.
                    newStatus.setPreviousStatus(
                            new PreviousEldStatus(oldStatus, latest.getWhenOccurred(), latest.getId())
                    );
                    newStatus.setRuleSetId(ruleSet.getId());

                    // The rulesetChange event has origin "driver"; the statusChange that follows
                    // keeps the origin of the replaced event.
                    return eldEventBuilder.saveEldEventRuleSetChange(
                            driver,
                            newStatus,
                            "rulesetChange",
                            "driver"
                    ).flatMapMaybe(l -> eldEventBuilder.saveEldEventRuleSetChange(
                            driver,
                            newStatus,
                            "statusChange",
                            latest.getEventOrigin()
                    ).toMaybe());
                })
                .subscribe(
                        eldEvent -> {
                            // The availability card is shown with true for this driver after the
                            // switch.
                            ActivityHelper.showToast(context, R.string.eld_ruleset_changed);
                            ruleMonitorModel.showRulesetAvailabilityCard(driver, true);
                        },
                        e -> log.error("change rule set create status change event error ", e)
                );
    }

    @Override
    public Maybe<String> mayCurrentRuleSetId(@NonNull Core360User driver) {
        // Gives the rule set id of the latest status. When that status or its id is missing, it
        // falls back to the driver's default rule set. With no status-change event at all, the
        // Maybe is empty and the default is not consulted.
        return eldDataAccess.mayLatestStatusChangeEvent(driver.getUserId())
                .flatMap(latest -> {
                    CurrentEldStatus oldStatus = latest.getStatus();
                    if (oldStatus != null && oldStatus.getRuleSetId() != null) {
                        return Maybe.just(oldStatus.getRuleSetId());
                    }
                    log.warn("cannot find ruleset because there is no status change event");

                    return eldDataAccess.mayDefaultRuleSet(driver).map(EldRuleSet::getId);
                });
    }

    @Override
    public void resetTelematicModel() {
        // Disposes the telematic model at once and starts it again only if the first ELD-enabled
        // value is true; otherwise it stays disposed until initializeEldFeatures runs.
        eldTelematic.dispose();

        eldCtxDataAccess.observeEldEnabled()
                .firstElement()
                .filter(isEnable ->  isEnable)
                .subscribe(sta -> {
                            log.info("resetTelematicModel");
                            eldTelematic.initialize();
                        },
                        e -> {
                            log.error("resetTelematicModel", e);
                        }
                );
    }

    private Disposable feedPreviousChangeEvent() {

        //need to wait a couple of seconds after the last status change event
        final long waitSeconds = 4;
        // Reacts to driver data or ELD-event sync steps, with sync steps throttled to one per 8
        // seconds and the combined stream debounced by 4. For each driver it writes a local-only,
        // temporary first status change. It is built from the previous status of their first
        // status-change event after one second past the epoch, or from the default status when
        // there is no such event or it has no previous status.
        return Observable.combineLatest(
                driverModel.observeDriversData(),
                syncModuleClient.observeSyncingStep(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT).throttleLast(waitSeconds * 2, TimeUnit.SECONDS),
                (driversData, core360SyncStep) -> driversData.getDrivers()
        ).doOnNext(RxHelper::assertNonUi)
                .debounce(waitSeconds, TimeUnit.SECONDS)
                .flatMap(Observable::fromIterable)
                .flatMap(
                        driver -> eldDataAccess.mayFirstStatusChangeEventAfter(driver.getUserId(), new Date(1000))
                                .filter(e -> e.getStatus().getPreviousStatus() != null)
                                .map(e -> EldEventBuilder.createFirstStatusChange(e, e.getStatus().getPreviousStatus()))
                                .switchIfEmpty(eldStatusHelper.getDefaultStatusDefinition(driver)
                                        .map(defaultStatus -> {
                                            // The default-status fallback also sets the current
                                            // account's ADT value on the builder.
                                            EldEventBuilder builder = EldEventBuilder.createFirstStatusChange(driver.getUserId());
                                            builder.setStatus(new CurrentEldStatus(defaultStatus));
                                            builder.setAdt(accountModel.getCurrentAccountLegacy().getADT());
                                            return builder;
                                        })
                                )
                                .flatMapSingle(builder -> {
                                    // Every builder, from either branch, gets the driver's id as
                                    // person id and a "Temporary first data" annotation.
                                    builder.setPersonId(driver.getUserId());
                                    builder.addAnnotation(new EldAnnotation("Temporary first data", new Date(), "Android App"));
                                    EldEvent eldEvent = builder.build();
                                    // The event is marked local-only before saveThenSyncEldEvent
                                    // is called.
                                    eldEvent.setDataSyncState(Core360Data.LOCAL_DATA_ONLY);

                                    return eldEventBuilder.saveThenSyncEldEvent(eldEvent);
                                })
                                .toObservable()
                ).subscribe(
                eldEvent -> {
                    log.debug("feedPreviousChangeEvent: regenerate the initial eldevent status");
                },
                e -> log.error("feedPreviousChangeEvent error: ", e)
        );
    }
}
