/*
 * Lists the primary driver's diagnostic ELD events and the unidentified ELD events over a recent
 * window. Both lists refresh on a timer and whenever the ELD event sync status changes. Two
 * pipelines each store their latest list in a field. The allEvents flag picks which stored list
 * reaches the view, and the displayEldEvents override re-shows the stored list for the current
 * mode.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogListView;
import com.norlebex.drive.modules.datasync.Core360DataSource;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEventDiagnosticsListPresenter extends EldDriverLogsListPresenter {

  /**
   * Cap on events requested per query in both pipelines.
   */
  private final static int MAX_ITEM = 100;

  private static final Logger log = LoggerFactory.getLogger(EldEventDiagnosticsListPresenter.class.getName());

  protected List<EldEventViewData> eldEventUnidentifiedViewDatas = new ArrayList<>();
  private final EldEventDisplayHelper displayHelper;
  /**
   * 1000 × 60 × 60 × 48 = 172,800,000 ms, which fits in an int before widening to long. It is
   * passed to both queries as the history window.
   */
  long historyEvent =   1000 * 60 * 60 * 48; // two days

  public EldEventDiagnosticsListPresenter(DriveAppComponent appComponent) {
    super(appComponent);
    this.displayHelper = new EldEventDisplayHelper(appComponent);
    // Starts in the mode that shows the primary driver's diagnostic list.
    allEvents = true;
  }

  private void errorSubscription(Throwable error) {
    log.error("errorSubscription ", error);
  }

  @Override
  public void startLoadingData() {
    loadDriverLogs();
  }

  @Override
  public void loadDriverLogs() {
    // Blocks the calling thread for the timezone, which is captured once per load and used by
    // every view item both pipelines build.
    timeZone = appComponent.eldContextDataAccess().getEldTimezone().blockingGet();


    // Triggers fire 2 s after subscribing and then every 20 s, plus on each sync status emission.
    // If a trigger finds no primary driver, it is skipped. DROP discards triggers beyond what the
    // downstream flatMap has requested, instead of buffering them.
    disposables.add(Observable.merge(
                    Observable.interval(2, 20,TimeUnit.SECONDS).subscribeOn(scheduler.io()),
                    appComponent.syncModuleClient().observeSyncingStatus(
                                    Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                    .subscribeOn(scheduler.io()))
            .flatMapMaybe(tick -> appComponent.driverModel()
                    .mayPrimaryDriver()
            )
            .toFlowable(BackpressureStrategy.DROP)
            .flatMap(user -> eldDataAccess.getDiagnoseEldEvents(user.getUserId(), MAX_ITEM, historyEvent)
                    .map(eldEvent -> new EldEventViewData(eldEvent, displayHelper.getEventTypeDetails(eldEvent, "roadInspectionLogsDisplay"), null, timeZone))
                    .toList()
                    .toFlowable())
            .observeOn(scheduler.ui())
            .subscribe(this::displayEldEvents, this::errorSubscription));

    // Same triggers, but with no driver lookup: unidentified events are queried with a null user
    // id.
    disposables.add(Observable.merge(
                    Observable.interval(2, 20,TimeUnit.SECONDS).subscribeOn(scheduler.io()),
                    appComponent.syncModuleClient().observeSyncingStatus(
                            Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                            .subscribeOn(scheduler.io()))
            .toFlowable(BackpressureStrategy.DROP)
            .flatMap(tick -> eldDataAccess.getUnidentifiedEldEvents( null, MAX_ITEM, historyEvent)
                    .map(eldEvent -> new EldEventViewData(eldEvent, displayHelper.getEventTypeDetails(eldEvent, "roadInspectionLogsDisplay"), null, timeZone))
                    .toList()
                    .toFlowable())
            .observeOn(scheduler.ui())
            .subscribe(this::displayUnidentifiedEldEvents, this::errorSubscription)); // loading the data
  }

  @Override
  public void detachView(boolean retainInstance) {
    // Pipelines are stopped before the base detach, so no refresh can reach the view after it is
    // gone.
    disposables.clear();
    super.detachView(retainInstance);
  }

  @Override
  protected void displayEldEvents() {
    // Re-shows the stored list for the current mode without querying again.
    if(allEvents) {
      getView().displayEldEvents(eldEventViewDatas);
    } else{
      getView().displayEldEvents(eldEventUnidentifiedViewDatas);

    }

  }


  private void displayEldEvents(List<EldEventViewData> eldEvents) {
    // The stored list is always updated, but it is shown only in all-events mode.
    eldEventViewDatas = eldEvents;
    if(allEvents) {
      getView().displayEldEvents(eldEventViewDatas);
    }
  }


  private void displayUnidentifiedEldEvents(List<EldEventViewData> eldEvents) {
    // Stored in every mode and shown only when allEvents is false, so switching modes shows the
    // latest list at once.
    eldEventUnidentifiedViewDatas = eldEvents;
    if(!allEvents) {
      getView().displayEldEvents(eldEventUnidentifiedViewDatas);
    }
  }

}
