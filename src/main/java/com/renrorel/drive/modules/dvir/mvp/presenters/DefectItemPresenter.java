/*
 * Presents one outstanding check-item card in a list cell. It also keeps the card's OK flag
 * consistent with its defects. Attaching a cell subscribes to whether any defect on the card is
 * checked. A checked defect forces the card to not-OK. Marking the card OK through setOk clears
 * its defects. Detaching clears the subscriptions, so a recycled cell stops reacting to the
 * previous card.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.framework.ui.list.RecyclerCellPresenter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.mvp.views.DefectItemCellView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefectItemPresenter<V extends RecyclerCellView<OutstandingCard> & DefectItemCellView>
        extends RecyclerCellPresenter<OutstandingCard, V>
{
    private static final Logger log = LoggerFactory.getLogger(DefectItemPresenter.class);
    /**
     * Collects the per-attach subscriptions so detachView can dispose all of them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void attachView(V view, OutstandingCard defectiveCard, int position)
    {
        super.attachView(view, defectiveCard, position);

        disposables.add(defectiveCard.hasAnyDefectChecked()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasDefectChecked ->
                {
                    // The isViewAttached check stops a late emission from changing a card whose
                    // cell has already been detached.
                    if (hasDefectChecked && isViewAttached())
                    {
                        defectiveCard.setOk(false);
                    }

                }, e -> log.error("attachView ", e)));
    }

    public void setOk(boolean isOk)
    {
        data.setOk(isOk);

        // Only true clears defects, so an OK card never keeps checked defects. Setting false
        // leaves the defects as they are.
        if (isOk)
        {
            data.clearDefects();
        }
    }

    public void clearDefects()
    {
        data.clearDefects();
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        disposables.clear();
        super.detachView(retainInstance);
    }
}
