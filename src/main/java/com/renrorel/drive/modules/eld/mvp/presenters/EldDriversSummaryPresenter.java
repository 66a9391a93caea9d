/*
 * Feeds the drivers summary view. loadSummaries follows the drivers data: each change reports the
 * primary driver to the view and switches to a fresh summary list. Each list is displayed and
 * passed to updateRuleEval, which replaces all rule streams with one per non-exempt driver.
 * loadPrimaryDriver and loadDriver each resolve one user and ask the view to select it. Summaries
 * and rule evaluations use separate composites, so restarting one does not cancel the other.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.data.EldDriverSummaryData;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.EldRuleDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.DriverSummaryDataModel;
import com.renrorel.drive.modules.eld.mvp.views.EldDriversSummaryView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriversSummaryPresenter extends LoadingPresenter<EldDriversSummaryView> {

  private static final Logger log = LoggerFactory.getLogger(EldDriversSummaryPresenter.class);

  private final EldRuleMonitorModel eldRuleMonitorModel;
  private final EldDataAccess eldDataAccess;
  private final UserModel userModel;
  private final AccountModel accountModel;
  private final DriverModel driverModel;
  private final DriverSummaryDataModel summaryDataModel;
  private final SchedulerProvider scheduler;

  private final ResourceResolverModel resResolver;

  private final EldRuleDisplayHelper eldRuleDisplayHelper;
  /**
   * Cleared by startLoading before each reload, so repeated calls do not stack summary
   * subscriptions.
   */
  protected CompositeDisposable summariesDisposables = new CompositeDisposable();
  /**
   * Cleared at the start of each updateRuleEval, so only the latest summary list has live rule
   * streams.
   */
  private final CompositeDisposable ruleEvalDisposables = new CompositeDisposable();

  public EldDriversSummaryPresenter(DriveAppComponent appComponent) {
    super(appComponent);

    eldRuleMonitorModel = appComponent.eldRuleMonitorModel();
    eldDataAccess = appComponent.eldDataAccess();
    userModel = appComponent.userModel();
    accountModel = appComponent.accountModel();
    driverModel = appComponent.driverModel();
    summaryDataModel = appComponent.summaryDataModel();
    scheduler = appComponent.schedulerProvider();
    resResolver = appComponent.resourceResolverModel();

    eldRuleDisplayHelper = new EldRuleDisplayHelper(resResolver);
  }

  public void startLoading() {
    summariesDisposables.clear();
    loadSummaries();
  }

  public void loadPrimaryDriver() {
    // With no primary driver the Maybe completes empty: a warning is logged and selectDriver is
    // not called.
    disposables.add(driverModel
            .mayPrimaryDriver()
            .subscribeOn(scheduler.io())
            .doOnComplete(() -> log.warn("No primary driver found."))
            .observeOn(scheduler.ui())
            .subscribe(user -> getView().selectDriver(user),
                    e -> log.error("Get primary driver error: " + e)));
  }

  public void loadDriver(String driverId) {
    // If there is no current account, or no user for driverId, the chain completes with only a
    // warning, and no selection is made.
    disposables.add(prepare(
            accountModel
                    .mayCurrentAccount()
                    .subscribeOn(scheduler.io())
                    .flatMap(account -> userModel.getUser(account, driverId))
                    .doOnComplete(() -> log.warn("Found no account or user.")))
            .subscribe(user -> getView().selectDriver(user),
                    e -> log.error("load driver error with driverId: " + driverId, e)));
  }

  private void loadSummaries() {
    summariesDisposables.add(driverModel
            .observeDriversData()
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui())
            .switchMap(driversData -> {
              // Runs on the UI thread because observeOn comes before switchMap. Each drivers
              // change also drops the previous summaries stream.
              getView().notifyPrimaryDriver(driversData.getPrimaryDriver());
              return summaryDataModel.observeDriverSummaries();
            })
            .doOnComplete(() -> getView().displaySummaries(new ArrayList<>()))
            .observeOn(scheduler.ui())
            .subscribe(eldDriverSummaryDatas -> {
              // Every summary list also restarts rule evaluation, so the burndown values follow
              // the current list.
              getView().displaySummaries(eldDriverSummaryDatas);
              updateRuleEval(eldDriverSummaryDatas);
            }, e -> log.error("observeDriverSummaries error.", e)));
  }

  private void updateRuleEval(List<EldDriverSummaryData> eldDriverSummaryDatas) {
    // Clearing first stops evaluations for drivers that are no longer in the new list.
    ruleEvalDisposables.clear();
    ruleEvalDisposables.add(Observable.fromIterable(eldDriverSummaryDatas)
            .subscribeOn(scheduler.io())
            .flatMap(eldDriverSummaryData -> {
              Core360User driver = eldDriverSummaryData.getDriver();

              // Exempt drivers produce nothing, so the view gets no evaluation result for them.
              if (driver.isEldExempt()) {
                return Observable.empty();
              }

              // The dynamic updates of all drivers are merged, so results reach the view in any
              // order, one driver at a time.
              return  eldRuleMonitorModel.observeDynamicUpdates(driver, 30L);
            })
            .flatMapSingle(ruleOutput -> eldRuleDisplayHelper.prepareBurndownDisplay(ruleOutput.getRuleResult().overall, ruleOutput.getWhenEvaluated(), ruleOutput.getDriver()))
            .observeOn(scheduler.ui())
            .subscribe(eldRuleOutputDisplayDataModel -> getView().updateDriverEvalResult(eldRuleOutputDisplayDataModel), e -> log.error("update rule evaluation update error ", e))
    );
  }

  @Override
  protected void disposeAll() {
    // Local composites are cleared before the base presenter disposes its own subscriptions.
    summariesDisposables.clear();
    ruleEvalDisposables.clear();
    super.disposeAll();
  }
}
