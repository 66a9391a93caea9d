/*
 * Base for presenters that show one driver's ELD logs for a day. Loading waits on two conditions:
 * the UI must have called startLoadingData, and both driver and timeZone must be set. loadData
 * checks both and returns quietly until they hold, so it can be called from either side in any
 * order. loadTimezoneUser sets driver but leaves assigning timeZone to its caller, and
 * executeLoadData holds each subclass's actual fetching.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldProposalModel;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.mvp.views.EldLogsDetailsView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EldLogsDetailsPresenter<V extends EldLogsDetailsView> extends LoadingPresenter<V> {

    protected static final long MAX_EVENTS_MONKEY_KILLER = 1000;

    private static final Logger log = LoggerFactory.getLogger(EldLogsDetailsPresenter.class);

    protected final UserModel userModel;
    protected final AccountModel accountModel;
    protected final EldDataAccess eldDataAccess;
    protected final EldContextDataAccess eldCtxDataAccess;
    protected final SchedulerProvider scheduler;
    protected final EldModel eldModel;
    protected final EldProposalModel eldProposalModel;
    protected final VehicleModel vehicleModel;
    protected final ResourceResolverModel resResolver;
    protected final EldStatusHelper eldStatusHelper;

    /**
     * Set by loadTimezoneUser; together with timeZone it decides dataPreloaded.
     */
    protected Core360User driver;
    protected String dayId;
    protected String driverId;
    protected TimeZone timeZone;

    protected Disposable dataInitDisposable;
    /**
     * Set by startLoadingData and cleared on detach, so after the view reattaches nothing loads
     * until the UI signals again.
     */
    protected boolean uiReadyToLoad;

    public EldLogsDetailsPresenter(DriveAppComponent appComponent, String driverId, String dayId) {
        super(appComponent);
        this.userModel = appComponent.userModel();
        this.accountModel = appComponent.accountModel();
        this.eldDataAccess = appComponent.eldDataAccess();
        this.eldCtxDataAccess = appComponent.eldContextDataAccess();
        this.scheduler = appComponent.schedulerProvider();
        this.eldModel = appComponent.eldModel();
        this.eldProposalModel = appComponent.eldProposalModel();
        this.vehicleModel = appComponent.vehicleModel();
        this.resResolver = appComponent.resourceResolverModel();
        this.eldStatusHelper = appComponent.eldStatusHelper();

        this.dayId = dayId;
        this.driverId = driverId;
    }

    /**
     * Resolves the current account's user for driverId, stores it in driver as a side effect, then
     * returns that driver's ELD time zone. toSingle turns an empty user lookup into an error, so
     * driver is left unchanged in that case.
     */
    protected Single<TimeZone> loadTimezoneUser() {
        return userModel.getUser(accountModel.getCurrentAccountLegacy(), driverId)
                .toSingle()
                .doOnSuccess(user -> this.driver = user)
                .flatMap(user -> eldDataAccess.getEldTimezone(driver));
    }

    protected boolean dataPreloaded() {
        return timeZone != null && driver != null;
    }

    @Override
    public void startLoadingData() {
        this.uiReadyToLoad = true;
        loadData();
    }

    /**
     * Loads data once the UI is ready and the driver and timezone are known
     */
    protected void loadData() {
        if (!this.uiReadyToLoad || !dataPreloaded()) {
            return;
        }

        log.info("loadData for {} on timezone:{} at dayId:{}", driver, timeZone, dayId);
        // Earlier subscriptions are cleared, so a repeated load replaces them instead of adding to
        // them.
        disposables.clear();
        executeLoadData();
    }

    /**
     * Override and load data accordingly
     */
    protected abstract void executeLoadData();

    /**
     * Disposes the initial-data subscription and drops the ready flag, so later loadData calls do
     * nothing until startLoadingData runs again.
     */
    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        dataInitDisposable.dispose();
        this.uiReadyToLoad = false;
    }

}
