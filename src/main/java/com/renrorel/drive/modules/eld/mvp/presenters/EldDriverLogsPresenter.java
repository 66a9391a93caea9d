/*
 * Handles the actions of the per-day logs screen: certifying a day, starting a road inspection,
 * saving an email-logs event, and signing out after certification. linkCertify keeps isCertified
 * in step with the certification model for one day. certify and certifyEldEvents read that flag to
 * pick what follows a successful certification. certify only opens the view's validation dialog
 * and passes certifyEldEvents as the callback that does the work. Fields such as user,
 * appComponent, eldModel, scheduler and the disposable containers are inherited.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.content.Context;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.models.EldCertificationModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogsView;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.system.SignoutModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.disposables.Disposable;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverLogsPresenter extends EldDayIdPagerPresenter<EldDriverLogsView> {

    private static final Logger log = LoggerFactory.getLogger(EldDriverLogsPresenter.class);

    public final AssignmentModel assignmentModel;
    public final ScreenModel screenModel;
    public final DriverModel driverModel;

    private final EldCertificationModel eldCertificationModel;
    private final EldEventBuilderModel eldEventBuilderModel;

    private final EventBroadcast eventBroadcast;

    private final SignoutModel signoutModel;


    /**
     * Written only by linkCertify, and false until its first emission.
     */
    private boolean isCertified;

    /**
     * Kept apart from the shared containers so that each linkCertify can replace it; it is
     * disposed here on detach.
     */
    private Disposable certifyDisposable;

    private final Context context;

    public EldDriverLogsPresenter(DriveAppComponent appComponent, Context context) {
        super(appComponent);
        this.context = context;
        assignmentModel = appComponent.assignmentModel();
        this.eldCertificationModel = appComponent.eldCertificationModel();
        this.screenModel = appComponent.screenModel();
        this.driverModel = appComponent.driverModel();
        this.eldEventBuilderModel = appComponent.eldEventBuilderModel();
        this.eventBroadcast = appComponent.eventBroadcast();
        this.signoutModel = appComponent.signoutModel();
    }

    public void certify(String dayId) {
        appComponent.eldModel();
        String driverId = user.getUserId();
        // The dialog gets the current isCertified and calls certifyEldEvents back with its own
        // sign-out choice.
        getView().displayValidationDialog(true, this::certifyEldEvents, driverId, dayId, isCertified);
    }

    protected void certifyEldEvents(String driverId, String dayId, Boolean signoutAfterCertify) {
        EldCertificationModel certificationModel = appComponent.eldCertificationModel();
        // A local copy keeps the value from before the request, so a flip by linkCertify while the
        // request runs does not change the branch below.
        boolean isCertified = this.isCertified;

        actionDisposables.add(prepareAction(certificationModel.certifyEldEvent(driverId, dayId, new Date()))
                .subscribe(
                        resultData -> {
                            if (getView() == null || !isViewAttached()) {
                                return;
                            }
                            log.debug("displaySuccessDialog");
                            // Re-certifying a day that was already certified shows no dialog and
                            // does not sign out.
                            if (!isCertified) {
                                // signoutAfterCertify is unboxed here, so the callback must pass a
                                // non-null value.
                                if (signoutAfterCertify) signOut();
                                else getView().displaySuccessDialog(true);
                            }
                        },
                        e -> {
                            log.error("certifyEldEvents failed ", e);
                            if (getView() != null && isViewAttached()) getView().displaySuccessDialog(false);
                        }
                ));
    }

    public void createStartInspectionEvent(String driverId) {
        // The submission runs on the io scheduler and its result is ignored; nothing touches the
        // view, so there is no switch back to the UI thread.
        actionDisposables.add(eldModel.submitEldEventForDriver(driverId, "inspectionStart", "driver")
                .subscribeOn(scheduler.io())
                .subscribe(
                        (eldEventLegacy) -> {
                        },
                        e -> log.error("Create Start Inspection EldEvent error: {}", e)
                ));
    }

    public void showEldRoadInspectionScreen(String dayId, Core360User driver) {
        // Does not wait for the event to be saved before opening the inspection screen.
        createStartInspectionEvent(driver.getUserId());
        screenModel.showEldRoadInspectionScreen(driver, dayId);
    }

    public void linkCertify(String dayId) {
        if (certifyDisposable != null) certifyDisposable.dispose();
        // Maps each day to whether it is certified and asserts that this runs off the UI thread.
        // It seeds false and passes only changes. Example: false, false, true shows false and then
        // true, and only these update the title.
        certifyDisposable = eldCertificationModel.observeEldEventDayChange(user, dayId)
                .map(day -> day.getWhenCertified() != null)
                .doOnNext(RxHelper::assertNonUi)
                .startWith(false)
                .distinctUntilChanged()
                .observeOn(scheduler.ui())
                .subscribe(isCertified -> {
                    log.debug("isCertified changed to {}", isCertified);
                    this.isCertified = isCertified;
                    getView().displayCertifyTitle(isCertified);
                }, e -> log.error("linkCertify error", e));
    }

    public void sendEmailLogs(String periodsLabel, String message) {
        actionDisposables.add(eldEventBuilderModel.saveEmailLogsEvent(user, periodsLabel, message)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(
                        (eldEventLegacy) -> screenModel.showToast(R.string.email_log_event_save_sucess),
                        (error) -> {
                            log.error("Send email logs event error. ", error);
                            screenModel.showToast(R.string.email_log_event_save_error);
                        }));
    }

    private void signOut() {
        // firstElement takes just the first sign-out emission and then exits the view. The
        // subscription is made before signOut is called, so it is already listening when sign-out
        // starts.
        disposables.add(signoutModel.observeWorkflowSignOut().firstElement().observeOn(scheduler.ui())
                .subscribe(b -> {
                    getView().exit();
                }, e -> log.error("signout error ", e)));
        signoutModel.signOut(this.user, this.context);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // This subscription is not in the shared containers, so the parent's detach would not
        // dispose it.
        if (certifyDisposable != null) certifyDisposable.dispose();
        super.detachView(retainInstance);
    }
}
