/*
 * Loads the driver shown on a log detail screen and reports whether that day's ELD events are
 * still waiting on sync. setData stores the driver id, locale, time zone and day id, and must run
 * before startLoadingData, which reads them. startLoadingData resolves the current account, then
 * the driver within it, and hands that user to the view with the stored settings. In parallel it
 * watches the ELD event sync status, but only when the day has no local events. Both subscriptions
 * share the inherited disposables container, which is cleared on each start and on detach.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.mvp.views.EldLogPaneParentView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Observable;

import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverLogDetailPresenter extends LoadingPresenter<EldLogPaneParentView> {

    private static final Logger log = LoggerFactory.getLogger(EldDriverLogDetailPresenter.class);

    private String driverId;
    private String dayId;
    private TimeZone timeZone;
    private Locale locale;
    private Core360User user;
    private Core360Account currentAccount;
    private final UserModel userModel;
    private final AccountModel accountModel;
    private final DatabaseFactory databaseFactory;
    private final SyncModuleClientLegacy syncModuleClientLegacy;
    private final EldDataAccess eldDataAccess;

    public EldDriverLogDetailPresenter(DriveAppComponent appComponent) {
        super(appComponent);
        this.userModel = appComponent.userModel();
        this.accountModel = appComponent.accountModel();
        this.databaseFactory = appComponent.databaseFactory();
        this.syncModuleClientLegacy = appComponent.syncModuleClient();
        this.eldDataAccess = appComponent.eldDataAccess();
    }

    public void setData(String driverId, Locale locale, TimeZone timeZone, String dayId) {
        this.driverId = driverId;
        this.dayId = dayId;
        this.timeZone = timeZone;
        this.locale = locale;
    }

    @Override
    public void startLoadingData() {
        log.debug("startLoadingData for driver:{}, dayId:{}, {}, {}", driverId, dayId, timeZone != null ? timeZone.getID() : null, locale);
        // Clearing first lets a repeated start replace the running loads instead of adding a
        // second set.
        disposables.clear();
        // The driver is looked up only inside the current account, so with no account there is no
        // user and nothing reaches the view.
        disposables.add(prepare(accountModel.mayCurrentAccount()
                .flatMap(account -> userModel.getUser(account, driverId))
                .doOnComplete(() -> log.warn("No account or user found in start loading.")))
                .subscribe(user ->
                        {
                            if (isViewAttached() && getView() != null) {
                                getView().dataLoaded(user, locale, timeZone, dayId);
                            }
                        },
                        e -> {
                            log.error("start loading error ", e);
                        }));
        // Each status from the stream below becomes a pass or fail flag on the view.
        disposables.add(observeDriverLogsSyncStatusUntilSuccess().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe(coreSyncStatus -> {
                            getView().displaySyncStatus(coreSyncStatus.isSuccess());
                        },
                        e -> {
                            log.error("check sync status of event error {}", e);
                        }));
    }

    /**
     * Emits nothing and completes at once when the day already has ELD events. Otherwise it
     * follows the ELD event sync status, drops repeated values and ends after the first success,
     * which is still emitted. For example, fail, fail, success gives fail then success, so the
     * view shows false and then true.
     */
    private Observable<Core360SyncStatus> observeDriverLogsSyncStatusUntilSuccess() {
        return eldDataAccess.hasEldEventsByDayId(driverId, dayId)
                .flatMapObservable(aBoolean -> aBoolean ?
                        Observable.empty()
                        : syncModuleClientLegacy
                        .observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                        .distinctUntilChanged()
                        .takeUntil(Core360SyncStatus::isSuccess));
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Clearing here stops both the account lookup and the sync watch once the view leaves.
        disposables.clear();
        super.detachView(retainInstance);
    }
}
