/*
 * Synchronizes ELD events under ELD-event segmentation and chooses a download filter for each
 * segment. A segment with a vehicle and no user gets a fixed 14-day date window. Any other segment
 * gets a filter listing the day ids of the event days EldDataAccess returns for its user. Uploads
 * using the record-status upsert strategy go through the bulk insert endpoint and
 * processBulkResponse; every other strategy uses the base upload. isInContext keeps an event on
 * the device by its person, or by its primary vehicle when it has no person.
 */
package com.renrorel.drive.modules.eld.sync;

import android.app.Application;
import android.support.annotation.NonNull;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.datasync.data.DateFilterQuery;
import com.renrorel.drive.modules.datasync.data.SegmentationData;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import io.reactivex.Single;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEventSynchronizer extends SegmentedSynchronizer<EldEvent> {

    private static final Logger log = LoggerFactory.getLogger(EldEventSynchronizer.class);

    private final EldDataAccess eldDataAccess;

    public EldEventSynchronizer(@NonNull Application application
            , DatabaseFactory databaseFactory
            , EldEventRestClient restClient
            , EventBroadcast eventBroadcast
            , SchedulerProvider schedulerProvider
            , EldDataAccess eldDataAccess
            , KeyValueStoreModel keyValueStoreModel) {
        super(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
        this.eldDataAccess = eldDataAccess;
    }

    @NonNull
    @Override
    public SegmentationType getSegmentationType() {
        return SegmentationType.ELD_EVENT_DATA;
    }

    @Override
    protected Serializable getSegmentFilter(SegmentationData segmentationData) {
        // Only a vehicle-only segment takes the date window; a segment with neither id falls
        // through to the day-id lookup with a null user id.
        if (segmentationData.getUserId() == null && segmentationData.getVehicleId() != null) {
            // 86,400,000 ms is one day, so the bound is now minus 1,209,600,000 ms; the L suffix
            // makes the multiplication long.
            return new DateFilterQuery(new Date(System.currentTimeMillis() - 14*86400000L)); // 14 days
        }
        // Blocks until all event days are collected into a list, then wraps their day ids; with no
        // event days the filter is built from an empty list.
        return eldDataAccess.getEldEventDays(segmentationData.getUserId())
                .toList().map(FilterEldEvent::new).blockingGet();
    }

    private EldEventRestClient restClient() {
        // Narrows the inherited client to this type; the constructor accepts only an
        // EldEventRestClient, so the cast matches what was passed in.
        return (EldEventRestClient) restClient;
    }

    @Override
    protected Single<Integer> customUpdateToCloud(@NonNull Database db
            , @NonNull List<EldEvent> localData, Integer upsertStrategy
            , DeviceContext deviceContext) {
        // Only the record-status strategy is handled here; every other value keeps the base upload
        // behaviour.
        if (upsertStrategy == EldEvent.UPSERT_STRATEGY_RECORDSTATUS) {
            // Sends the whole batch through insert and passes the bulk reply, the database, the
            // local data and the context to processBulkResponse.
            return restClient.insert(localData)
                    .flatMap(r -> processBulkResponse(db, localData, deviceContext, r));
        } else {
            return super.customUpdateToCloud(db, localData, upsertStrategy, deviceContext);
        }
    }

    @Override
    protected boolean isInContext(@NonNull EldEvent element, DeviceContext deviceContext) {
        // Events with no person are matched by primary vehicle id against the context's vehicle
        // ids; all others are matched by person id against its user ids.
        if (element.getPersonId() == null) {
            return deviceContext.getVehicleIds().contains(element.getPrimaryVehicleId());
        } else {
            return deviceContext.getUserIds().contains(element.getPersonId());
        }
    }

    public static class FilterEldEvent implements Serializable {

        /**
         * Serialized with the query; stays null when the no-arg constructor is used.
         */
        private Collection<String> dayIds;

        /**
         * Not called in the shown code, as the suppression notes; it leaves dayIds null.
         */
        @SuppressWarnings("unused")
        public FilterEldEvent() {
        }

        public FilterEldEvent(@NonNull List<EldEventDay> eldEventDays) {
            // Maps each event day to its day id through CollectionHelper.
            this.dayIds = CollectionHelper.map(eldEventDays, EldEventDay::getDayId);
        }

        @NonNull
        @Override
        public String toString() {
            return "FilterEldEvent{" +
                    "dayIds=" + dayIds +
                    '}';
        }
    }
}
