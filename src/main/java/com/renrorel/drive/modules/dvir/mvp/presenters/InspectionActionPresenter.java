/*
 * Base presenter shared by inspection screens. It holds the loaded inspection, a one-shot latch
 * and a common disposable set. A subclass loads the inspection, stores it in the inspection field
 * and counts the latch down. onActivityResume waits on that latch and leaves the screen when no
 * inspection or no locations were loaded. The duration-timer and selected-location calls are
 * forwarded to the shared InspectionModel.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionActionView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InspectionActionPresenter<V extends InspectionActionView> extends MvpBasePresenter<V>
{
    private static final Logger logger = LoggerFactory.getLogger(InspectionActionPresenter.class);
    protected DvirInspection inspection;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The count is 1 and the latch is never recreated, so after the first countDown every later
     * await returns at once.
     */
    protected CountDownLatch loadCompleteSingal = new CountDownLatch(1);
    protected final InspectionModel inspectionModel;
    protected final SchedulerProvider schedulerProvider;

    public InspectionActionPresenter(DriveAppComponent component)
    {
        inspectionModel = component.inspectionModel();

        schedulerProvider = component.schedulerProvider();
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        disposables.clear();
        super.detachView(retainInstance);
    }


    public void pauseDurationTimer()
    {
        if (inspection == null) return;

        inspectionModel.pauseInspection(inspection);
    }

    public void onActivityResume()
    {
        try
        {
            // Blocks the calling thread until the load signals. If the thread is interrupted, the
            // error is logged and the check below still runs.
            loadCompleteSingal.await();

        } catch (InterruptedException e)
        {
            logger.error("waiting for the completion of loading inspection: ", e);
        }

        // An inspection with no locations counts as unusable too, so the view is told to exit.
        if (inspection == null || CollectionHelper.nullOrEmpty(inspection.getLocationList()))
        {
            getView().exitInspection();
        }
    }

    public void resumeDurationTimer()
    {
        inspectionModel.resumeInspection(inspection);
    }


    protected void subscribeToLocationNotCheckedNum(DvirInspection inspection)
    {
        // Quick inspections skip this subscription; callers enable completion for them directly.
        if (inspection.isQuick()) return;

        disposables.add(inspection.getNumLocationNotChecked()
                .subscribe(num -> getView().enableCompleteInspection(num == 0),
                        e -> logger.error("subscribeToLocationNotCheckedNum ", e)));
    }

    public void loadCurrentInspection()
    {
        disposables.add(inspectionModel.getCurrentInspection()
                .subscribe(inspection -> getView().onCurrentLocation(inspection),
                        e -> logger.error("onOptionsItemSelected - failed to load current inspection ", e)));
    }

    public int getSelectedLocation()
    {
        return inspectionModel.getSelectedLocation();
    }

    public void setSelectedLocation(int position)
    {
        inspectionModel.setSelectedLocation(position);
    }
}
