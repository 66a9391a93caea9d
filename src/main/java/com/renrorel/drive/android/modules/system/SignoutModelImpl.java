/*
 * Signs out a driver. Users without ELD go straight to the security sign-out, while ELD users are
 * first checked for uncertified log days and for the duty status they should leave with. signOut
 * branches on isEldEnabled; signoutEld checks whether the user is in the driver list;
 * checkNeededCertificationDayIds may prompt for certification; and checkSignoutStatus works out
 * the current and sign-out statuses and may ask for confirmation before signoutSavingStatus
 * finishes. A weak reference to the caller's context is kept for these dialogs. commitStatusChange
 * later applies a status that was chosen inside a workflow.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;
import android.content.Context;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.mvp.datas.StatusConfirmationDataModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.system.SignoutModel;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignoutModelImpl implements SignoutModel {

    private final static Logger log = LoggerFactory.getLogger(SignoutModelImpl.class);

    private final Application application;
    private final AccountModel accountModel;
    private final EldDataAccess eldDataAccess;
    private final SchedulerProvider schedulerProvider;
    private final UserModel userModel;
    private final DriverModelClient driverModel;
    private final EldModel eldModel;
    private final ScreenModel screenModel;
    private final EventBroadcast eventBroadcast;
    private final Observable<Boolean> signOutEventObservable;

    /**
     * A weak reference, so holding the caller's context across asynchronous steps does not stop it
     * being collected; getContext returns null once it is collected or cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * Collects the subscriptions started by each step of the flow and by commitStatusChange.
     */
    private final CompositeDisposable actionDisposables = new CompositeDisposable();
    /**
     * A hot subject: only subscribers present when signoutSavingStatus calls onNext receive that
     * user.
     */
    private final PublishSubject<Core360User> signOutSubject = PublishSubject.create();

    public SignoutModelImpl(Application application) {
        this.application = application;
        DriveAppComponent appComponent = DriveApplication.getAppComponent(application);
        accountModel = appComponent.accountModel();
        eldDataAccess = appComponent.eldDataAccess();
        schedulerProvider = appComponent.schedulerProvider();
        eldModel = appComponent.eldModel();
        screenModel = appComponent.screenModel();
        eventBroadcast = appComponent.eventBroadcast();
        driverModel = appComponent.driverModel();
        userModel = appComponent.userModel();
        // publish().autoConnect() subscribes to the "event_signout" broadcast when the first
        // observer arrives, and later observers share that one upstream subscription instead of
        // each opening their own.
        signOutEventObservable = eventBroadcast.getEvent("event_signout").publish().autoConnect();
    }

    @Override
    public Observable<Core360User> observeSignedOut() {
        return signOutSubject;
    }

    @Override
    public Observable<Boolean> observeWorkflowSignOut() {
        return signOutEventObservable;
    }

    @Override
    public void signOut(Core360User user, Context context) {
        // Non-ELD users skip every check and sign out with a null status, and their context is
        // never stored.
        if (!user.isEldEnabled()) {
            signoutDirectly(user, null);
            return;
        }
        contextRef = new WeakReference<>(context);
        signoutEld(user);
    }

    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    private void signoutEld(Core360User user) {
        // All drivers are collected into a list and membership is checked with contains, so the
        // match depends on the user type's equals. A listed driver gets the certification check
        // and then a status check with no event submission; anyone else goes straight to a status
        // check that submits events.
        actionDisposables.add(driverModel.getDriversData()
                .toList().map(drivers -> drivers.contains(user))
                .subscribe(result -> {
                    if (result) {
                        checkNeededCertificationDayIds(user);
                    } else {
                        checkSignoutStatus(user, true);
                    }
                }, err -> log.error("signoutEld ", err)));
    }

    private void checkNeededCertificationDayIds(Core360User user) {
        // get time zone
        TimeZone timeZone = eldDataAccess.getEldTimezone(user)
                .doOnError(t -> log.error("get eld time zone error ", t))
                .blockingGet();
        EldDateHelper.convertDateToDayId(new Date(), timeZone);
        // Fetches how many days of history are required, then the days in that range that still
        // need certification. assertNonUi checks that the first result arrived off the UI thread,
        // and the day list is delivered on the UI scheduler because it may open a dialog.
        actionDisposables.add(eldDataAccess.getDaysOfHistoryRequired(user)
                .doOnSuccess(RxHelper::assertNonUi)
                .flatMap( days -> eldDataAccess.getNeedsToCertifyDays(user,days))
                .observeOn(schedulerProvider.ui())
                .subscribe( dayIds -> {
                    // A null or empty day list means there is nothing to certify, so the flow goes
                    // directly to the status check.
                    if (CollectionHelper.nullOrEmpty(dayIds)) {
                        checkSignoutStatus(user, false);
                        return;
                    }
                    // The first uncertified day is passed as the starting day along with the full
                    // list. Choosing to certify opens the certify-logs screen and does not
                    // continue the sign-out from here; only the other action moves on to the
                    // status check.
                    screenModel.showCertifyLogsDialog(user, dayIds.get(0), dayIds,
                            () -> screenModel.showCertifyLogsScreen(user, dayIds.get(0), dayIds, true),
                            () -> checkSignoutStatus(user, false), getContext());
                }, t -> log.error("getDaysOfHistoryRequired error ", t)));
    }

    private void checkSignoutStatus(Core360User user, boolean submitEvents) {
        // Loads three values concurrently on the IO scheduler and zips them into a
        // StatusConfirmationDataModel: the current status (falling back to the default when none
        // is recorded), the sign-out status (which must exist, or the zip fails with
        // NoSuchElementException) and the available statuses.
        actionDisposables.add(Single.zip(
                eldModel.getCurrentStatusDefinition(user)
                        .switchIfEmpty(eldModel.getDefaultStatusDefinition(user))
                        .toSingle()
                        .subscribeOn(schedulerProvider.io()),
                eldModel.getSignOutStatusDefinition(user)
                        .switchIfEmpty(Maybe.error(new NoSuchElementException("eldModel.getSignOutStatusDefinition empty")))
                        .toSingle()
                        .subscribeOn(schedulerProvider.io()),
                eldModel.getAvailableStatuses(user, true, true, false, false),
                StatusConfirmationDataModel::new
        ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui()).subscribe( model -> {
                    EldRuleSet.StatusDefinition currentStatus = model.currentStatus;
                    // There are three outcomes. A confirm dialog appears when the current status
                    // differs from the sign-out status and is in neither the keep set nor the
                    // off-duty set. If the current status is in the off-duty set, the user is
                    // switched to the sign-out status silently. Otherwise the current status is
                    // kept; for example, a current status equal to the sign-out status and outside
                    // the off-duty set lands in the last branch.
                    if (shouldDisplaySignoutConfirm(model)) {
                        log.debug("Check signout status in: {}", currentStatus);
                        // swap selection
                        if (EldRuleSet.STATUSES_SIGNOUT_ONDUTY_OPTION.contains(currentStatus.getId())) {
                            currentStatus = model.getStatusDefinition("statusOnDutyNotDriving");
                            if (currentStatus == null) {
                                currentStatus = model.currentStatus;
                            }
                        }
                        // Both dialog callbacks save whatever status the user picked, so either
                        // choice completes the sign-out with that status.
                        screenModel.showSignoutConfirm(
                                model.signOutStatus, currentStatus,
                                newStatus -> signoutSavingStatus(user, (EldRuleSet.StatusDefinition) newStatus, submitEvents),
                                newStatus -> signoutSavingStatus(user, (EldRuleSet.StatusDefinition) newStatus, submitEvents),
                                getContext());
                    } else if (EldRuleSet.STATUSES_SIGNOUT_AS_OFFDUTY.contains(currentStatus.getId())) {
                        log.debug("Signing out will change the status to {}", model.signOutStatus.getName());
                        signoutSavingStatus(user, model.signOutStatus, submitEvents);
                    } else {
                        log.debug("Signing out will not change the status, driver is already: {}", currentStatus.getName());
                        signoutSavingStatus(user, currentStatus, submitEvents);
                    }
                }, err -> {
                    log.error("proposeSignOut dependency zip error: ", err);
                    // The flow stops here on failure and no dialog follows, so the context is
                    // released.
                    contextRef = null;
                }));
    }

    /**
     * Statuses are compared with equals, so a sign-out status that is a separate but equal object
     * counts as unchanged and suppresses the dialog.
     */
    private boolean shouldDisplaySignoutConfirm(StatusConfirmationDataModel model) {
        EldRuleSet.StatusDefinition currentStatus = model.currentStatus;
        String statusId = currentStatus.getId();
        return !model.signOutStatus.equals(currentStatus) && !EldRuleSet.STATUSES_SIGNOUT_KEEP_STATUS.contains(statusId)
                && !EldRuleSet.STATUSES_SIGNOUT_AS_OFFDUTY.contains(statusId);
    }

    private void signoutDirectly(Core360User user, EldRuleSet.StatusDefinition status) {
        // Starts the security sign-out for the user under the current account, carrying a null
        // status on the non-ELD path and the chosen status otherwise.
        SecurityHelper.startSignOut(application, null, accountModel.getCurrentAccountLegacy(), user.getUserId(), null, status);
    }

    private void signoutSavingStatus(Core360User user, EldRuleSet.StatusDefinition statusDefinition, boolean submitEldEvents) {
        // No dialog is shown after this point, so the context is dropped first.
        contextRef = null;
        accountModel.getCurrentAccountLegacy();
        // The user is emitted before any sign-out work starts, so observeSignedOut subscribers
        // hear about the user even if a later step fails.
        signOutSubject.onNext(user);
        if (!submitEldEvents) {
            // Without event submission, the status travels inside the security sign-out call
            // itself.
            signoutDirectly(user, statusDefinition);
            eventBroadcast.postEvent("event_signout");
            return;
        }

        log.info("Signout user: {} , will create 3 events.", user);
        // The login, the status change to the chosen status and the logout are handed to
        // RxHelper.batchSubscribe in that order on the IO scheduler, under one shared error
        // message.
        actionDisposables.add(
                RxHelper.batchSubscribe(
                        schedulerProvider.io(),
                        schedulerProvider.io(),
                        "Submit eld event error.",
                        log,
                        eldModel.submitEldEventForDriver(user.getUserId(), "login", "driver"),
                        eldModel.submitEldEventForDriver(user, "statusChange", statusDefinition, "driver", null, new Date()),
                        eldModel.submitEldEventForDriver(user.getUserId(), "logout", "driver"))
        );
        eventBroadcast.postEvent("event_signout");
    }

    @Override
    public void commitStatusChange(Workflow workflow) {
        // Returns at once unless the workflow carries a sign-out status; the field is reset below
        // once it is applied, so later calls for the same workflow also return here.
        if (workflow.signOutStatus == null) return;
        Core360Account account = accountModel.getCurrentAccountLegacy();
        // The user is found through the "targetUserId" stored in the workflow state; when no user
        // is found, the status stays on the workflow.
        String userId = workflow.state.getString("targetUserId");
        Core360User user = userModel.getUserLegacy(account, userId);
        if (user == null){
            log.warn("can't find user in sign out");
        } else {
            String statusId = ((EldRuleSet.StatusDefinition)workflow.signOutStatus).getId();
            log.info("workflow.signOutStatus: " + statusId);
            // A status-change event is submitted only when it changes something. Off duty applies
            // unless the current (or default) status is in the keep set, and on duty not driving
            // applies only when the driver is not already in it; any other status id submits
            // nothing. For example, "statusOnDutyNotDriving" with a current
            // "statusOnDutyNotDriving" is filtered out.
            actionDisposables.add(
                    eldModel.getCurrentStatusDefinition(user).switchIfEmpty(eldModel.getDefaultStatusDefinition(user))
                            .filter(def -> ("statusOffDuty".equals(statusId) && !EldRuleSet.STATUSES_SIGNOUT_KEEP_STATUS.contains(def.getId()))
                            || ("statusOnDutyNotDriving".equals(statusId) && !"statusOnDutyNotDriving".equals(def.getId())))
                            .flatMap(def -> eldModel.submitEldEventForDriver(user, "statusChange", statusId, "driver").toMaybe())
                            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.io())
                            .subscribe(event -> log.info("workflow.signOutStatus success"),
                                    err -> log.error("workflow.signOutStatus error ", err)));
            // Cleared as soon as the submission is started rather than when it succeeds.
            workflow.signOutStatus = null;
        }
    }
}
