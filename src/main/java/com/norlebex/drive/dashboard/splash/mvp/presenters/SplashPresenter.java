/*
 * Connects SplashActivity to DriverModel. getDriverIds reads driver ids synchronously, while
 * startDashboard fetches the ELD flag off the main thread and reports it to the attached
 * SplashView. Pending fetches live in a CompositeDisposable that detachView clears, so attachView
 * must come before startDashboard and no result is delivered after detach.
 */
package com.norlebex.drive.dashboard.splash.mvp.presenters;

import android.support.annotation.NonNull;

import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.dashboard.splash.mvp.views.SplashView;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashPresenter extends MvpBasePresenter<SplashView> {
	private static final Logger log = LoggerFactory.getLogger(SplashPresenter.class);

	private DriverModel driverModel;
	private SchedulerProvider schedulerProvider;
	private CompositeDisposable disposables = new CompositeDisposable();

	public SplashPresenter(@NonNull DriverModel driverModel, @NonNull SchedulerProvider schedulerProvider) {
		this.driverModel = driverModel;
		this.schedulerProvider = schedulerProvider;
	}

	public HashSet<String> getDriverIds(@NonNull final Core360Account account) {
		// blockingFirst makes this run on the calling thread. A null account yields an empty set,
		// and duplicate ids collapse into one entry.
		return Observable.just(account)
				.map(currentAccount -> {
					final List<String> result;
					if (currentAccount != null) {
						result = this.driverModel.getDriverIds(currentAccount);
					} else {
						result = new ArrayList<>();
					}
					return new HashSet<>(result);
				})
				.blockingFirst();
	}

	public void startDashboard() {
		// Each call adds a new subscription, so every resume can end in its own onEldStatus
		// callback.
		disposables.add(
				driverModel.isEldEnabled()
				.subscribeOn(schedulerProvider.io())
				.observeOn(schedulerProvider.ui())
				.subscribe(
						isEldEnabled -> getView().onEldStatus(isEldEnabled),
						throwable -> {
							// Errors fall back to false, so the user still reaches the standard
							// dashboard.
							log.error("Get user eld enabled status error", throwable);
							getView().onEldStatus(false);
						}
				));
	}

	@Override
	public void attachView(SplashView view) {
		super.attachView(view);
	}

	@Override
	public void detachView(boolean retainInstance) {
		disposables.clear();
		super.detachView(retainInstance);
	}
}
