/*
 * Shows a dashboard card when data sync keeps failing. Each start command and a two-minute
 * interval both request a check, and the requests are debounced. Each check reads every row of the
 * sync status provider and records when each data name was first seen failing. It then uses the
 * number and age of those failures to show or remove the card. The first-failure map and the
 * visibility flag are state shared between these checks and the card methods.
 */
package com.norlebex.drive.dashboard.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.SyncStatusActivity;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.datasync.SyncStatus;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SyncStatusCardService extends Service {

    private static final Logger log = LoggerFactory.getLogger(SyncStatusCardService.class);
    
    private static final String CARD_PACKAGE = "com.norlebex.drive.dashboard.sync_status";
    private static final int CARD_ID = 93374235;

    private static final long TIME_AUTO_CHECK = 120000; // 2 minutes
    private static final long TIME_NOTIFY_ABSOLUTE = 900000; // 15 minutes
    private static final long TIME_NOTIFY_MIN = 300000; // 5 minutes
    private static final long TIME_NOTIFY_MIN_COUNT = 5;

    private AccountModel accountModel;
    private CardModel cardModel;
    private SchedulerProvider schedulerProvider;
    private SyncModuleClientLegacy synchronizationDriver;

    private Disposable checkDisposable;
    private boolean isCardVisible = false;
    /**
     * Maps each failing data name to when it was first seen failing; an entry stays until a row
     * for that name reports no error.
     */
    private Map<String, Long> timeDataOnError = new HashMap<>();

    private final BuiltQuery queryAll = Sql.all().build();
    private final PublishSubject<Long> triggerCheck = PublishSubject.create();

    private String projection [] = {
        "dataName",
        "hasError",
    };

    @Override
    public void onCreate() {
        super.onCreate();

        accountModel = LegacyApplication.getAppComponent(this).accountModel();
        cardModel = LegacyApplication.getAppComponent(this).cardModel();
        schedulerProvider = LegacyApplication.getAppComponent(this).schedulerProvider();

        // Debounce drops any request followed by another within 2.5 s, so a burst of start
        // commands becomes one check while interval ticks, two minutes apart, pass through; an
        // error ends the stream and no further checks run.
        checkDisposable = Observable.merge(
                triggerCheck.subscribeOn(schedulerProvider.io()),
                Observable.interval(TIME_AUTO_CHECK, TimeUnit.MILLISECONDS)
                    .subscribeOn(schedulerProvider.io())
        )
        .debounce(2500, TimeUnit.MILLISECONDS)
        .subscribe(
                tick -> updateSyncStatusCard(),
                throwable -> log.error("updateSyncStatusCard", throwable)
        );
    }

    @Override
    public void onDestroy() {
        checkDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        triggerCheck.onNext(0L);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized because this method is public and both the map and isCardVisible are read and
     * written here.
     */
    public synchronized void updateSyncStatusCard() {
        Cursor cursor = getContentResolver().query(
                ContentUri.getSyncStatusUri(),
                projection,
                queryAll.query(),
                queryAll.queryArgs(),
                null
        );

        try{

            while (cursor.moveToNext()){
                SyncStatus syncStatus = new SyncStatus();

                syncStatus.dataName = cursor.getString(0);
                // Only a stored 1 counts as an error; any other value clears the name.
                syncStatus.hasError = cursor.getInt(1) == 1;

                // Update data
                if(!syncStatus.hasError){
                    timeDataOnError.remove(syncStatus.dataName);
                }
                else if(!timeDataOnError.containsKey(syncStatus.dataName)){
                    // An existing entry is left untouched so its age counts from the first
                    // failure, not the latest check.
                    timeDataOnError.put(syncStatus.dataName, System.currentTimeMillis());
                }
            }
        }
        catch (Exception e){
            log.error("updateSyncStatusCard", e);
        }
        finally {
            cursor.close();
        }


        // Check if card should be displayed
        long maxTime = 0;
        long count = 0;

        for (Map.Entry<String, Long> entry : timeDataOnError.entrySet()) {
            count++;
            // maxTime is the age of the oldest still-failing name; with an empty map it stays 0
            // and the card is removed.
            maxTime = Math.max(maxTime, System.currentTimeMillis() - entry.getValue());
        }

        // Example: one name failing for 16 min gives 960000 > 900000 and shows the card; six names
        // with the oldest at 6 min give 6 > 5 and 360000 > 300000, also shown; five names at 10
        // min show nothing.
        boolean isVisible = maxTime > TIME_NOTIFY_ABSOLUTE ||
                (count > TIME_NOTIFY_MIN_COUNT && maxTime > TIME_NOTIFY_MIN);

        log.info("updateSyncStatusCard errors {}", isVisible);

        // Removal runs on every check below the thresholds, while display runs only if the flag
        // says the card is not already up, so a shown card is not reposted each tick.
        if(!isVisible){
            removeCard();
        }
        else if(!isCardVisible){
            displayCard();
        }
    }

    private void removeCard() {
        isCardVisible = false;
        cardModel.removeCard(CARD_PACKAGE, CARD_ID);
    }

    private void displayCard() {
        // Only removeCard clears this flag, so a card dismissed through its long-click action is
        // not posted again until a check first falls below the thresholds.
        isCardVisible = true;

        PendingIntentCard card = new PendingIntentCard(this, CARD_PACKAGE, CARD_ID);
        card.when = new Date().getTime();
        card.source = "System";
        card.priority = 98;
        card.title = getString(R.string.card_sync_fail_title);
        card.text = getString(R.string.card_sync_fail_text);
        card.color = 0xFFCF000F;

        Core360Account account = accountModel.getCurrentAccountLegacy();

        // Without a current account the card has no click action; the request code CARD_ID with
        // FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its account extra.
        if(account != null) {
            Intent intent = new Intent(this, SyncStatusActivity.class);
            intent.putExtra("accountId", account.getId());
            card.clickAction = PendingIntent.getActivity(this, CARD_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        card.longClickAction = PendingIntentCard.createRemoveCardAction(this, card);

        cardModel.displayCard(card);
    }
}
