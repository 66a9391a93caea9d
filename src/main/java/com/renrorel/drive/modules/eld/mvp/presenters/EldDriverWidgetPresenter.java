/*
 * Drives the ELD driver widget for one selected driver. loadDriverDetail resets every per-driver
 * subscription and, if asked to, requests an ELD event sync and waits for it before calling
 * loadWidgetData. loadWidgetData connects the driver summary, the rule burndown, the motion-based
 * status lockdown and the rule-relevant triggers to the view. The motion subscription writes
 * currentlyInMotion and lockDownStatusSelection, and onStatusSelectionDataModelLoaded reads them
 * to decide whether the status list may be shown. Status changes go through setStatus, which
 * either asks the view for an annotation or submits at once through setAnnotatedStatus.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.content.Context;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.EldRuleDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.DriverSummaryDataModel;
import com.renrorel.drive.modules.eld.mvp.datas.StatusSelectionDataModel;
import com.renrorel.drive.modules.eld.mvp.views.EldActiveDriverWidgetView;
import com.renrorel.drive.modules.eld.mvp.views.SyncedDataLoadStatus;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.PairFlatMap;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverWidgetPresenter extends EldDriverStatusPresenter<EldActiveDriverWidgetView> {

  private static final Logger log = LoggerFactory.getLogger(EldDriverWidgetPresenter.class);

  private final DriverModel driverModel;
  private final SchedulerProvider scheduler;

  /**
   * When true, loadDriverDetail requests an ELD event sync and holds back the widget data until a
   * full sync is reported.
   */
  private final boolean forceFullDataSync;

  private final DriverSummaryDataModel summaryDataModel;
  private final EldTelematicModel eldTelematicModel;
  private final EldDataChangeModel eldDataChangeModel;
  private final EldRuleMonitorModel eldRuleMonitorModel;
  private final EldContextDataAccess eldContextDataAccess;
  private final SyncModuleClientLegacy syncModuleClient;

  private final EldRuleDisplayHelper eldRuleDisplayHelper;

  private final LockDownModel lockDownModel;

  /**
   * Holds every subscription tied to the currently loaded driver. It is cleared on each
   * loadDriverDetail and in disposeAll, so streams of a previous driver cannot keep updating the
   * view.
   */
  private final CompositeDisposable loadDriverDisposables = new CompositeDisposable();

  /**
   * Last motion value seen by the motion subscription; while true, electing a primary driver is
   * not offered in the status list.
   */
  private boolean currentlyInMotion;
  /**
   * While true, status lists from onStatusSelectionDataModelLoaded are dropped, so they cannot
   * replace the lockdown message the motion subscription put on the view.
   */
  private boolean lockDownStatusSelection;

  private final Context context;

  public EldDriverWidgetPresenter(DriveAppComponent appComponent, Context context, boolean forceFullDataSync) {
    super(appComponent, context);

    driverModel = appComponent.driverModel();

    summaryDataModel = appComponent.summaryDataModel();

    scheduler = appComponent.schedulerProvider();
    eldTelematicModel = appComponent.eldTelematicModel();
    eldContextDataAccess = appComponent.eldContextDataAccess();
    eldDataChangeModel = appComponent.eldDataChangeModel();
    eldRuleMonitorModel = appComponent.eldRuleMonitorModel();
    this.forceFullDataSync = forceFullDataSync;

    // Turns rule monitor output into burndown display data, using the base presenter's resource
    // resolver.
    eldRuleDisplayHelper = new EldRuleDisplayHelper(resResolver);
    this.context = context;

    this.syncModuleClient = appComponent.syncModuleClient();

    this.lockDownModel = appComponent.lockDownModel();

  }

  @Override
  public void onSignout(EldRuleSet.StatusDefinition statusDefinition) {
    // The account is read when onSignout runs, not when the submit completes, and that value is
    // passed to the sign-out call.
    Core360Account account = appComponent.accountModel().getCurrentAccountLegacy();
    // The status-change event is submitted first, and sign-out starts only if the submit succeeds;
    // a failed submit is only logged, so the driver stays signed in. Both subscribing and
    // observing stay on io because no view is touched.
    actionDisposables.add(eldModel
            .submitEldEventForDriver(driver, "statusChange", statusDefinition.getId(), "driver")
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.io())
            .subscribe(eldEvent -> SecurityHelper.startSignOut(context, null, account, driver.getUserId(),null,null), e -> log.error("sign out submit status error ", e))
    );
  }

  public void loadDriverDetail(final Core360User driver) {
    // Clearing first cancels any pending sync wait and all streams of the previous driver, even
    // when the new driver is null.
    loadDriverDisposables.clear();

    // A null new driver also counts as a change here, so switching from a driver to null blanks
    // the view as well.
    if (this.driver != null && !this.driver.equals(driver)) {
      // if detail changes the driver
      // reset ui view data so it wont display stale info
      getView().displayDriver("", "", false, false);
    }

    this.driver = driver;
    // With a null driver the presenter keeps no driver subscriptions at all.
    if (driver == null) {
      return;
    }

    getView().setRuleOutputStatus(SyncedDataLoadStatus.LOADING);
    // The status selection is loaded right away, so the list can appear while the sync wait below
    // still holds back the rest.
    loadStatusSelection(driver, false, false, false);

    // in case we just opened the eld widget, we need to make sure we have the latest data
    if (forceFullDataSync) {
      // The sync is requested for the ELD event day source, while the wait below observes full
      // syncs of the ELD event source.
      syncModuleClient.syncCore360Now(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT_DAY);

      Single<Core360SyncStatus> single = syncModuleClient.observeFullSyncSuccess(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
              .timeout(60, TimeUnit.SECONDS)
              .subscribeOn(scheduler.io())
              .observeOn(scheduler.ui())
              .onErrorResumeNext(e -> {
                if (e instanceof TimeoutException) {
                  log.warn("observeFullSyncSuccess timeout");
                  // The view is told the data is unavailable, but loading is not abandoned: if the
                  // untimed wait succeeds later, loadWidgetData still runs.
                  getView().setRuleOutputStatus(SyncedDataLoadStatus.ERROR_UNAVAILABLE);
                  // on timeout, keep waiting for the full sync without a time limit
                  return syncModuleClient.observeFullSyncSuccess(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                          .subscribeOn(scheduler.io());
                }
                log.error("observeFullSyncSuccess error", e);
                // Any other error reaches the subscriber, which only logs it, so widget data is
                // never loaded for this driver in that case.
                return Single.error(e);
              });

      loadDriverDisposables.add(prepare(single)
              .subscribe(status -> {
                loadWidgetData();
              }, e -> log.error("observeFullSyncSuccess error", e)));
    } else {
      loadWidgetData();
    }
  }

  private void loadWidgetData() {
    // Relies on driver being non-null, which loadDriverDetail checks before either call site.
    log.info("loadWidgetData {}", driver.getUserId());

    loadDriverDisposables.add(prepare(summaryDataModel.observeDriverSummary(driver))
            .subscribe(eldDriverSummaryData -> {
              // The primary-driver flag below is fetched off the UI thread before the driver is
              // displayed; a failed lookup shows the driver as not primary.
              String statusName = eldDriverSummaryData.getStatusName();
              if (statusName == null) {
                // A summary without a status name is shown with the localized unknown label
                // instead of null.
                statusName = resResolver.getString(R.string.unknown);
              }

              //Display driver name and the status of driver.
              final String name = eldDriverSummaryData.getDriver().getName();
              final String status = statusName;
              // This inner subscription goes into the same composite, so a driver change cancels
              // it too. Each summary emission adds one more lookup.
              loadDriverDisposables.add(driverModel.isPrimaryDriver(driver)
                      .doOnError(e -> log.error("get isPrimaryDriver error", e))
                      .onErrorReturnItem(false)
                      .subscribeOn(scheduler.io())
                      .observeOn(scheduler.ui())
                      .subscribe(isPrimary -> ((EldActiveDriverWidgetView)getView()).displayDriver(name, status, isPrimary, driver.isEldExempt()),
                              e -> log.error("display driver error: ", e)));
            }, e -> log.error("get driver summary error: ", e)));

    // Runs alongside the streams below rather than after them; each of them updates a separate
    // part of the view.
    updateRuleEvalResult(driver);

    // PairFlatMap pairs each motion value (item) with one drivers snapshot (mappedItem). Because
    // of take(1), each motion emission triggers exactly one snapshot read and no later driver
    // changes.
    loadDriverDisposables.add(eldTelematicModel.vehicleInMotion()
            .flatMap(vehicleInMotion -> driverModel.observeDriversData().take(1), PairFlatMap::new)
            .observeOn(scheduler.ui())
            .subscribe(vehicleWithDrivers -> {
                      // An empty motion value counts as stationary.
                      Boolean vehicleInMotion = vehicleWithDrivers.item.orElse(false);
                      boolean isMultipleDrivers = vehicleWithDrivers.mappedItem.getDrivers().size() > 1;
                      boolean isPrimaryDriver = driver.equals(vehicleWithDrivers.mappedItem.getPrimaryDriver());

                      currentlyInMotion = vehicleInMotion;

                      // Worked cases: stationary unlocks the selection. Moving with two drivers
                      // where this one is not primary also unlocks it. Moving as the only driver,
                      // or as the primary driver, shows the lockdown message. Example: one driver,
                      // moving, not primary gives isMultipleDrivers false, so the selection is
                      // locked.
                      if (!vehicleInMotion) {
                        lockDownStatusSelection = false;
                        loadStatusSelection(driver, false, false, false);
                      } else {
                        if (isMultipleDrivers && !isPrimaryDriver) {
                          lockDownStatusSelection = false;
                          loadStatusSelection(driver, false, false, false);
                        } else {
                          log.debug("Locking down status selection for {}", driver);
                          lockDownStatusSelection = true;
                          getView().lockDownStatusChange(resResolver.getString(R.string.label_status_change_lockdown));
                        }
                      }

                      // Driver lockdown follows the lockDownModel setting only for the primary
                      // driver while moving; every other case clears it.
                      if (vehicleInMotion && isPrimaryDriver) {
                        getView().lockDownDriver(lockDownModel.isLockDownEnabled());
                      } else {
                        getView().lockDownDriver(false);
                      }

                    }
                    , e -> log.error("vehicleInMotion statusSelection error: ", e)
            )
    );

    // Each rule-relevant data change reloads status selection for the reported drivers. Those
    // results still go through onStatusSelectionDataModelLoaded, so an active lockdown keeps them
    // hidden.
    loadDriverDisposables.add(eldDataChangeModel.observeRuleRelevantTriggersForDrivers()
            .observeOn(scheduler.ui())
            .subscribe(
                    drivers -> loadStatusSelection(drivers, false, false, false),
                    e -> log.error("rule relevant statusSelection error:", e)
            ));
  }

  private void updateRuleEvalResult(Core360User driver) {
    // For ELD-exempt drivers no rule stream starts, and the rule output status keeps whatever was
    // set earlier.
    if (driver == null || driver.isEldExempt()) {
      return;
    }

    getView().setRuleOutputStatus(SyncedDataLoadStatus.LOADING);

    // switchMap drops the running rule stream whenever the sign-in state changes. Signed-in
    // drivers get dynamic updates with argument 1L; signed-out drivers get static updates.
    loadDriverDisposables.add(
            driverModel.observeSignedIn(driver)
                    .switchMap(signed ->
                            signed ?
                                    eldRuleMonitorModel.observeDynamicUpdates(driver, 1L) :
                                    eldRuleMonitorModel.observeStaticUpdates(driver)
                    )
                    .flatMapSingle(ruleOutput -> eldRuleDisplayHelper.prepareBurndownDisplay(ruleOutput.getRuleResult().overall, ruleOutput.getWhenEvaluated(), ruleOutput.getDriver()))
                    .observeOn(scheduler.ui())
                    .doOnNext(ruleEvalBurndownDisplayed -> {
                      // All view updates happen here in doOnNext; the subscriber's own onNext does
                      // nothing.
                      getView().setRuleOutputStatus(SyncedDataLoadStatus.LOADED);
                      getView().displayHours(ruleEvalBurndownDisplayed.durationRemaining, ruleEvalBurndownDisplayed.progress, ruleEvalBurndownDisplayed.description, ruleEvalBurndownDisplayed.gaining);
                    })
                    .subscribe(
                            ruleOutputDisplayDataModel -> {
                              // no action required.
                            },
                            e -> {
                              // An error ends the whole chain with no retry, so the rule display
                              // stays in ERROR until the driver is loaded again.
                              getView().setRuleOutputStatus(SyncedDataLoadStatus.ERROR);
                              log.error("eldRuleMonitorUpdate error: ", e);
                            }
                    )
    );
  }

  public void setStatus(EldRuleSet.StatusDefinition statusDefinition) {
    // Assumes a driver is loaded; driver is dereferenced here with no check.
    log.debug("driver {} {}", driver.getUserId(), statusDefinition.getName());

    // requiresAnnotation is checked first, so a status with both flags opens the dialog with false
    // rather than true.
    if (statusDefinition.getRequiresAnnotation()) {
      getView().displayAnnotationDialog(false);
    } else if (statusDefinition.getPromptForAnnotation()) {
      getView().displayAnnotationDialog(true);
    } else {
      // Statuses needing no annotation are submitted at once with a null annotation.
      setAnnotatedStatus(statusDefinition,null);
    }
  }

  public void setAnnotatedStatus(EldRuleSet.StatusDefinition statusDefinition, String annotation) {
    // The event is stamped with the device's current time when this method runs.
    actionDisposables.add(eldModel
            .submitEldEventForDriver(driver, "statusChange", statusDefinition, "driver", annotation, new Date())
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .subscribe(eldEvent -> {
              // The result arrives later on the UI thread, and the view may have detached by then;
              // in that case the refresh and the primary-driver change are both skipped.
              if (getView() != null && isViewAttached()) {
                loadStatusSelection(driver, false, false, false);
                getView().displayStatus(eldEvent.getStatus().getName());
                // The driver becomes in charge only after the event is saved, and only for
                // statuses flagged as setting the primary driver.
                if (statusDefinition.isSettingPrimary)
                  eldModel.setDriverInCharge(driver);
              }
            },e -> log.error("save status change eld event error: ", e))
    );
  }

  @Override
  public void setInChargeStatus() {
    eldModel.setDriverInCharge(driver);
  }

  @Override
  void onStatusSelectionDataModelLoaded(StatusSelectionDataModel data) {
    // Keeps the lockdown message set by the motion subscription from being replaced by the status
    // list.
    if (lockDownStatusSelection) {
      return;
    }

    // Electing a primary driver is offered only when the vehicle was last seen stationary and the
    // data allows it. For example, moving with canElectPrimaryDriver true still passes false.
    getView().displayStatuses(data.statusDefinitions, data.driverName, !currentlyInMotion && data.canElectPrimaryDriver, true, resResolver.getString(R.string.label_status_change));
  }

  public void startSignout() {
    proposeSignOut();
  }

  @Override
  protected void disposeAll() {
    super.disposeAll();
    // Per-driver streams are cleared after the base presenter's own disposal.
    loadDriverDisposables.clear();
  }

  public void displayMenu() {
    // Added to the base disposables, not the per-driver composite, so a driver switch does not
    // cancel a pending menu lookup.
    disposables.add(eldDataAccess
            .getTodayDayId(driver)
            .observeOn(scheduler.ui())
            .subscribe(s -> getView().showMenuDetails(driver, s), e -> log.error("showMenuDetails error: ", e)));
  }

  public boolean isMultipleDrivers() {
    // Reads the current driver list synchronously; true for two or more drivers.
    return driverModel.getDrivers().size() > 1;
  }
}
