/*
 * Binds one location of an inspection to a recycler cell. The title is set once from the location
 * name. Two counter streams from the location model, for problematic items and for items not yet
 * checked, update the cell on the Android main thread, and any count that arrives after the cell
 * has detached is dropped. Both subscriptions share a CompositeDisposable cleared in detachView,
 * so counts stop reaching the cell once it is detached.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.framework.ui.list.RecyclerCellPresenter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionLocationCellView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Presents a single inspection location cell with its title and item counts.
 * </p>
 *
 * @param <V> the cell view, which is both a RecyclerCellView and an InspectionLocationCellView
 */
public class InspectionLocationPresenter<V extends RecyclerCellView<DvirLocationModel> & InspectionLocationCellView>
        extends RecyclerCellPresenter<DvirLocationModel, V> {
    private static final Logger logger = LoggerFactory.getLogger(InspectionLocationPresenter.class);

    /**
     * Holds both counter subscriptions of the bound location.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void attachView(final V view, final DvirLocationModel model, int index) {
        super.attachView(view, model, index);

        // The title is set directly because the name needs no subscription; getView returns the
        // cell just attached by the super call.
        getView().updateTitle(model.getName());

        disposables.add(
                model.getProblematicItemsCount()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            // A count may arrive after the cell detached, and it is then ignored.
                            if (!isViewAttached()) {
                                return;
                            }

                            getView().updateProblematicDefectItemsNumber(integer);
                        }, e -> logger.error("getProblematicItemsCount ", e))
        );

        // The not-checked count is shown separately from the problematic count above.
        disposables.add(
                model.getNotCheckedItemsCount()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            if (!isViewAttached()) {
                                return;
                            }

                            getView().updateCheckDefectItemsNumber(integer);
                        }, e -> logger.error("getNotCheckedItemsCount ", e))
        );
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Clearing disposes both counter streams, so neither updates this cell after detach.
        disposables.clear();
        super.detachView(retainInstance);
    }
}
