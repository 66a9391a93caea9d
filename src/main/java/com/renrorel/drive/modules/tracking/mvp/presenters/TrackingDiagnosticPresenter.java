/*
 * Shows the tracking configuration in a TrackingDiagnosticView and lets it request a tracking log.
 * While a view is attached, the presenter follows the model's config stream, reading on the io
 * scheduler and updating the view on the ui scheduler. detachView drops that subscription. Each
 * config sets the enabled flag and, only when tracking is enabled, the period. A null config is
 * logged and skipped, which leaves the view as it was.
 */
package com.renrorel.drive.modules.tracking.mvp.presenters;

import android.support.annotation.NonNull;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.renrorel.drive.modules.tracking.mvp.views.TrackingDiagnosticView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingDiagnosticPresenter extends MvpBasePresenter<TrackingDiagnosticView>
{
	private static final Logger log = LoggerFactory.getLogger(TrackingDiagnosticPresenter.class);

	@NonNull
	private final CompositeDisposable disposables = new CompositeDisposable();

	@NonNull
	private final TrackingModel trackingModel;

	@NonNull
	private final SchedulerProvider scheduler;

	public TrackingDiagnosticPresenter(@NonNull DriveAppComponent app)
	{
		this.trackingModel = app.trackingModel();
		this.scheduler = app.schedulerProvider();
	}

	@Override
	public void attachView(@NonNull TrackingDiagnosticView view)
	{
	    super.attachView(view);
        disposables.add(subscribeToConfigChanges(view));
    }

    @NonNull
    private Disposable subscribeToConfigChanges(@NonNull TrackingDiagnosticView view)
    {
        return trackingModel.getConfig()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(config ->
                        {
                            if (config == null)
                            {
                                log.error("Unable to get tracking settings");
                                return;
                            }
                            view.setTrackingEnabled(config.isEnabled);
                            // The period is boxed to a Double or left null, so a disabled config
                            // clears it. For example, enabled with periodMinutes 15 gives 15.0,
                            // and disabled gives null whatever periodMinutes holds.
                            view.setTrackingPeriodMinutes(config.isEnabled ? (double)config.periodMinutes : null);
                        },
                        e ->
                        {
                            log.error("Error updating tracking settings", e);
                            view.showPopupMessage("Error updating settings");
                        }
                );
    }

	@Override
	public void detachView(boolean retainInstance)
	{
		// clear() rather than dispose() keeps the container usable, so the next attachView can add
		// a fresh subscription.
		disposables.clear();
		super.detachView(retainInstance);
	}

	public void triggerTrackingLog()
    {
        // Delegates straight to the model on the caller's thread, without the schedulers used for
        // the config stream.
        trackingModel.triggerTrackingLog();
    }

}
