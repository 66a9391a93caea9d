/*
 * Handles status selection at login for one driver, building on EldDriverStatusPresenter. On
 * attach it loads the driver into the inherited driver field. It then follows the ELD event sync,
 * reloading the status selection on each step up to and including the first success. The loaded
 * model is cut down to statuses that need no vehicle before it is shown. Signing out chains login,
 * status change and logout events. Choosing a status, or the in-charge status, submits it through
 * the "login" workflow and closes the view.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.content.Context;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.mvp.datas.StatusSelectionDataModel;
import com.renrorel.drive.modules.eld.mvp.views.StatusSelectionAtLoginView;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.UserModel;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusSelectionAtLoginPresenter extends EldDriverStatusPresenter<StatusSelectionAtLoginView> {

    protected static final Logger log = LoggerFactory.getLogger(StatusSelectionAtLoginPresenter.class);

    private final SyncModuleClient syncModuleClient;
    private final UserModel userModel;
    private final AccountModel accountModel;
    private final String driverId;

    public StatusSelectionAtLoginPresenter(DriveAppComponent component, Context context, String driverId) {
        super(component, context);
        this.syncModuleClient = component.syncModuleClient();
        this.userModel = component.userModel();
        this.accountModel = component.accountModel();
        this.driverId = driverId;
    }

    @Override
    public void attachView(StatusSelectionAtLoginView view) {
        super.attachView(view);

        // The driver is stored in doOnSuccess before the sync is observed, so loadStatusSelection
        // and the later actions see it. takeUntil emits the first successful status too and then
        // completes.
        disposables.add(userModel.getUser(accountModel.getCurrentAccountLegacy(), driverId)
                .subscribeOn(scheduler.io())
                .doOnSuccess(driver -> this.driver = driver)
                .flatMapObservable(user -> syncModuleClient.observeSyncingStep(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                        .takeUntil(Core360SyncStatus::isSuccess))
                .subscribe(status -> {
                    loadStatusSelection(driver, true, false, true);
                }, e -> log.error("Lost status error", e)));
    }

    @Override
    public void onSignout(final EldRuleSet.StatusDefinition definition) {

        log.debug("Starting sign out status: {}", definition.getName());
        // to logout we have to log in and log off
        actionDisposables.add(eldModel.submitEldEventForDriver(driver.getUserId(), "login", "driver")
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .flatMap(internalLegacy -> eldModel.submitEldEventForDriver(driver, "statusChange", definition, "driver", null, new Date()))
                .flatMap(internalData -> eldModel.submitEldEventForDriver(driver.getUserId(), "logout", "driver"))
                .subscribe(legacy -> {
                    log.debug("onSignout login, status change and logout events saved");
                }, e -> log.error("onSignout submit eld event error ", e)));

        // The view closes at once, without waiting for the three events to be saved.
        getView().close();
    }

    @Override
    public void setInChargeStatus() {
        // The view is checked again in the callback because it may have detached before the
        // definition arrives.
        actionDisposables.add(prepare(eldModel.getInChargeStatusDefinition(driver))
                .subscribe(definition -> {
                    log.debug("setInChargeStatusDefinition {}", definition.getName());
                    // The in-charge definition is submitted with no note and true, then the toast
                    // is shown using the driver's name.
                    eldModel.submitEldEventWorkflow("login", definition,
                            null, true);
                    ActivityHelper.showToast(context, resResolver.getString(R.string.in_charge_change_toast, driver.getName()));
                    if (getView() != null) {
                        getView().close();
                    }
                }, e -> log.error("getInChargeStatusDefinition error ", e)));
    }

    @Override
    void onStatusSelectionDataModelLoaded(StatusSelectionDataModel model) {
        log.debug("displayStatuses canElectPrimary: {}, canSignOut: {}"
                , model.canElectPrimaryDriver, model.canSignOut);
        // A model that arrives after the view has detached is dropped.
        if (getView() == null) {
            return;
        }

        // at login only statuses that don't require a vehicle are offered
        model.statusDefinitions = new ArrayList<>(CollectionHelper.filter(model.statusDefinitions, value -> {
            return !value.getVehicleRequired();
        }));

        getView().displayStatuses(model.statusDefinitions, model.driverName, model.canElectPrimaryDriver, model.canSignOut, null);
    }

    /**
     * Unlike setInChargeStatus, this passes the user's note and false to the workflow, then closes
     * the view if it is attached.
     */
    public void setStatus(EldRuleSet.StatusDefinition definition, String note) {
        log.debug("setStatus {} {}", definition.getId(), note);
        eldModel.submitEldEventWorkflow("login", definition, note, false);
        if (getView() != null) {
            getView().close();
        }
    }
}
