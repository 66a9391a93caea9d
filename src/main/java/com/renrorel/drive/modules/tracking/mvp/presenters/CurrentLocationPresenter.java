/*
 * Streams device location updates into a CurrentLocationView while it is attached. The location
 * model and scheduler provider come from the app component at construction. attachView subscribes
 * and keeps the subscription in a CompositeDisposable, and detachView clears it. Fixes are
 * requested on the io scheduler and delivered on the ui scheduler, so both locations and errors
 * reach the view on that thread. An error is logged and shown as a popup, and it ends the stream,
 * so no further locations arrive until the view is attached again.
 */
package com.renrorel.drive.modules.tracking.mvp.presenters;

import android.support.annotation.NonNull;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.tracking.mvp.views.CurrentLocationView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrentLocationPresenter extends MvpBasePresenter<CurrentLocationView>
{
	private static final Logger log = LoggerFactory.getLogger(CurrentLocationPresenter.class);

	private static final int LOCATION_UPDATE_PERIOD = 10000;

	@NonNull
	private final CompositeDisposable disposables = new CompositeDisposable();

	@NonNull
	private final LocationModel locationModel;

	@NonNull
	private final SchedulerProvider scheduler;

	public CurrentLocationPresenter(@NonNull DriveAppComponent app)
	{
		this.locationModel = app.locationModel();
		this.scheduler = app.schedulerProvider();
	}

	@Override
	public void attachView(@NonNull CurrentLocationView view)
	{
	    super.attachView(view);
        // Calling super first attaches the view before the subscription starts, so no emission can
        // arrive ahead of the attach.
        disposables.add(subscribeToLocationUpdates(view));
    }

    @NonNull
    private Disposable subscribeToLocationUpdates(@NonNull CurrentLocationView view)
    {
        // Each attach builds a new subscription bound to the view instance passed in, so a
        // reattached view gets its own stream.
        return locationModel.getLocationUpdates(LOCATION_UPDATE_PERIOD, 0, true)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(view::setLocation,
                        e ->
                        {
                            log.error("Error getting location", e);
                            view.showPopupMessage("Error getting location");
                        }
                );
    }

	@Override
	public void detachView(boolean retainInstance)
	{
		// The lambdas hold the view directly, not through getView(). Clearing here stops
		// further calls to a detached view and leaves the presenter able to attach again.
		disposables.clear();
		super.detachView(retainInstance);
	}

}
