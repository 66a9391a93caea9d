/*
 * Pages through the days that have pending edit proposals and lets the driver accept or reject the
 * proposal for a day. The page list comes from getViewableEldEventDays as day ids sorted with
 * sortDayIdAscending. Accept and reject each call the proposal model on the io scheduler and then
 * chain onSuccessProposalEdit. That step checks whether any proposal is left, removes the handled
 * day's page, and exits the view when nothing remains. assignmentModel is set in the constructor
 * but is not read anywhere in this class.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.models.EldProposalModel;
import com.renrorel.drive.modules.eld.mvp.views.EldDayIdPagerView;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;

import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldProposalPagerPresenter extends EldDayIdPagerPresenter<EldDayIdPagerView> {
    private static final Logger log = LoggerFactory.getLogger(EldProposalPagerPresenter.class);
    private final EldProposalModel eldProposalModel;

    public final AssignmentModel assignmentModel;

    public EldProposalPagerPresenter(DriveAppComponent appComponent) {
        super(appComponent);
        this.assignmentModel = appComponent.assignmentModel();
        this.eldProposalModel = appComponent.eldProposalModel();
    }

    public void acceptProposal(Core360User user, String dayId) {
        // Because of flatMap, the follow-up check runs only after the model call succeeds. If the
        // call fails, the page is not removed and the error is only logged.
        disposables.add(
                prepare(
                    eldProposalModel.acceptProposal(user, dayId)
                            .subscribeOn(scheduler.io())
                            .flatMap(x -> onSuccessProposalEdit(user, dayId))
                ).subscribe(result -> {
                    log.info("acceptProposal success");
                }, e -> {
                    RxHelper.logE(log, "acceptProposal ", e);
                })
        );
    }

    /**
     * This mirrors acceptProposal except for the model call, so the two should change together.
     */
    public void rejectProposal(Core360User user, String dayId) {
        disposables.add(
                prepare(
                        eldProposalModel.rejectProposal(user, dayId)
                                .subscribeOn(scheduler.io())
                                .flatMap(x -> onSuccessProposalEdit(user, dayId))
                ).subscribe(result -> {
                    log.info("rejectProposal success");
                }, e -> {
                    RxHelper.logE(log, "rejectProposal ", e);
                })
        );
    }

    /**
     * The remaining-proposal query runs on io and switches to the UI scheduler before doOnSuccess,
     * because that step changes pages and may call exit on the view.
     */
    private Single<Boolean> onSuccessProposalEdit(Core360User user, String dayId) {
        return eldDataAccess.hasEventEditProposal(user.getUserId(),null)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .doOnSuccess(hasMore -> {
                    // A null view means the presenter is detached, so the page list is left
                    // unchanged.
                    if(getView() == null) return;
                    removePage(dayId);

                    // The view exits when no proposal is left, or when removing this page emptied
                    // dayIds. For example, hasMore true with one page left still exits after that
                    // page is removed.
                    if (!hasMore || dayIds.size() == 0) {
                        getView().exit();
                    }
                });
    }

    @Override
    protected Single<List<String>> getViewableEldEventDays(Core360User user, TimeZone timeZone) {
        // Each proposal day is reduced to its id before sorting, so the pages are keyed and
        // ordered only by day id.
        return eldDataAccess.getEldEventDaysWithProposals(user)
                .map(EldEventDay::getDayId)
                .toList()
                .map(EldEventDay::sortDayIdAscending);
    }

}
