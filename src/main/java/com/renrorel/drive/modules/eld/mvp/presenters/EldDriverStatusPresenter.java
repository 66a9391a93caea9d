/*
 * Base for presenters that show and change a driver's duty status. loadDriverData stores the
 * driver and shows the name of the latest status change. loadStatusSelection fetches three facts
 * in parallel, combines them into a StatusSelectionDataModel and passes it to the subclass through
 * onStatusSelectionDataModelLoaded. Subclasses supply sign-out and in-charge handling.
 * proposeSignOut uses the driver stored by loadDriverData, so that call must come first.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.content.Context;
import android.support.annotation.UiThread;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.data.EldDriverSummaryData;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.mvp.datas.StatusConfirmationDataModel;
import com.renrorel.drive.modules.eld.mvp.datas.StatusSelectionDataModel;
import com.renrorel.drive.modules.eld.mvp.views.DriverStatusView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.SignoutModel;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A presenter responsible for showing and setting the driver status.
 */
public abstract class EldDriverStatusPresenter<V extends DriverStatusView> extends LoadingPresenter<V> {

    protected static final Logger log = LoggerFactory.getLogger(EldDriverStatusPresenter.class);

    protected final EldDataAccess eldDataAccess;
    protected final EldModel eldModel;
    protected final ResourceResolverModel resResolver;
    protected final SchedulerProvider scheduler;

    protected final EventBroadcast eventBroadcast;

    protected final SignoutModel signoutModel;

    /**
     * Null until loadDriverData runs.
     */
    protected Core360User driver;

    protected List<EldDriverSummaryData> eldDriverSummaryDatas;
    /**
     * Replaced only by an event that has a status with a name.
     */
    protected EldEvent eldEvent;
    /**
     * Cached copy of the latest status selection result, set just before the subclass callback.
     */
    protected StatusSelectionDataModel statusSelectionDataModel;

    protected Context context;

    public EldDriverStatusPresenter(DriveAppComponent component, Context context) {
        super(component);
        this.context = context;
        this.eldDataAccess = component.eldDataAccess();
        this.eldModel = component.eldModel();
        this.resResolver = component.resourceResolverModel();
        this.signoutModel = component.signoutModel();
        this.scheduler = component.schedulerProvider();
        this.eventBroadcast = component.eventBroadcast();
    }

    /**
     * Clears the disposables that hold the subscriptions made in this presenter.
     *
     * @param retainInstance the retainInstance
     */
    @Override
    public void detachView(boolean retainInstance) {
        // Stops pending loads from calling getView after the view has detached.
        disposables.clear();
        super.detachView(retainInstance);
    }

    public void loadDriverData(Core360User driver) {
        this.driver = driver;
        disposables.add(prepare(eldDataAccess.mayLatestStatusChangeEvent(driver)).subscribe(currentEvent -> {
                    // An incomplete event leaves the last shown status and eldEvent unchanged.
                    if (currentEvent == null || currentEvent.getStatus() == null || currentEvent.getStatus().getName() == null) {
                        return;
                    }
                    this.eldEvent = currentEvent;
                    getView().displayStatus(currentEvent.getStatus().getName());
                }
                , e -> log.error("get driverLog error", e)
        ));
    }

    /**
     * Subclasses may touch the view here; it is called from loadStatusSelection's subscriber.
     */
    @UiThread
    abstract void onStatusSelectionDataModelLoaded(StatusSelectionDataModel statusSelectionDataModel);

    public abstract void onSignout(EldRuleSet.StatusDefinition signoutStatus);

    public abstract void setInChargeStatus();

    public void proposeSignOut() {
        log.debug("Sign Out Option Selected");
        signoutModel.signOut(driver, this.context);
    }

    private boolean shouldDisplaySignoutConfirm(StatusConfirmationDataModel model) {
        EldRuleSet.StatusDefinition currentStatus = model.currentStatus;
        String currentStatusId = currentStatus.getId();
        return !model.signOutStatus.equals(currentStatus)
                && !EldRuleSet.STATUSES_SIGNOUT_KEEP_STATUS.contains(currentStatusId)
                && !EldRuleSet.STATUSES_SIGNOUT_AS_OFFDUTY.contains(currentStatusId);
    }

    protected void loadStatusSelection(Core360User driver, boolean includeTripEvents, boolean showPersonalUse, boolean showYardMove) {
        // Each of the three lookups runs on the io scheduler, so they can proceed at the same
        // time; the two false/flag arguments are passed through as given.
        Single<List<EldRuleSet.StatusDefinition>> statusesSingle = prepare(eldModel.getAvailableStatuses(driver, includeTripEvents, showPersonalUse,
                false, showYardMove).subscribeOn(scheduler.io()));
        Single<Boolean> isPrimarySingle = prepare(eldModel.canElectAsPrimary(driver).subscribeOn(scheduler.io()));
        Single<Boolean> allowsSignOutSingle = prepare(eldModel.currentStatusAllowsSignOut(driver).subscribeOn(scheduler.io()));
        Single<StatusSelectionDataModel> statusSelectionDataModelSingle =
                prepare(Single.zip(statusesSingle, isPrimarySingle, allowsSignOutSingle,
                        (statuses, isPrimary, allowsSignOut) ->
                                new StatusSelectionDataModel(statuses, driver.getName(), isPrimary, allowsSignOut)));
        disposables.add(statusSelectionDataModelSingle.subscribe(statusSelectionDataModel -> {
                    this.statusSelectionDataModel = statusSelectionDataModel;
                    onStatusSelectionDataModelLoaded(statusSelectionDataModel);
                }, e -> log.error("load status selection error: {}", e)
        ));
    }
}
