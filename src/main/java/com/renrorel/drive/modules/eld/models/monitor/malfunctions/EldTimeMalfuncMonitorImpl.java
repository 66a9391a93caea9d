/*
 * Raises and clears a timing malfunction when the device clock drifts from a reference time by at
 * least 600000 ms. Two sources feed handleTimeDiff: time updates from timeModel requested with a
 * 60000 ms interval, and system "time-set" events that fetch timeModel.getTime(). handleTimeDiff
 * uses the inherited stored malfunction data as its on/off state, so it emits only when that state
 * changes, and it pushes to a BehaviorSubject that observers read on the io scheduler.
 * startMonitor calls the base start first and then adds both subscriptions to the inherited
 * disposables. stopMonitor removes this package's cards before the base stop runs.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions;

import android.graphics.Bitmap;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.data.monitor.EldTimeMalfunction;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncMonitorDeviceImpl;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.TimeModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.assignment.AssignmentState;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class EldTimeMalfuncMonitorImpl extends EldMalfuncMonitorDeviceImpl implements EldTimeMalfuncMonitorModel {

    /**
     * Drift limit in milliseconds, compared with the absolute difference. Exactly 600000 already
     * counts as a malfunction.
     */
    private static final long TIME_MALFUNCTION_THRESHOLD = 600000L;
    private static final long TIME_WARNING_THRESHOLD = 300000L;
    private static final long TIME_MONITOR_INTERVAL = 60000L;

    /**
     * A BehaviorSubject replays its latest value, so an observer that subscribes late still gets
     * the current set, clear or restored state.
     */
    private final Subject<EldMalfunction> malfunctionSubject = BehaviorSubject.create();
    private final TelematicModel telematicModel;
    private final AssignmentModel assignmentModel;
    private final CardModel cardModel;
    private final ResourceResolverModel resourceResolverModel;
    private final DeviceMonitor deviceMonitor;
    private final TimeModel timeModel;
    private AssignmentState assignmentState;

    public EldTimeMalfuncMonitorImpl(TelematicModel telematicModel, AssignmentModel assignmentModel, CardModel cardModel,
                                     ResourceResolverModel resourceResolverModel, DeviceMonitor deviceMonitor,
                                     AccountModel accountModel, TimeModel timeModel, DatabaseFactory databaseFactory,
                                     EldDataAccess eldDataAccess, SchedulerProvider schedulerProvider) {
        super(databaseFactory, accountModel, eldDataAccess, schedulerProvider);
        this.telematicModel = telematicModel;
        this.assignmentModel = assignmentModel;
        this.cardModel = cardModel;
        this.resourceResolverModel = resourceResolverModel;
        this.deviceMonitor = deviceMonitor;
        this.timeModel = timeModel;
    }

    /**
     * take(1) ends the stream after the first assignment emission, so callers get one current
     * state and not a lasting subscription.
     */
    private Observable<AssignmentState> getCurrentAssignmentState() {
        return assignmentModel.observeAssignmentChange()
                .take(1);
    }

    /**
     * Returns null for a null state. Otherwise it builds a card keyed by this class's package
     * name, which is the same key stopMonitor uses to remove every card. The card has no icon,
     * does nothing on click or long click, and uses the danger colour.
     */
    private Card createTimeWarningCard(AssignmentState assignmentState) {
        if(assignmentState == null){
            return null;
        } else {

            Card card = new Card(getClass().getPackage().getName(), assignmentState.hashCode(),
                    resourceResolverModel.getString(R.string.card_eld_time_monitor_warning_title), null,
                    resourceResolverModel.getString(R.string.card_eld_time_monitor_warning_text), resourceResolverModel.getString(R.string.banner_eld)) {

                @Override
                public Bitmap getIconBitmap() {
                    return null;
                }

                @Override
                public void onClick() {

                }

                @Override
                public void onLongClick() {

                }
            };
            card.setColor(resourceResolverModel.getColor(R.color.danger));

            return card;
        }
    }

    /**
     * Reports local minus reported time, for example 1,000,000 − 400,000 = 600,000, which trips
     * the malfunction. The sign is the reverse of the time-set path, but handleTimeDiff takes the
     * absolute value, so the sign does not matter.
     */
    @Deprecated
    private Observable<Long> getTimeDiff() {
        return timeModel.getTimeUpdates(TIME_MONITOR_INTERVAL)
                .map(v -> System.currentTimeMillis() - v);
    }

    /**
     * Fetches the reference time once per "time-set" event and checks the drift against it.
     * Results are observed on the ui scheduler, the same scheduler as the periodic path, so both
     * paths touch the stored state on one thread. Under Rx rules, an error is logged and ends this
     * subscription.
     */
    private Disposable listenToTimeSetChange() {
        return deviceMonitor.systemEvent()
                .filter(v -> v.equals("time-set"))
                .flatMapSingle(v -> timeModel.getTime())
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(v -> {
                    log.debug("server time: {}", DateHelper.fromUtcTime(v));
                    handleTimeDiff(v - System.currentTimeMillis());
                }, e -> log.error("get time from location failed: {}", e));

    }

    /**
     * For example, a diff of −650000 gives 650000, which is at least 600000; if nothing is stored
     * yet, the id is saved and a set event with a first flag of true goes out. A diff of 599999
     * clears only if data is stored, with a first flag of false. A repeated reading on the same
     * side emits nothing.
     */
    private void handleTimeDiff(long diff) {
        long d = Math.abs(diff);
        if (d >= TIME_MALFUNCTION_THRESHOLD) {
            if(getExistingMalData() == null) {
                setExistingMalData(getMalDataId());
                malfunctionSubject.onNext(new EldTimeMalfunction(true, true, true, deviceId));
            }
        } else {
            if(getExistingMalData() != null) {
                setExistingMalData(null);
                malfunctionSubject.onNext(new EldTimeMalfunction(false, true, true, deviceId));
            }
        }
    }

    @Override
    public void stopMonitor() {
        // Cards are removed by package name before the base stop runs.
        cardModel.removeAllCards(this.getClass().getPackage().getName());
        super.stopMonitor();
    }

    @Override
    public void startMonitor() {
        super.startMonitor();
        // Both subscriptions go into the inherited disposables only after super.startMonitor has
        // run.
        disposables.add(listenToTimeSetChange());
        disposables.add(getTimeDiff()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(l -> handleTimeDiff(l), e -> RxHelper.logDisposableFatal(log, "getTimeDiff ", e)));
    }

    @Override
    public Observable<EldMalfunction> observeMalfunctionUpdates() {
        // Emissions come from the ui scheduler, so observeOn moves delivery to io.
        return malfunctionSubject
                .observeOn(scheduler.io());
    }

    @Override
    protected void onRestoreExistingMalData(String existingMalData) {
        // Null means no malfunction was stored, so nothing is replayed.
        if(existingMalData == null) {
            return;
        }
        // Re-emits an active malfunction. Its third flag is false here, unlike the true used for a
        // live set in handleTimeDiff.
        malfunctionSubject.onNext(new EldTimeMalfunction(true, true, false, deviceId));
    }

    @Override
    protected String getMalDataId() {
        // This constant is the value handleTimeDiff stores as the existing malfunction data when
        // it raises a malfunction.
        return "malfunctionTiming";
    }
}
