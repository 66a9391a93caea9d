/*
 * Drives the location list of the inspection in progress together with a live duration. On attach
 * it subscribes to the current inspection. Each emission stores the inspection, shows its stored
 * duration, quick flag and locations, and starts a duration subscription whose values keep
 * updating the view. Both streams run on the io scheduler, deliver on the UI scheduler and share
 * one CompositeDisposable. detachView has the model pause the stored inspection before disposing
 * the streams.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionLocationListView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Presents the locations of the current inspection together with its running duration.
 * </p>
 */
public class InspectionLocationListPresenter extends MvpBasePresenter<InspectionLocationListView> {

    public static final Logger log = LoggerFactory.getLogger(InspectionLocationListPresenter.class);

    private final InspectionModel inspectionModel;

    private final SchedulerProvider scheduler;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Latest emitted inspection; this is the one detachView pauses, and it is still null if
     * nothing arrived before detach.
     */
    private DvirInspection inspection;

    public InspectionLocationListPresenter(DriveAppComponent component) {
        this.inspectionModel = component.inspectionModel();

        this.scheduler = component.schedulerProvider();
    }

    @Override
    public void attachView(InspectionLocationListView view) {
        super.attachView(view);

        subscriptions.add(
                inspectionModel.getCurrentInspectionObservable()
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe(inspection -> {
                            this.inspection = inspection;

                            // The stored duration is shown at once, so the view has a value before
                            // the duration stream emits.
                            getView().setDuration(inspection.getDuration());
                            getView().setQuick(inspection.isQuick());

                            getView().setData(inspection.getLocationList());

                            // A new subscription is added per emission, so several emissions leave
                            // several duration streams running until detach.
                            subscribeToDuration(this.inspection);
                        }, e -> log.error("getCurrentInspectionObservable failed ", e))
        );
    }

    /**
     * Each value from the model's duration stream replaces the duration shown on the view.
     */
    private void subscribeToDuration(DvirInspection inspection) {
        subscriptions.add(
                inspectionModel.getDuration(inspection)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe(
                                integer -> getView().setDuration(integer),
                                e -> log.error("getDuration ", e)
                        )
        );
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Pause the current inspection when the view goes away
        inspectionModel.pauseInspection(inspection);

        // Disposing both the inspection stream and the duration streams stops further view updates
        // after detach.
        subscriptions.clear();

        super.detachView(retainInstance);
    }

}
