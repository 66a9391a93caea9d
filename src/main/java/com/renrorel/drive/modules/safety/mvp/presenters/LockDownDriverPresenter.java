/*
 * Shows the primary driver's name, duty status and primary flag, plus live rule burndown output,
 * on a lock-down screen. The constructor triggers loading at once: a blocking lookup of the
 * primary driver, then two subscriptions whose results are pushed to the view on the ui scheduler.
 * The summary stream goes through `prepare`, so the inherited loading indicator shows while it is
 * active. Every subscription made here goes into `loadDriverDisposables`, which `disposeAll`
 * clears when the view detaches.
 */
package com.renrorel.drive.modules.safety.mvp.presenters;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.EldRuleDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.DriverSummaryDataModel;
import com.renrorel.drive.modules.safety.mvp.views.LockDownDriverView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockDownDriverPresenter extends LoadingPresenter<LockDownDriverView> {

	protected final static Logger log = LoggerFactory.getLogger(LockDownDriverPresenter.class);
	protected final EldDataAccess eldDataAccess;
	protected final EldModel eldModel;
	protected final ResourceResolverModel resResolver;
	private final DriverModel driverModel;
	private final DriverSummaryDataModel summaryDataModel;
	private final EldRuleMonitorModel eldRuleMonitorModel;
	/**
	 * Comes from the same `schedulerProvider()` call the superclass uses for its own `scheduler`
	 * field, so both refer to one provider.
	 */
	protected final SchedulerProvider scheduler;
	private final EldRuleDisplayHelper eldRuleDisplayHelper;
	/**
	 * This holds the summary subscription, the nested primary-flag subscription and the rule
	 * update subscription, so that one `clear` stops all three.
	 */
	private final CompositeDisposable loadDriverDisposables = new CompositeDisposable();

	public LockDownDriverPresenter(DriveAppComponent component) {
		super(component);
		eldDataAccess = component.eldDataAccess();
		eldModel = component.eldModel();
		resResolver = component.resourceResolverModel();
		driverModel = component.driverModel();
		summaryDataModel = component.summaryDataModel();
		eldRuleMonitorModel = component.eldRuleMonitorModel();
		scheduler = component.schedulerProvider();
		eldRuleDisplayHelper = new EldRuleDisplayHelper(resResolver);
		// This runs last because `loadDriverDetail` reads every field assigned above.
		loadDriverDetail();
	}


	public void loadDriverDetail() {
		// This blocks the calling thread. An empty `Maybe` yields null, and then nothing is
		// subscribed.
		Core360User loggedInUser = driverModel.mayPrimaryDriver().blockingGet();
		if (loggedInUser == null) {
			return;
		}
		log.info("loadDriverDetail {}", loggedInUser.getUserId());
		loadDriverDisposables.add(prepare(summaryDataModel.observeDriverSummary(
				loggedInUser)).subscribeOn(scheduler.io())
				.observeOn(scheduler.ui())
				.subscribe(result -> {
					// Results can arrive after detach, so they are dropped when there is no
					// attached view.
					if (getView() == null || !isViewAttached()) {
						return;
					}
					result.getRemainingTime();
					String statusText = result.getStatusName();
					if (statusText == null) {
						statusText = resResolver.getString(R.string.unknown);
					}
					// The primary-driver flag is fetched off the ui thread; a failed lookup shows
					// the driver as not primary.
					final String driverName = result.getDriver().getName();
					final String status = statusText;
					// The nested subscription is added to the same container, so detaching also
					// cancels a lookup that is still in flight.
					loadDriverDisposables.add(driverModel.isPrimaryDriver(loggedInUser)
							.onErrorReturnItem(false)
							.subscribeOn(scheduler.io())
							.observeOn(scheduler.ui())
							.subscribe(isPrimary -> getView().display(driverName, status, isPrimary),
									error -> log.error("get isPrimaryDriver error: ", error)));
				}, error -> log.error("get driver summary error: ", error)));

		// Because `observeOn` comes before `flatMapSingle`, the burndown mapping function is
		// invoked on the ui scheduler.
		loadDriverDisposables.add(eldRuleMonitorModel.observeDynamicUpdates(loggedInUser, 1L)
				.subscribeOn(scheduler.io())
				.observeOn(scheduler.ui())
				.flatMapSingle(item -> eldRuleDisplayHelper.prepareBurndownDisplay(
						item.getRuleResult().overall, item.getWhenEvaluated(), item.getDriver()))
				.doOnNext(displayData -> getView().displayRuleOutput(displayData))
				.subscribe(item -> {
				}, error -> log.error("eldRuleMonitorUpdate error: ", error)));

	}


	@Override
	protected void disposeAll() {
		super.disposeAll();
		// `clear` disposes the subscriptions but leaves the container usable, so a later
		// `loadDriverDetail` call can add to it again.
		loadDriverDisposables.clear();
	}
}
