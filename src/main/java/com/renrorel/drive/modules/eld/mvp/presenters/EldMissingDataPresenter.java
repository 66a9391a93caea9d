/*
 * Saves a driver's completion of an ELD event that had missing data and reports success or failure
 * to the view. saveEdit takes the edited builder from the view data and gives it the original
 * event's id with its original-id reference cleared. It validates the builder, saves it to the
 * database on the io scheduler and delivers the outcome on the UI scheduler.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldMissingDataView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldMissingDataPresenter extends MvpBasePresenter<EldMissingDataView> {

    private static final Logger log = LoggerFactory.getLogger(EldMissingDataPresenter.class);
    private final EldEventBuilderModel eldEventBuilderModel;
    private final EldDataAccess eldDataAccess;

    /**
     * Holds save subscriptions. This presenter extends the plain base presenter, so it keeps its
     * own container and scheduler.
     */
    private CompositeDisposable actionDisposables = new CompositeDisposable();

    private final SchedulerProvider scheduler;

    public EldMissingDataPresenter(DriveAppComponent appComponent) {
        this.eldEventBuilderModel = appComponent.eldEventBuilderModel();
        this.eldDataAccess = appComponent.eldDataAccess();
        this.scheduler = appComponent.schedulerProvider();
    }

    public void saveEdit(EldEventEditViewData originalData) {
        EldEvent originalEvent = originalData.getOriginalEvent().getEldEvent();
        EldEventBuilder newEventBuilder = originalData.getNewEventBuilder();
        // The saved event carries the same id as the event being completed, with its original-id
        // reference cleared, rather than a new id.
        newEventBuilder.setId(originalEvent.getId());
        newEventBuilder.setOriginalId(null);
        // Validation runs synchronously on the calling thread, before the save is subscribed.
        eldEventBuilderModel.validateBuilder(newEventBuilder);

        actionDisposables.add(eldEventBuilderModel.saveEldEventDatabase(newEventBuilder)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(event -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().onSaveComplete(true);
                }, e -> {
                    log.error("Submitting for editing event error: ", e);
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().onSaveComplete(false);
                }));
    }
}
