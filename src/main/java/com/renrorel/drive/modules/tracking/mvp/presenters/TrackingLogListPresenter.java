/*
 * Pushes each new tracking log to the top of a list view, wrapped in a TrackingLogViewModel.
 * attachView subscribes to the model's log output with delivery on the injected scheduler and also
 * sends the view its item cap. detachView disposes that subscription. Stream errors go to
 * errorItem.
 */
package com.renrorel.drive.modules.tracking.mvp.presenters;

import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingLogViewModel;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TrackingLogListPresenter extends MvpBasePresenter<ListMvpView<TrackingLogViewModel>>
{
	/**
	 * Sent to the view through setMaxItem on every attach.
	 */
	private static final int MAX_ITEMS_IN_LIST = 6;

	private final TrackingModel trackingModel;

	private final Scheduler scheduler;

	private Disposable subscription;

	public TrackingLogListPresenter(TrackingModel trackingModel, Scheduler scheduler)
	{
		this.trackingModel = trackingModel;
		this.scheduler = scheduler;
	}

	@Override
	public void attachView(ListMvpView<TrackingLogViewModel> view)
	{
	    super.attachView(view);
        subscription = trackingModel.getTrackingLogOutput()
                .observeOn(scheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(this::newItem, e -> errorItem(e));
        view.setMaxItem(MAX_ITEMS_IN_LIST);
    }

    public void newItem(TrackingLog log)
	{
		if (!isViewAttached())
		{
			return;
		}
		getView().topItemToList(new TrackingLogViewModel(log));
	}

	@Override
	public void detachView(boolean retainInstance)
	{
		subscription.dispose();
		super.detachView(retainInstance);
	}

	private void errorItem(Throwable e)
	{
	}

}
