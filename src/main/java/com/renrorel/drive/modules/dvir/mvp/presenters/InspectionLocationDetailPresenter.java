/*
 * Shows the check items of one location of the inspection currently in progress. On attach it
 * subscribes to the current inspection on the UI scheduler, records whether it is quick, keeps its
 * location list and, if a location index is already set, pushes that location's check items to the
 * view. updateData changes the selected location and redraws it from the list kept by the last
 * emission.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.mvp.views.DefectItemListView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionLocationDetailPresenter extends MvpBasePresenter<DefectItemListView> {

    private static final Logger logger = LoggerFactory.getLogger(InspectionLocationDetailPresenter.class);

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final InspectionModel inspectionModel;
    /**
     * Selected location; it may be null at construction, in which case nothing is shown until
     * updateData is called.
     */
    private Integer locationIndex;
    private List<DvirLocationModel> locationList;
    private SchedulerProvider scheduler;

    public InspectionLocationDetailPresenter(DriveAppComponent component, final Integer locationIndex) {
        this.inspectionModel = component.inspectionModel();

        this.locationIndex = locationIndex;
        this.scheduler = component.schedulerProvider();
    }

    @Override
    public void attachView(DefectItemListView view) {
        super.attachView(view);

        subscriptions.add(inspectionModel.getCurrentInspectionObservable()
                .observeOn(scheduler.ui())
                .subscribe(inspection -> {
                    getView().setQuick(inspection.isQuick());
                    locationList = inspection.getLocationList();

                    // Each new emission of the current inspection refreshes the list and redraws
                    // the selected location.
                    if (locationIndex != null) {
                        updateData(locationIndex);
                    }
                }, e-> logger.error("getCurrentInspectionObservable failed ", e)));
    }

    public void updateData(int index) {
        // The index is stored before the attach check, so an index set while detached is used when
        // the next inspection emission arrives.
        this.locationIndex = index;

        if (!isViewAttached()) {
            return;
        }

        // Needs locationList from an earlier emission, and index must lie within it.
        getView().setData(locationList.get(index).getCheckItems());
    }

    @Override
    public void detachView(boolean retainInstance) {
        subscriptions.clear();
        super.detachView(retainInstance);
    }
}
