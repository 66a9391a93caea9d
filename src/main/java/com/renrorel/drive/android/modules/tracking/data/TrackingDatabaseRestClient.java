/*
 * Syncs locally stored TrackingLog rows to the trackingLog endpoint through the
 * DatabaseRestSyncClient base class. getDataToSync supplies a batch of at most MAX_POST_ITEM logs,
 * and setSyncStatus reacts to the outcome. Both the fatal and the synced outcome delete the sent
 * rows. A synced outcome also stores the batch size in the TrackingLogSent record and broadcasts
 * an update. The nested factory builds one client per account for dependency injection.
 */
package com.renrorel.drive.android.modules.tracking.data;

import android.content.Context;

import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.database.DatabaseRestSyncClient;
import com.renrorel.drive.modules.datasync.GenericRestClient;
import com.renrorel.drive.modules.datasync.RestClientFactory;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.renrorel.drive.modules.tracking.data.TrackingLogSent;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.message.EventBroadcast;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingDatabaseRestClient extends DatabaseRestSyncClient<TrackingLog> {

    private final static Logger log = LoggerFactory.getLogger(TrackingDatabaseRestClient.class);
    /**
     * Batch cap: with 250 stored logs, one sync sends the first 100 that findAll returns.
     */
    public static final int MAX_POST_ITEM = 100;
    private final EventBroadcast eventBroadcast;

    public TrackingDatabaseRestClient(Context context,
                                      DatabaseFactory databaseFactory,
                                      EventBroadcast eventBroadcast,
                                      Core360Account account) {
        super(context, databaseFactory, account);
        this.eventBroadcast = eventBroadcast;
    }

    public TrackingDatabaseRestClient(Context context, Core360Account account) {
        // Leaves the database factory and the event broadcast null; the nested factory builds
        // clients through this form.
        this(context, null, null, account);
    }

    @Override
    public Observable<TrackingLog> getDataToSync(Database database) {
        return database.findAll(TrackingLog.class).take(MAX_POST_ITEM);
    }

    @Override
    public void setSyncStatus(final Database database, DatabaseRestSyncClient.StatusSync statusSync, final List<Object> data) {
        // Statuses other than FATAL and SYNCED do nothing, so their rows stay in the table and
        // findAll picks them up on a later sync.
        switch (statusSync) {
            case FATAL:
                // A fatal outcome discards the batch instead of retrying it. The delete runs
                // asynchronously, and any error is only logged.
                database.deleteByIds(data, TrackingLog.class).subscribe(aList -> {
                }, error -> {
                    log.error("setSyncStatus fatal failed", error);
                });
                break;
            case SYNCED:
                database.deleteByIds(data, TrackingLog.class).subscribe(aList -> {
                }, error -> {
                    log.error("setSyncStatus synced failed", error);
                });
                // When no TrackingLogSent exists yet, a fresh one is used, so the first sync still
                // creates the record. This chain runs separately from the delete above, with no
                // ordering between the two.
                database.findFirst(TrackingLogSent.class)
                        .defaultIfEmpty(new TrackingLogSent()).subscribe(sent -> {
                    saveTrackingLogSent(database, data, sent);
                }, error -> {
                    log.error("failed to save TrackingLogSent ", error);
                });

                break;
        }

    }


    private void saveTrackingLogSent(Database database, List<Object> data, @NonNull TrackingLogSent sent) {
        // The count is overwritten with this batch's size, not added to, so it reflects only the
        // latest sync: for example, 100 after a full batch.
        sent.setSentCount(data.size());
        database.upsert(sent).subscribe(saved -> {

        }, error -> log.error("failed to save TrackingLogSent ", error));

        // Posted right after the upsert is subscribed, without waiting for its result.
        eventBroadcast.postEventInterProcess("BUS_TRACKING_LOG_SENT_UPDATE");
    }

    @Override
    public String getUrl() {
        return "trackingLog";
    }

    public static class TrackingRestClientFactory implements RestClientFactory<TrackingLog> {

        private final Context context;

        public TrackingRestClientFactory(Context context) {
            this.context = context;
        }

        @Override
        public GenericRestClient<TrackingLog> createRestClient(Core360Account core360Account) {
            return new TrackingDatabaseRestClient(context, core360Account);
        }
    }
}
