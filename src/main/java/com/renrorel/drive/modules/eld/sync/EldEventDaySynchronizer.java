/*
 * Synchronizes ELD event days per user and limits downloads to the user's required history window.
 * The base synchronizer asks getSegmentFilter for a filter. That method uses blocking
 * EldDataAccess calls to get the number of history days and the ELD time zone, then builds a lower
 * date bound and a set of day ids counting back from today. After a successful download,
 * onSynchronizeEnd requests a sync of the ELD event data source.
 */
package com.renrorel.drive.modules.eld.sync;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.datasync.data.DateFilterQuery;
import com.renrorel.drive.modules.datasync.data.SegmentationData;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.message.EventBroadcast;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class EldEventDaySynchronizer extends SegmentedSynchronizer<EldEventDay> {

    private final EldDataAccess eldDataAccess;

    public EldEventDaySynchronizer(@NonNull Application application
            , DatabaseFactory databaseFactory
            , EldEventDayRestClient restClient
            , EventBroadcast eventBroadcast
            , EldDataAccess eldDataAccess
            , SchedulerProvider schedulerProvider
            , KeyValueStoreModel keyValueStoreModel) {
        super(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
        this.eldDataAccess = eldDataAccess;
    }

    @NonNull
    @Override
    public SegmentationType getSegmentationType() {
        return SegmentationType.USER;
    }

    @Override
    @WorkerThread
    protected Serializable getSegmentFilter(@NonNull SegmentationData segmentationData) {
        // Blocks the calling thread until the lookup finishes, which is why the method is marked
        // for a worker thread; a null result throws when it is unboxed and negated below.
        Integer daysHistoryRequired = eldDataAccess.getDaysOfHistoryRequired(segmentationData.getUserId()).blockingGet();

        FilterEldEventDay filter = new FilterEldEventDay();
        // Lower date bound from DateHelper, moved back by the history length; with 7 days required
        // the day offset is -7 and the hour argument is 1.
        filter.date = DateHelper.getDayAtHour(-daysHistoryRequired,1);
        filter.dayIds = new HashSet<>();

        // With no user there is no ELD time zone to look up, so the filter keeps the date bound
        // and an empty day-id set.
        if(segmentationData.getUserId() == null)
            return filter;

        TimeZone eldTimeZone = eldDataAccess.getEldTimezone(segmentationData.getUserId()).blockingGet();
        // The calendar is built in the ELD time zone, so the day ids follow that zone's calendar
        // days and not the device's.
        Calendar calDate = Calendar.getInstance(eldTimeZone);
        // Setting the time to noon keeps each backward step well away from midnight, so an hour's
        // clock shift cannot move it onto a neighbouring date.
        calDate.set(Calendar.HOUR_OF_DAY, 12);
        calDate.set(Calendar.MINUTE, 0);
        calDate.set(Calendar.SECOND, 0);
        calDate.set(Calendar.MILLISECOND, 0);

        // The inclusive bound gives daysHistoryRequired + 1 ids: with 2 days required it adds
        // today, yesterday and the day before; 0 gives only today.
        for( int i = 0; i <= daysHistoryRequired; ++i) {
            filter.dayIds.add(EldDateHelper.convertDateToDayId(calDate.getTime(), eldTimeZone));
            calDate.add(Calendar.DATE, -1);
        }

        return filter;
    }

    @Override
    protected void onSynchronizeEnd(boolean downloadSuccess) {
        // A failed download skips the follow-up sync request.
        if( !downloadSuccess)
            return;

        // Requests a sync of the ELD event data source once the event days are downloaded.
        BaseProvider.requestCore360Sync(application
                , Core360DataSource.DATA_NAME_CORE_360_ELDEVENT);
    }

    /**
     * Serializable query filter that carries the date bound inherited from DateFilterQuery plus
     * the day-id set; getSegmentFilter always sets the set, and leaves it empty when there is no
     * user.
     */
    public static class FilterEldEventDay extends DateFilterQuery implements Serializable {
        @Nullable
        public Set<String> dayIds;
    }
}
