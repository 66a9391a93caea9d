/*
 * Base presenter that works out which driver, locale, time zone and list of day ids a day-by-day
 * ELD screen shows, then hands them to the view in one setEldDriverData call. loadData chains the
 * lookups in a fixed order and stores each result in a field through doOnSuccess, because later
 * steps read those fields rather than their lambda inputs. Subclasses can override setDayIds and
 * getViewableEldEventDays. removePage keeps the stored day ids and the view's pages in step.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.support.annotation.Nullable;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.mvp.views.EldDayIdPagerView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for Presenters for viewing a list of day ids provided by {@link EldDateHelper#convertDateToDayId}
 * i.e. pager, or calendar view.
 */
public class EldDayIdPagerPresenter<V extends EldDayIdPagerView> extends LoadingPresenter<V> {
    private final static Logger log = LoggerFactory.getLogger(EldDayIdPagerPresenter.class);

    protected final UserModel userModel;
    protected final AccountModel accountModel;
    protected final EldContextDataAccess eldCtxDataAccess;
    protected final EldDataAccess eldDataAccess;
    protected final SchedulerProvider scheduler;
    protected final EldModel eldModel;
    protected final SyncModuleClientLegacy syncModuleClient;
    protected final DriveAppComponent appComponent;

    protected Core360User user;
    protected Core360Account currentAccount;
    protected TimeZone timeZone;
    protected Locale locale;
    protected List<String> dayIds;

    public EldDayIdPagerPresenter(DriveAppComponent appComponent) {
        super(appComponent);

        userModel = appComponent.userModel();
        accountModel = appComponent.accountModel();
        eldCtxDataAccess = appComponent.eldContextDataAccess();
        eldDataAccess = appComponent.eldDataAccess();
        scheduler = appComponent.schedulerProvider();
        eldModel = appComponent.eldModel();
        syncModuleClient = appComponent.syncModuleClient();
        this.appComponent = appComponent;
    }

    public void setUser(Core360User user) {
        this.user = user;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setCurrentAccount(Core360Account currentAccount) {
        this.currentAccount = currentAccount;
    }

    public void loadData(String targetUserId, @Nullable String targetDayId, @Nullable List<String> urlSuppliedDays) {
        log.debug("loadData for {} {}", targetUserId, targetDayId);
        // Clearing first cancels any load still in flight, so a second call replaces the first
        // instead of racing it.
        disposables.clear();
        disposables.add(prepare(accountModel.mayCurrentAccount().subscribeOn(scheduler.io())
            .doOnSuccess(this::setCurrentAccount)
            .flatMap(account -> userModel.getUser(account, targetUserId).doOnSuccess(this::setUser))
            .doOnComplete(() -> log.warn("No account or user found in start loading."))
            .flatMapSingle(ignored -> eldCtxDataAccess.getEldLocale(user).doOnSuccess(this::setLocale))
            .flatMap(ignored -> eldDataAccess.getEldTimezone(user).doOnSuccess(this::setTimeZone))
            .flatMap(ignored -> {
                // Any non-null list, even an empty one, is used as it is and skips the history
                // lookup.
                if (urlSuppliedDays != null) {
                    return Single.just(urlSuppliedDays);
                }
                else {
                    return getViewableEldEventDays(user, timeZone);
                }
            })
        ).subscribe(dataDays -> {
            setDayIds(dataDays);
            log.info("dayIds [{}] loaded for '{}'", CollectionHelper.reduceString(dayIds), user);
            String correctedTargetDay = sanitiseTargetDayId(targetDayId, timeZone);
            // The view gets a copy, so removing pages there does not touch dayIds.
            getView().setEldDriverData(user, timeZone, locale, new ArrayList<>(dayIds), correctedTargetDay);
        }, e -> log.error("start loading error ", e)));
    }

    protected void setDayIds(List<String> _dayIds) {
        dayIds = _dayIds;
    }

    @Override
    public void detachView(boolean retainInstance) {
        disposables.clear();
        super.detachView(retainInstance);
    }

    public String sanitiseTargetDayId(@Nullable String targetDayId, TimeZone timeZone) {
        // A null target falls back to today's day id in the given time zone; timeZone must be
        // non-null because its id is logged.
        String defaultDayId = targetDayId != null ? targetDayId : EldDateHelper.convertDateToDayId(new Date(), timeZone);
        log.warn("get defaultDayId {} from target {}, timeZone {}, user {}", defaultDayId, targetDayId, timeZone.getID(), user);
        return defaultDayId;
    }

    protected Single<List<String>> getViewableEldEventDays(Core360User driver, TimeZone timeZone) {
        return eldDataAccess.getDaysOfHistoryRequired(driver).map(daysRequired -> {
            // The argument only sets the initial capacity: the list starts empty, and a negative
            // daysRequired would make ArrayList throw IllegalArgumentException.
            List<String> _dayIds = new ArrayList<>(daysRequired);
            // Produces daysRequired + 1 ids, oldest offset first; for daysRequired 2 the offsets
            // are -2, -1 and 0.
            for (int i = daysRequired; i >= 0; i--) {
                _dayIds.add(EldDateHelper.convertDateToDayId(DateHelper.getDayAtHour(-i,12), timeZone)); // 12PM
            }
            return _dayIds;
        });
    }

    @Override
    protected void displayLoading(boolean pullToRefresh, Throwable e) {
        // Skips the update when no view is attached.
        if (!isViewAttached()) return;
        synchronized (this) {
            getView().displayLoading(pullToRefresh, e);
        }
    }

    public void removePage(String dayId) {
        // dayIds must already be loaded; the id is removed from the stored list before the view
        // drops the matching page.
        dayIds.remove(dayId);
        getView().removePage(dayId);
    }
}
