/*
 * Drives the sign-in screen for one driver, given by id. On attach it watches sign-outs and, when
 * this driver signs out, returns the ELD workflow to user login and closes the view. On load it
 * shows the driver's user record and resets the status display. Then, after each successful sync
 * step of the ELD event source, it fetches that driver's latest status change event and shows when
 * it occurred and how long ago. Every subscription is added to the inherited disposables.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.support.annotation.NonNull;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.mvp.views.EldSignInView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.SignoutModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.UserModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldUserSignInPresenter extends LoadingPresenter<EldSignInView> {

    protected static final Logger log = LoggerFactory.getLogger(EldUserSignInPresenter.class);

    /**
     * Fixed for the presenter's life; used to filter sign-out notices and to query the user and
     * the latest event.
     */
    private final String driverId;

    private final UserModel userModel;
    protected final SchedulerProvider scheduler;
    private final SyncModuleClient syncModuleClient;
    private final EldDataAccess eldDataAccess;
    private final ContextHistoryModel historyModel;
    private final EldModel eldModel;
    private final SignoutModel signoutModel;

    public EldUserSignInPresenter(DriveAppComponent component, @NonNull String driverId) {
        super(component);
        this.driverId = driverId;

        userModel = component.userModel();
        scheduler = component.schedulerProvider();
        syncModuleClient = component.syncModuleClient();
        eldDataAccess = component.eldDataAccess();
        historyModel = component.historyModel();
        eldModel = component.eldModel();
        signoutModel = component.signoutModel();
    }

    @Override
    public void attachView(EldSignInView view) {
        super.attachView(view);

        // Sign-outs of other users pass by unhandled; for this driver the workflow is reset before
        // the view is closed, on the UI thread.
        disposables.add(signoutModel.observeSignedOut()
                .filter(user -> user.getUserId().equals(driverId))
                .observeOn(scheduler.ui())
                .subscribe(user -> {
                    cancelSignedIn();
                    getView().close();
                }, e -> log.error("signoutModel ", e)));
    }

    @Override
    public void startLoadingData() {

        // The user query goes through the base class's prepare before the result is handed to the
        // view.
        disposables.add(prepare(userModel.mayUserFromCurrentAccount(driverId))
                .subscribe(user -> getView().display(user)
                        , e -> log.error("get user error", e)));

        // Placeholders, a null time and -1, stay on screen until a successful sync yields an event
        // for this driver.
        getView().displaySinceStatus(null);
        getView().displayTotalHourStatus(-1L);

        // Each successful step triggers a fresh query; flatMapMaybe emits nothing when the driver
        // has no status change event, so the placeholders remain.
        disposables.add(syncModuleClient.observeSyncingStep(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                .subscribeOn(scheduler.io())
                .filter(status -> status.isSuccess())
                .flatMapMaybe(status -> eldDataAccess.mayLatestStatusChangeEvent(driverId))
                .observeOn(scheduler.ui())
                .subscribe(event -> {
                    getView().displaySinceStatus(event.getWhenOccurred());
                    // Elapsed milliseconds from the event to now; an event 2.5 hours old gives
                    // 9,000,000.
                    long l = System.currentTimeMillis() - event.getWhenOccurred().getTime();
                    getView().displayTotalHourStatus(l);
                },e -> log.error("get user error", e)));
    }

    private void checkFullDriverLogs() {
    }

    public void cancelSignedIn() {
        eldModel.returnToUserLoginWorkflow(false);
    }
}
