/*
 * Presents the main inspection screen. On attach it loads the current inspection on the io thread,
 * stores it in the base field and releases the base latch. On the UI thread it then shows the
 * vehicle title and the locations. It also shows the "later" menu only for pretrip inspections. A
 * quick inspection gets completion enabled at once. Otherwise completion is tied to the count of
 * unchecked locations through the base subscription.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionDetailView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionDetailPresenter extends InspectionActionPresenter<InspectionDetailView>
{
    private static final Logger logger = LoggerFactory.getLogger(InspectionDetailPresenter.class);

    public InspectionDetailPresenter(DriveAppComponent component)
    {
        super(component);
    }


    @Override
    public void attachView(InspectionDetailView view)
    {
        super.attachView(view);

        // The inspection is stored and the latch released on the io thread, on success, on error
        // and on an empty result. A failed or empty load therefore cannot leave onActivityResume
        // waiting forever.
        disposables.add(inspectionModel.getCurrentInspection()
                .subscribeOn(schedulerProvider.io())
                .doOnSuccess(inspection ->
                {
                    this.inspection = inspection;
                    loadCompleteSingal.countDown();
                })
                .doOnError(e -> loadCompleteSingal.countDown())
                .doOnComplete(() -> loadCompleteSingal.countDown())
                .observeOn(schedulerProvider.ui())
                .subscribe(inspection ->
                {
                    // Skips the UI work when nothing loaded or the view has gone. The latch has
                    // already been released above either way.
                    if (inspection == null || !isViewAttached()) return;

                    // this.inspection is the object stored in doOnSuccess, the same one passed to
                    // this lambda.
                    getView().displayTitle(this.inspection.getVehicle().getDisplay());
                    getView().displayLocations(inspection.getLocationList());

                    // equals is called on the type, so a null inspection type would throw here and
                    // reach the error handler.
                    getView().showLaterMenu(inspection.getInspectionType().equals("pretrip"));

                    if (inspection.isQuick())
                    {
                        getView().enableCompleteInspection(true);
                    }

                    subscribeToLocationNotCheckedNum(inspection);

                }, e -> logger.error("Inspection Detail Presenter get inspection failed", e)));
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        super.detachView(retainInstance);
        disposables.clear();
    }
}
