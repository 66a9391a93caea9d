/*
 * Loads one driver's status-change events for one day and hands them to the view as status-grid
 * data. A missing driver, driver id or day id skips the query and shows null data instead. Events
 * whose status or status id is missing are dropped before the transformer builds the grid. The
 * query runs on the io scheduler, and the result is shown only if a view is still attached.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverStatusGridView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverStatusGridPresenter extends LoadingPresenter<EldDriverStatusGridView> {

    private static final Logger log = LoggerFactory.getLogger(EldDriverStatusGridPresenter.class);

    private final EldDataAccess eldDataAccess;
    private final ResourceResolverModel resResolver;
    private final SchedulerProvider schedulerProvider;
    private final EldStatusHelper eldStatusHelper;


    public EldDriverStatusGridPresenter(DriveAppComponent component) {
        super(component);
        this.eldDataAccess = component.eldDataAccess();
        this.resResolver = component.resourceResolverModel();
        this.schedulerProvider = component.schedulerProvider();
        this.eldStatusHelper = component.eldStatusHelper();
    }

    public void load(Core360User driver, String dayId, TimeZone utcDayStartTimeZone) {
        log.debug("load for {} {} {}", driver, dayId, utcDayStartTimeZone);

        if (driver == null || driver.getUserId() == null) {
            log.error("Driver id is null, will not retrieve eld events.");
            // The view still gets a display call, here with null data, so it does not wait for a
            // result that never comes.
            showData(null);
            return;
        }

        if (dayId == null) {
            log.error("dayId is null, will not retrieve eld events.");
            showData(null);
            return;
        }

        // The filter runs before toList, so the transformer only sees events that have a status
        // id. The trailing true is passed through unchanged.
        Single<EldDriverStatusGridViewData> listSingle =
                prepare(eldDataAccess.getEldEventsStatusChange(dayId, driver.getUserId()).subscribeOn(schedulerProvider.io())
                        .filter(eldEvent -> eldEvent.getStatus() != null && eldEvent.getStatus().getId() != null)
                        .toList()
                        .compose(new EldDriverStatusGridViewData.EventGridViewDataTransformer(dayId, utcDayStartTimeZone, resResolver, eldDataAccess,
                                driver, eldStatusHelper, true)));
        listSingle.subscribe(
                this::showData, e -> log.error("load eld events error ", e)
        );
    }

    private void showData(EldDriverStatusGridViewData data) {
        // Results arrive asynchronously and the subscription is not kept, so this guard is what
        // stops a display call on a detached view.
        if (!isViewAttached()) {
            return;
        }
        getView().displayEldEvents(data);
    }
}
