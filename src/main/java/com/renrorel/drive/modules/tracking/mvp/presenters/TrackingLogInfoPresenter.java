/*
 * Fills a diagnostic view with the number of stored tracking logs and the last-updated time of the
 * sent-log record. attachView starts two subscriptions: debounced tracking log output feeds
 * newItem, and a cross-process BUS_TRACKING_LOG_SENT_UPDATE event feeds sentLogUpdated. Both
 * deliver on the injected scheduler, and detachView disposes both. The account field, set by
 * newItem from each log's account id, gates the database lookups: while it is null the view gets a
 * null date and a queue size of 0.
 */
package com.renrorel.drive.modules.tracking.mvp.presenters;

import android.support.annotation.VisibleForTesting;

import com.renrorel.drive.android.framework.ui.diagnostic.DiagnosticInfoView;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.renrorel.drive.modules.tracking.data.TrackingLogSent;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.message.EventBroadcast;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingLogInfoPresenter extends MvpBasePresenter<DiagnosticInfoView>
{
	private static final Logger log = LoggerFactory.getLogger(TrackingLogInfoPresenter.class);

	private Disposable disposable;
	private Disposable disposableEvent;

	private final TrackingModel trackingModel;

	private final DatabaseFactory databaseFactory;

	private final EventBroadcast eventBroadcast;

	private final Scheduler scheduler;

	private final AccountModel accountModel;

	/**
	 * Not reset on detach, so the refresh in the next attachView uses the account cached from
	 * earlier logs.
	 */
	private Core360Account account = null;

	public TrackingLogInfoPresenter(TrackingModel trackingModel, DatabaseFactory databaseFactory, EventBroadcast eventBroadcast, Scheduler scheduler, AccountModel accountModel)
	{
		this.trackingModel = trackingModel;
		this.databaseFactory = databaseFactory;
		this.eventBroadcast = eventBroadcast;
		this.scheduler = scheduler;
		this.accountModel = accountModel;
	}

	@Override
	public void attachView(DiagnosticInfoView view)
	{
	    super.attachView(view);
        // debounce forwards a log only after 200 ms pass without a newer one, so a burst of logs
        // triggers one refresh, for its last item.
        disposable = trackingModel.getTrackingLogOutput()
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(scheduler)
                .subscribe(this::newItem, e -> errorSubscription(e));

        disposableEvent = eventBroadcast.getEventsInterProcess("BUS_TRACKING_LOG_SENT_UPDATE")
                .observeOn(scheduler)
                .subscribe(this::sentLogUpdated, e -> errorSubscription(e));

        // Fills the view at once instead of waiting for the first log or event.
        sentLogUpdated(null);
    }

	@VisibleForTesting
	public void sentLogUpdated(Object o)
	{
		if (!isViewAttached())
		{
			return;
		}
		setDate();
		setPendingCount();
	}

	@VisibleForTesting
	private void errorSubscription(Throwable e)
	{
		log.error("errorSubscription", e);
	}

	@VisibleForTesting
	public void newItem(TrackingLog home)
	{
		if (!isViewAttached())
		{
			return;
		}
		final Core360Account accountLegacy = accountModel.getAccountLegacy(home.getAccountId());
		// The date is re-queried only when the account changes. For example, logs for accounts A,
		// A, B query the date twice but the count three times. A null lookup clears the cached
		// account and skips both updates.
		if (account == null || !account.equals(accountLegacy))
		{
			account = accountLegacy;
			if (account == null)
			{
				return;
			}
			setDate();
		}
		setPendingCount();
	}


	private void setDate()
	{
		if (account == null)
		{
			getView().setQueryDate(null);
			return;
		}
		databaseFactory.usingAppDatabase(database -> database.findFirst(TrackingLogSent.class).toObservable())
				.observeOn(scheduler)
				.subscribe(
						todoSync ->
						{
							if (!isViewAttached())
							{
								return;
							}
							// Rechecked inside the callback because the query result arrives after
							// the view may have been detached.
							getView().setQueryDate(todoSync != null ? todoSync.getWhenUpdated() : null);
						},
						e -> log.error("fail to get TrackingLogSent", e));
	}

	private void setPendingCount()
	{
		if (account == null)
		{
			getView().setQueueSize(0L);
			return;
		}
		databaseFactory.usingAppDatabase(database -> database.count(TrackingLog.class).toObservable())
				.observeOn(scheduler)
				.subscribe(
						getView()::setQueueSize,
						e -> log.error("fail to get trackingLog count", e));
	}

	@Override
	public void detachView(boolean retainInstance)
	{
		disposable.dispose();
		disposableEvent.dispose();
		super.detachView(retainInstance);
	}
}
