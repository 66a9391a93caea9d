/*
 * Serves ELD event data for drivers and vehicles by building ORMLite queries over EldEvent and
 * EldEventDay rows. Each query is built inside a lambda handed to the DatabaseFactory, and the
 * result comes back as an RxJava Observable, Single or Maybe. Unidentified events, those with no
 * personId, are fetched as recordBegin/recordEnd markers and stitched per vehicle into
 * UnidentifiedEldRecord objects, with follow-up queries filling in a missing start or end. Rule
 * sets and users are cached briefly in two expiring maps, and the ELD time zone, resolved from the
 * user and then the account, sets the day boundaries. Plain list methods total distance and engine
 * seconds from odometer and engine counters.
 */
package com.renrorel.drive.modules.eld.models;

import android.util.Pair;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.PairFlatMap;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.lib.lambda.Func3;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.exceptions.Exceptions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpiringMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDataAccessImpl implements EldDataAccess {

    /**
     * Used both as the key-value store entry holding the last issued sequence number and as the
     * lock object in nextSequenceNumber.
     */
    private static final String KEY_SEQUENCE = "sequence-number";

    /**
     * Row cap for most event queries. Which 300 rows survive depends on each query's ordering: the
     * newest for the descending queries, the oldest for the ascending unidentified queries.
     */
    private static final long MAX_ITEMS = 300;
    /**
     * Larger cap used by getEldEvents and getEldEventsRulesEngineRelevant, which read a longer
     * stretch of event history.
     */
    private static final long MAX_ITEMS_STATUS_CHANGE = 1000;

    private static final Logger log = LoggerFactory.getLogger(EldDataAccessImpl.class);

    /**
     * Short-lived cache, entries expiring 3 seconds after being put and at most 100 entries, used
     * only by mayActiveRuleSet, so a newer status change pointing at another rule set shows up
     * within 3 seconds.
     */
    private Map<String, Object> queryCache = ExpiringMap.builder()
            .maxSize(100)
            .expiration(3, TimeUnit.SECONDS)
            .build();
    /**
     * Longer cache, 100 seconds and at most 100 entries, shared by mayDefaultRuleSet and getUser;
     * each key is the method name followed by the person id, so both kinds of entry can live in
     * one map.
     */
    private Map<String, Object> queryCacheLong = ExpiringMap.builder()
            .maxSize(100)
            .expiration(100, TimeUnit.SECONDS)
            .build();

    private final UserModel userModel;
    private final AccountModel accountModel;
    private final DatabaseFactory databaseFactory;
    private final KeyValueStoreModel keyValueStore;
    private final SchedulerProvider scheduler;

    public EldDataAccessImpl(
            UserModel userModel,
            AccountModel accountModel,
            DatabaseFactory databaseFactory,
            KeyValueStoreModel keyValueStore,
            SchedulerProvider scheduler) {

        this.userModel = userModel;
        this.accountModel = accountModel;
        this.databaseFactory = databaseFactory;
        this.keyValueStore = keyValueStore;
        this.scheduler = scheduler;
    }

    /**
     * Casts to OrmLiteDatabase, so every Database handed in by the factory must be that
     * implementation or a ClassCastException is thrown.
     */
    @SuppressWarnings({"ConstantConditions", "SameParameterValue"})
    private QueryBuilder<EldEvent, Object> getQuery(Database appDatabase) {
        return ((OrmLiteDatabase) appDatabase).getQueryBuilder(EldEvent.class);
    }

    /**
     * Shorthand used by the latest-event lookups: descending on whenOccurred and then sequence, so
     * queryForFirst yields the newest active event of the person.
     */
    private Where<EldEvent, Object> prepareActiveQuery(QueryBuilder<EldEvent, Object> queryBuilder, String personId) {
        return prepareActiveQuery(queryBuilder, personId, false, false);
    }

    /**
     * Creates the basic query with restrictions for:
     * <ol>
     * <li>personId</li>
     * <li>recordStatus == active</li>
     * </ol>
     *
     * @param queryBuilder query
     * @param personId     personId, may be null to query all active records
     * @return statement
     */
    private Where<EldEvent, Object> prepareActiveQuery(QueryBuilder<EldEvent, Object> queryBuilder,
                                                       String personId,
                                                       boolean ascWhenOccurred,
                                                       boolean ascSequence) {

        // Time is the first sort key and sequence the second, which orders events that share a
        // timestamp; false means descending.
        queryBuilder.orderBy("whenOccurred", ascWhenOccurred);
        queryBuilder.orderBy("sequence", ascSequence);

        Where<EldEvent, Object> where = queryBuilder.where();
        try {
            // A null personId leaves the person unrestricted; getLatestEventOfTypes relies on this
            // to search the active events of every person.
            if (personId == null) {
                where.eq("recordStatus", "active");
            } else {
                where.and(
                        where.eq("personId", personId),
                        where.eq("recordStatus", "active"));
            }
        } catch (SQLException e) {
            // ORMLite's checked SQLException is rethrown unchecked so the builder can be used
            // inside the Rx lambdas.
            throw Exceptions.propagate(e);
        }
        // Callers append further clauses through where.and() on this same object.
        return where;
    }

    /**
     * Same descending order as the two-argument form, but also pinned to one dayId; the three
     * conditions are ANDed as a single clause.
     */
    private Where<EldEvent, Object> prepareActiveQuery(QueryBuilder<EldEvent, Object> queryBuilder,
                                                       String personId,
                                                       String dayId) {
        queryBuilder.orderBy("whenOccurred", false);
        queryBuilder.orderBy("sequence", false);

        Where<EldEvent, Object> where = queryBuilder.where();
        try {
            where.and(
                    where.eq("personId", personId),
                    where.eq("recordStatus", "active"),
                    where.eq("dayId", dayId));
        } catch (SQLException e) {
            throw Exceptions.propagate(e);
        }
        return where;
    }

    /**
     * Adds each unidentified condition as a separate clause, then where.and(clauseNum) folds the
     * last clauseNum clauses into one AND. For example, one vehicle id with LOCAL adds personId IS
     * NULL, recordStatus = active, primaryVehicleId = id and dataSyncState = local-only, so
     * clauseNum reaches 4. The count must match exactly the clauses added in this call.
     */
    private Where<EldEvent, Object> unidentifiedClause(Where<EldEvent, Object> where, UnidentifiedType unidentifiedType, String... vehicleIds) {
        try {
            int clauseNum;
            where.isNull("personId");
            where.eq("recordStatus", "active");
            clauseNum = 2;
            // The vehicle filter is skipped for a null or empty array and also when the first id
            // is null, which is what a single null vehicleId passed through the varargs produces.
            if ((vehicleIds != null) && (vehicleIds.length > 0) && (vehicleIds[0] != null)) {
                clauseNum++;
                if (vehicleIds.length == 1) {
                    where.eq("primaryVehicleId", vehicleIds[0]);
                } else {
                    where.in("primaryVehicleId", (Object[]) vehicleIds);
                }
            }
            // ALL, like null, adds no sync-state clause, so local-only and synced events both
            // match.
            if (unidentifiedType != null) {
                if (unidentifiedType == UnidentifiedType.LOCAL) {
                    clauseNum++;
                    where.eq("dataSyncState", EldEvent.LOCAL_DATA_ONLY);
                } else if (unidentifiedType == UnidentifiedType.SYNCED) {
                    clauseNum++;
                    where.ne("dataSyncState", EldEvent.LOCAL_DATA_ONLY);
                }
            }
            where.and(clauseNum);
            return where;
        } catch (SQLException e) {
            throw Exceptions.propagate(e);
        }
    }

    /**
     * Starts from the builder's where, so the combined unidentified clause comes first and callers
     * extend it with and().
     */
    private Where<EldEvent, Object> prepareQueryUnidentified(
            final QueryBuilder<EldEvent, Object> queryBuilder,
            UnidentifiedType unidentifiedType, String... vehicleIds) {
        Where<EldEvent, Object> where = queryBuilder.where();
        unidentifiedClause(where, unidentifiedType, vehicleIds);
        return where;
    }

    /**
     * Builds eventType = et1 OR eventType = et2 as one clause on the shared where; the caller must
     * still combine it with its other clauses.
     */
    private Where<EldEvent, Object> orEventType(Where<EldEvent, Object> where, String et1, String et2) {
        try {
            return where.or(where.eq("eventType", et1), where.eq("eventType", et2));
        } catch (SQLException e) {
            throw Exceptions.propagate(e);
        }
    }

    @Override
    public Single<Long> countEldEvent(boolean stateLocal) {
        // Counts EldEvent rows of any person or record status by comparing dataSyncState with
        // LOCAL_DATA_SYNCED: stateLocal true counts the rows equal to it, false counts every other
        // row.
        return databaseFactory.usingSingleAppDatabase(appDatabase -> {
            OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            QueryBuilder<EldEvent, Object> queryBuilder = ormDb.getQueryBuilder(EldEvent.class);
            Where<EldEvent, Object> where = queryBuilder.where();
            try {
                if (stateLocal) {
                    where.eq("dataSyncState", Core360Data.LOCAL_DATA_SYNCED);
                } else {
                    where.ne("dataSyncState", Core360Data.LOCAL_DATA_SYNCED);
                }
            } catch (SQLException e1) {
                throw Exceptions.propagate(e1);
            }
            return ormDb.query(queryBuilder).count();
        });
    }


    @SuppressWarnings("SameParameterValue")
    @Override
    public Observable<EldEvent> getUnidentifiedInRecord(UnidentifiedEldRecord r) {
        // Loads the unidentified events of the record's vehicle, local and synced alike, from the
        // start time to the end time given by getEndEventSafe. Both bounds are inclusive since SQL
        // BETWEEN is inclusive; results come oldest first and are capped at MAX_ITEMS.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            prepareQueryUnidentified(
                    queryBuilder,
                    UnidentifiedType.ALL,
                    r.getVehicleId())
                    .and()
                    .between("whenOccurred",
                            r.getStartEvent().getWhenOccurred(),
                            r.getEndEventSafe().getWhenOccurred());
            queryBuilder.orderBy("whenOccurred", true);
            queryBuilder.orderBy("sequence", true);
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    @Override
    public Observable<EldEvent> getUnidentifiedEvent(
            UnidentifiedType unidentifiedType,
            String vehicleId,
            String dayId,
            TimeZone eldTz) {
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareQueryUnidentified(
                    queryBuilder,
                    unidentifiedType,
                    vehicleId);
            // Without a dayId the events are not limited in time; with one, the window runs from
            // the start to the end of that day in the ELD time zone.
            if (dayId != null) {
                where.and()
                        .between("whenOccurred",
                                EldDateHelper.getStartOfTheDay(dayId, eldTz),
                                EldDateHelper.getEndOfTheDay(dayId, eldTz));
            }
            queryBuilder.orderBy("whenOccurred", true);
            queryBuilder.orderBy("sequence", true);
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        }).subscribeOn(scheduler.io());
    }

    /**
     * Returns unidentified records grouped per vehicle, oldest first.
     */
    @Override
    public Single<List<UnidentifiedEldRecord>> getUnidentifiedRecords(final UnidentifiedType unidentifiedType,
                                                                      final String vehicleId,
                                                                      final int oldestDaysBack,
                                                                      final int latestDaysBack,
                                                                      final TimeZone eldTz) {
        // Selects only recordBegin and recordEnd markers. Ordering by vehicle, then time and
        // sequence, keeps each vehicle's markers in time order for convertToEldRecord, which is
        // called here with no dayId filter.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    orEventType(where, "recordBegin", "recordEnd"),
                    unidentifiedClause(where, unidentifiedType, vehicleId));

            // A negative oldestDaysBack disables the window. Otherwise both bounds are ends of
            // days in eldTz counted back from now: oldestDaysBack 0 with latestDaysBack 14 gives a
            // range from the end of the day 14 days ago to the end of today.
            if (oldestDaysBack >= 0) {
                long currentTime = System.currentTimeMillis();
                Date before = EldDateHelper.getEndOfTheDay(currentTime - (1000L * 60 * 60 * 24) * latestDaysBack, eldTz);
                Date now = EldDateHelper.getEndOfTheDay(currentTime - (1000L * 60 * 60 * 24) * oldestDaysBack, eldTz);
                where.and().between("whenOccurred", before, now);
            }
            queryBuilder.orderBy("primaryVehicleId", true);
            queryBuilder.orderBy("whenOccurred", true);
            queryBuilder.orderBy("sequence", true);
            // The cap covers the markers of all vehicles together and the order is ascending, so
            // with more than 300 markers the newest ones drop out before grouping.
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        }).toList().map(events -> convertToEldRecord(events, null, eldTz)
        ).subscribeOn(scheduler.io());
    }

    /**
     * Only includes the records that touch the requested day ID, when one is given.
     *
     * @return Single with list of UnidentifiedEldRecords
     */
    @Override
    public Single<List<UnidentifiedEldRecord>> getUnidentifiedRecords(UnidentifiedType unidentifiedType,
                                                                      String vehicleId,
                                                                      final String dayId,
                                                                      int daysBack,
                                                                      TimeZone eldTz) {
        // Same marker query as the overload above, but the window runs from the end of the day
        // daysBack days ago to the end of today, and a daysBack of 0 or below disables it. dayId
        // is not used in SQL; it is passed on so convertToEldRecord keeps only the markers of that
        // day.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    orEventType(where, "recordBegin", "recordEnd"),
                    unidentifiedClause(where, unidentifiedType, vehicleId));

            if (daysBack > 0) {
                long currentTime = System.currentTimeMillis();
                Date before = EldDateHelper.getEndOfTheDay(currentTime, eldTz);
                Date now = EldDateHelper.getEndOfTheDay(currentTime - (1000L * 60 * 60 * 24) * daysBack, eldTz);
                where.and().between("whenOccurred", now, before);
            }
            queryBuilder.orderBy("primaryVehicleId", true);
            queryBuilder.orderBy("whenOccurred", true);
            queryBuilder.orderBy("sequence", true);
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        }).toList().map(events -> convertToEldRecord(events, dayId, eldTz));
    }

    @Override
    public Maybe<UnidentifiedEldRecord> getLastTelematicRecord(UnidentifiedType unidentifiedType, String vehicleId) {
        // Builds a record from the newest recordBegin of the vehicle, and the result is empty when
        // there is none. The newest recordEnd is attached only when it is strictly later than that
        // begin, so a begin that is still open reports no end; defaultIfEmpty returns the
        // begin-only record when no end exists at all.
        return getLatestEvent(unidentifiedType, vehicleId, "recordBegin").map(begin -> {
            UnidentifiedEldRecord record = new UnidentifiedEldRecord();
            record.setStartEvent(begin);
            return record;
        }).flatMap(record -> getLatestEvent(unidentifiedType, vehicleId, "recordEnd").map(event -> {
            if (event.getWhenOccurred().after(record.getStartEvent().getWhenOccurred())) {
                record.setEndEvent(event);
            }
            return record;
        }).defaultIfEmpty(record)).subscribeOn(scheduler.io());
    }

    /**
     * Newest unidentified event of one type for the vehicle, ordered by time and then sequence.
     */
    private Maybe<EldEvent> getLatestEvent(UnidentifiedType unidentifiedType, String vehicleId, String eventType) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            prepareQueryUnidentified(queryBuilder, unidentifiedType, vehicleId).and().eq("eventType", eventType);
            queryBuilder.orderBy("whenOccurred", false);
            queryBuilder.orderBy("sequence", false);
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    public Single<Integer> getDayUnidentifiedRecords(final Core360User user, final UnidentifiedType unidentifiedType,
                                                     final List<String> vehicleIds, final String dayId) {

        // A null user falls back to 14 days; otherwise the user's rule set decides. An unknown
        // user, or one without ELD enabled, gives 0, which leaves the per-vehicle query without a
        // date window.
        return (user != null ? getDaysOfHistoryRequired(user.getUserId()) : Single.just(14)
        ).flatMapObservable(daysOfHistoryRequired -> getEldTimezone(user).flatMapObservable(eldTz ->
                Observable.fromIterable(vehicleIds).flatMapSingle(vehicleId ->
                        getUnidentifiedRecords(unidentifiedType, vehicleId, dayId, daysOfHistoryRequired, eldTz).map(records -> {
                            List<UnidentifiedEldRecord> recordsFromDate = new ArrayList<>();
                            // The SQL window is coarse, so a record is kept only when its start
                            // event falls on dayId in the ELD zone. Vehicles are merged and only
                            // the list sizes are summed, so the order of the results does not
                            // matter.
                            Collection<UnidentifiedEldRecord> result = CollectionHelper.filter(records, r ->
                                    EldDateHelper.convertDateToDayId(r.getStartEvent().getWhenOccurred(), eldTz).equals(dayId));
                            if (null != result) {
                                recordsFromDate.addAll(result);
                            }
                            return recordsFromDate;
                        })))).reduce(0, (sum, records) -> sum + records.size());
    }

    @Override
    public Single<Integer> getAllUnidentifiedRecords(final Core360User user, final UnidentifiedType unidentifiedType,
                                                     final List<String> vehicleIds) {
        // Counts each vehicle's records in the window from daysOfHistoryRequired days ago up to
        // the end of today and sums the list sizes. With 0 days, as for a user without ELD
        // enabled, both bounds are the end of today, so only an event stamped exactly then could
        // match.
        return (user != null ? getDaysOfHistoryRequired(user.getUserId()) : Single.just(14)
        ).flatMapObservable(daysOfHistoryRequired -> {
            // The time zone is fetched with blockingGet inside the flatMap, so the subscribing
            // thread waits for it.
            TimeZone eldTz = getEldTimezone(user).blockingGet();

            return Observable.fromIterable(vehicleIds).flatMapSingle(vehicleId -> getUnidentifiedRecords(
                    unidentifiedType, vehicleId, 0, daysOfHistoryRequired, eldTz));
        }).reduce(0, (sum, records) -> sum + records.size());
    }

    /**
     * Groups the markers by primary vehicle id and converts each group on its own, so begin and
     * end markers of different vehicles are never paired. An empty input returns an empty list
     * before any grouping.
     */
    private List<UnidentifiedEldRecord> convertToEldRecord(List<EldEvent> list, String dayId, TimeZone tz) {
        List<UnidentifiedEldRecord> eldRecords = new ArrayList<>();
        if (list.size() == 0) {
            return eldRecords;
        }
        Map<String, List<EldEvent>> eldEventsByVehicleIMP = CollectionHelper.groupByKey(list,
                EldEvent::getPrimaryVehicleId);
        for (List<EldEvent> eldEventsByVehicle : eldEventsByVehicleIMP.values()) {
            eldRecords.addAll(convertToEldRecordVehicle(eldEventsByVehicle, dayId, tz));
        }
        return eldRecords;
    }

    /**
     * Tries to close a record whose end marker is missing. It takes the newest unidentified event
     * of the same vehicle and type that lies strictly after the record's start and strictly before
     * lastEvent, or before now when lastEvent is null. It sets the end and returns true only when
     * such an event exists; the query blocks the calling thread.
     */
    private boolean completeMissingEndRecord(UnidentifiedEldRecord record,
                                             EldEvent lastEvent,
                                             String dayId,
                                             TimeZone tz) {

        Date beginRange = record.getStartEvent().getWhenOccurred();
        if (dayId != null) {
            Date beginOfDay = EldDateHelper.getStartOfTheDay(record.getStartEvent().getWhenOccurred().getTime(), tz);
            if (beginOfDay.after(beginRange)) {
                beginRange = beginOfDay;
            }
        }
        EldEvent backupEnd = null;
        Date endRange = new Date();
        if (lastEvent != null) {
            endRange = lastEvent.getWhenOccurred();
        }
        backupEnd = getMostRecentUnidentifiedBetween(record.getStartEvent().getUnidentifiedType(),
                record.getStartEvent().getPrimaryVehicleId(), beginRange, endRange).blockingGet();
        if (backupEnd != null) {
            record.setEndEvent(backupEnd);
        }
        log.trace("RECORD_BEGIN with previous without END for {}, found backup end {}", record, backupEnd);
        return backupEnd != null;
    }

    /**
     * Walks one vehicle's markers in ascending time order, pairing each recordBegin with the next
     * recordEnd. A begin followed by another begin is closed with a looked-up end, or dropped with
     * a warning. An end with no begin takes as its start the oldest unidentified event after the
     * previous record's end. With a dayId, markers on other days are skipped before any pairing.
     */
    private List<UnidentifiedEldRecord> convertToEldRecordVehicle(List<EldEvent> orderedByTimeList,
                                                                  String dayId,
                                                                  TimeZone tz) {
        List<UnidentifiedEldRecord> eldRecords = new ArrayList<>();
        if (orderedByTimeList.size() == 0) {
            return eldRecords;
        }
        UnidentifiedEldRecord current = null;
        EldEvent next;
        Iterator<EldEvent> iterator = orderedByTimeList.iterator();
        // The loop clears next before each hasNext check, so after it ends next is null and the
        // trailing open record is closed against the current time.
        while (true) {
            next = null;
            if (!iterator.hasNext()) {
                break;
            }
            next = iterator.next();
            // Markers on other days are ignored, so an end whose begin fell on the previous day
            // arrives here with no start and takes the lookup path below.
            if (dayId == null || (dayId.equals(EldDateHelper.convertDateToDayId(next.getWhenOccurred(), tz)))) {

                if ("recordBegin".equals(next.getEventType())) {
                    // current is non-null here when a begin is open, or when an end-only record
                    // was left behind by a failed start lookup. That second kind already has an
                    // end, so it is neither closed nor added, and the new begin replaces it.
                    if (current != null) {
                        if (current.getEndEvent() == null) {
                            if (completeMissingEndRecord(current, next, dayId, tz)) {
                                eldRecords.add(current);
                            } else {
                                log.warn("Split record cannot be assigned a END '{}'", current);
                            }
                        }
                    }
                    current = new UnidentifiedEldRecord();
                    current.setStartEvent(next);
                } else if ("recordEnd".equals(next.getEventType())) {
                    // An end with no open begin starts a record holding only the end, which the
                    // lookup below completes.
                    if (current == null) {
                        current = new UnidentifiedEldRecord();
                    }
                    current.setEndEvent(next);
                    if (current.getStartEvent() == null) {
                        Date endRange;

                        // The start lookup begins at the end of the last completed record, so the
                        // found start cannot fall inside that record; every record in eldRecords
                        // has an end at this point.
                        if (eldRecords.size() > 0) {
                            endRange = eldRecords.get(eldRecords.size() - 1).getEndEvent().getWhenOccurred();
                            if (dayId != null) {
                                // If we previously filtered a record due to outside range,
                                // assume that log is rather consistent reset startRange
                                Date beginOfDay = EldDateHelper.getStartOfTheDay(next.getWhenOccurred().getTime(), tz);
                                // When that previous end lies before the start of this end's day,
                                // the bound moves up to the day start. For example, a previous end
                                // at 18:00 yesterday and an end at 09:00 today restrict the search
                                // to start-of-today onwards.
                                if (beginOfDay.after(endRange)) {
                                    endRange = beginOfDay;
                                }
                            }
                        } else {
                            // With no earlier record, the search reaches back to one second after
                            // the epoch, so all older events of the vehicle are candidates.
                            endRange = new Date(1000);
                        }
                        // The start is the oldest unidentified event of the same vehicle and type
                        // strictly inside the range, fetched with blockingGet.
                        EldEvent first = getOldestUnidentifiedBetween(next.getUnidentifiedType(),
                                next.getPrimaryVehicleId(),
                                endRange, next.getWhenOccurred()).blockingGet();
                        log.trace("RECORD_END without start for record {}, found backup first {}", current, first);
                        if (first != null) {
                            current.setStartEvent(first);
                        } else {
                            log.warn("Split record cannot be assigned a START '{}'", current);
                            // Skips adding the record and leaves current holding only an end; it
                            // is discarded when the next begin replaces it or when the loop ends.
                            continue;
                        }
                    }
                    // A completed pair is stored and current is reset, so the next end has to be
                    // matched to a new begin.
                    eldRecords.add(current);
                    current = null;
                } else {
                    // Only begin and end markers are expected, since the calling queries select
                    // just those two types.
                    log.warn("convertToEldRecord event type '{}' not supported", next.getEventType());
                }
            }
        }
        // A trailing begin with no end is still returned; it gets an end only if the lookup up to
        // now finds one. A leftover end-only record already has an end, so it is not added.
        if (current != null) {
            if (current.getEndEvent() == null) {
                log.warn("Last record has no END '{}' (still loading?)", current);
                completeMissingEndRecord(current, next, dayId, tz);
                eldRecords.add(current);
            }
        }
        return eldRecords;
    }

    /**
     * Get most recent unidentified where whenOccurred > beginRange & < endRange
     *
     * @param beginRange lower bound (exclusive)
     * @param endRange   upper bound (exclusive)
     */
    private Maybe<EldEvent> getMostRecentUnidentifiedBetween(final UnidentifiedType unidentifiedType,
                                                             final String vehicleId,
                                                             final Date beginRange,
                                                             final Date endRange) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            // Shifting each bound by one millisecond turns the inclusive BETWEEN into the
            // exclusive range: a begin of 10:00:00.000 and an end of 10:05:00.000 query
            // 10:00:00.001 through 10:04:59.999. The lower value is the one passed first to
            // between.
            Date normalizedBeginRange = new Date(endRange.getTime() - 1);
            Date normalizedEndRange = new Date(beginRange.getTime() + 1);

            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            unidentifiedClause(where, unidentifiedType, vehicleId);
            where.and().between("whenOccurred", normalizedEndRange, normalizedBeginRange);
            // Descending time order makes the first row the latest event inside the range.
            queryBuilder.orderBy("whenOccurred", false);
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    /**
     * Get earliest record where whenOccurred > startRange & < endRange
     *
     * @param startRange lower bound (exclusive)
     * @param endRange   upper bound (exclusive)
     */
    private Maybe<EldEvent> getOldestUnidentifiedBetween(final UnidentifiedType unidentifiedType,
                                                         final String vehicleId,
                                                         final Date startRange,
                                                         final Date endRange) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            Date normalizedBeginRange = new Date(endRange.getTime() - 1);
            Date normalizedEndRange = new Date(startRange.getTime() + 1);

            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            unidentifiedClause(where, unidentifiedType, vehicleId);
            where.and().between("whenOccurred", normalizedEndRange, normalizedBeginRange);
            // Ascending time order makes the first row the earliest event inside the range.
            queryBuilder.orderBy("whenOccurred", true);
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    public Observable<EldEvent> getDiagnoseEldEvents(String personId, int maxCount, long millis) {
        // Active events of the person, or of every person when personId is null, that occurred in
        // the last millis milliseconds, newest first and at most maxCount.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            queryBuilder.limit((long) maxCount);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and().gt("whenOccurred", new Date(System.currentTimeMillis() - millis));
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    @Override
    public Observable<EldEvent> getUnidentifiedEldEvents(String vehicleId, int maxCount, long millis) {
        // Local-only unidentified events of the vehicle from the last millis milliseconds, at most
        // maxCount; no ordering is set here.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            queryBuilder.limit((long) maxCount);
            prepareQueryUnidentified(
                    queryBuilder,
                    UnidentifiedType.LOCAL,
                    vehicleId)
                    .and()
                    .gt("whenOccurred", new Date(System.currentTimeMillis() - millis));
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    @Override
    public Single<Boolean> hasEldEventsByDayId(final String personId, final String dayId) {
        // True when the person has at least one active event on dayId; getNeedsToCertifyDays uses
        // this to skip days without events.
        return databaseFactory.usingSingleAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            prepareActiveQuery(queryBuilder, personId).and().eq("dayId", dayId);
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).count(queryBuilder).map(count -> count > 0);
        });
    }

    @Override
    public Observable<EldEvent> getEldEventsByDayId(Core360User user, String dayId, boolean ascending) {
        return getEldEventsByDayId(user.getUserId(), dayId, ascending);
    }

    @Override
    public Observable<EldEvent> getEldEventsByDayId(final String personId, final String dayId, boolean ascending) {
        // ascending sets the direction of both the whenOccurred and the sequence ordering, so the
        // 300 events kept are either the oldest or the newest of the day.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            prepareActiveQuery(queryBuilder, personId, ascending, ascending).and().eq("dayId", dayId);
            queryBuilder.orderBy("whenOccurred", ascending);
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public Observable<EldEvent> getEldEventsInDateRange(Core360User user, final Date from, final Date to, final String eventType) {
        // Active events of one type strictly between from and to, newest first and capped at
        // MAX_ITEMS; user must be non-null because its id is read directly.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, user.getUserId());
            where.and().and(
                    where.eq("eventType", eventType),
                    where.gt("whenOccurred", from),
                    where.lt("whenOccurred", to));
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    @Override
    public Observable<EldEventDay> getUncertifiedDays(final Core360User user) {
        // The person's day rows with no whenCertified value, oldest created first;
        // getNeedsToCertifyDays filters these further.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            QueryBuilder<EldEventDay, Object> queryBuilder = ormDb.getQueryBuilder(EldEventDay.class);
            queryBuilder.orderBy("whenCreated", true);
            Where<EldEventDay, Object> where = queryBuilder.where();
            where.and(
                    where.eq("personId", user.getUserId()),
                    where.isNull("whenCertified"));
            return ormDb.query(queryBuilder);
        });
    }

    @Override
    public Observable<EldEventDay> getEldEventDays(Core360User user) {
        return getEldEventDays(user.getUserId());
    }

    @Override
    public Observable<EldEventDay> getEldEventDays(final String personId) {
        // Every day row of the person, certified or not, oldest created first.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            QueryBuilder<EldEventDay, Object> queryBuilder = ormDb.getQueryBuilder(EldEventDay.class);
            queryBuilder.orderBy("whenCreated", true);
            Where<EldEventDay, Object> where = queryBuilder.where();
            where.eq("personId", personId);
            return ormDb.query(queryBuilder);
        });
    }

    @Override
    public Maybe<EldEventDay> getEldEventDay(final String personId, final String dayId) {
        // When several rows share personId and dayId, the earliest created one is returned.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            QueryBuilder<EldEventDay, Object> queryBuilder = ormDb.getQueryBuilder(EldEventDay.class);
            queryBuilder.orderBy("whenCreated", true);
            Where<EldEventDay, Object> where = queryBuilder.where();
            where.and(
                    where.eq("personId", personId),
                    where.eq("dayId", dayId));
            return ormDb.queryForFirst(queryBuilder);
        });
    }


    @Override
    public Observable<EldEventDay> getEldEventDaysWithProposals(final Core360User user) {
        // For each day, looks up one proposed event of that user and day. map turns a found event
        // back into the day and an empty lookup drops it, so only days with pending proposals are
        // emitted.
        return getEldEventDays(user).flatMapMaybe(day -> {
            Maybe<EldEvent> maybe = databaseFactory.usingMaybeAppDatabase(appDatabase -> {
                QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
                Where<EldEvent, Object> where = queryBuilder.where();
                where.and(
                        where.eq("personId", user.getUserId()),
                        where.eq("recordStatus", "proposed"),
                        where.eq("dayId", day.getDayId()));
                return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
            });
            return maybe.map(res -> day);
        });
    }

    @Override
    public Maybe<EldEvent> mayLatestStatusChangeEvent(final String personId) {
        final String key = "mayLatestStatusChangeEvent" + personId;
        // Newest active statusChange, by time and then sequence, whose status column is not null;
        // completing without a value logs a warning.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and().and(
                    where.eq("eventType", "statusChange"),
                    where.isNotNull("status"));
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        }).doOnComplete(() -> log.warn("mayLatestStatusChangeEvent: no latest status change for driver {}", personId));
    }

    @Override
    public Maybe<EldRuleSet.StatusDefinition> mayLatestStatusDefinition(String personId) {
        // Chains the latest status event, its rule set and the matching status definition. No
        // status event or no rule set gives an empty Maybe, but a rule set with no definition
        // whose id equals the event's statusId ends with NoSuchElementException.
        return mayLatestStatusChangeEvent(personId)
                .flatMap(statusEvent -> mayRuleSet(statusEvent.getStatus().getRuleSetId())
                        .flatMap(ruleSet -> Observable.fromIterable(ruleSet.getStatuses())
                                .filter(statusDefinition -> StringHelper.equals(statusDefinition.getId(), statusEvent.getStatusId()))
                                .firstElement()
                                .switchIfEmpty(Maybe.error(new NoSuchElementException("mayLatestStatus could not match status definition")))));
    }


    @Override
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayLatestEventWithMinimumVehicleDistance(final String vehicleId, final double minVehicleTotalMeters) {
        // Newest active event of the vehicle, whatever its person, whose odometer is at or above
        // minVehicleTotalMeters.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.eq("primaryVehicleId", vehicleId),
                    where.eq("recordStatus", "active"),
                    where.ge("vehicleTotalDistanceMeters", minVehicleTotalMeters));
            queryBuilder.orderBy("whenOccurred", false);
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayLatestEventWithEngineHoursAndDistance(final String personId, final String vehicleId) {
        // Newest active event of the person on this vehicle that carries both an odometer value
        // and an engine-time value.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and().and(
                    where.eq("primaryVehicleId", vehicleId),
                    where.isNotNull("vehicleTotalDistanceMeters"),
                    where.isNotNull("vehicleTotalEngineTimeSeconds"));
            queryBuilder.orderBy("whenOccurred", false);
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayVehicleLatestEventWithType(final String vehicleId, final String eventType) {
        // Newest active event of the given type on the vehicle, whatever its person.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.eq("eventType", eventType),
                    where.eq("recordStatus", "active"),
                    where.eq("primaryVehicleId", vehicleId));
            queryBuilder.orderBy("whenOccurred", false);
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayLatestEventWithType(final String personId, final String eventType) {
        // A null eventType returns the newest active event of any type.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            if (eventType != null) {
                where.and().eq("eventType", eventType);
            }
            queryBuilder.orderBy("whenOccurred", false);
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    public Maybe<EldEvent> mayLatestStatusChangeEvent(Core360User user) {
        return mayLatestStatusChangeEvent(user.getUserId());
    }

    /**
     * Nota bene: if more than {@link #MAX_ITEMS_STATUS_CHANGE} events
     * these may not include the latest so should not be applied to obtain status values etc.
     *
     * @return EldEvent Observable with limit of {@link #MAX_ITEMS_STATUS_CHANGE}
     */
    @Override
    public Observable<EldEvent> getEldEvents(final Core360User user) {
        // prepareActiveQuery sorts newest first, so the limit keeps the 1000 most recent active
        // events of the user.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            prepareActiveQuery(queryBuilder, user.getUserId());
            queryBuilder.limit(MAX_ITEMS_STATUS_CHANGE);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    @Override
    public Maybe<EldEventDay> mayEldEventDay(Core360User user, final String dayId) {
        return mayEldEventDay(user.getUserId(), dayId);
    }

    @Override
    public Maybe<EldEventDay> mayEldEventDay(final String personId, final String dayId) {
        // Looks the day up by exact personId and dayId column values.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> appDatabase.findOneFilterByColumns(EldEventDay.class,
                new Pair<>("personId", personId), new Pair<>("dayId", dayId)));
    }

    @Override
    public Maybe<EldEventDay> uncertifyEldEventDay(String personId, String dayId) {
        // A missing day logs an error and completes empty, and so does a day that is not
        // certified, without any write. Otherwise certification is cleared, the row is marked
        // LOCAL_DATA_TO_UPSERT and upserted, and the upsert result is emitted.
        return mayEldEventDay(personId, dayId).doOnComplete(() -> log.error("No EldEvent Day found to uncertify dayId: {}", dayId)
        ).flatMap(eldEventDay -> {

            if (eldEventDay.getWhenCertified() == null) {
                return Maybe.empty();
            }
            eldEventDay.setWhenCertified(null);
            eldEventDay.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
            return databaseFactory.usingSingleAppDatabase(appDatabase -> appDatabase.upsert(eldEventDay)).toMaybe();
        });
    }

    /**
     * Restricts to events relevant to the rules engine.
     *
     * @return EldEvent Observable with limit of {@link #MAX_ITEMS_STATUS_CHANGE}
     */
    @Override
    public Observable<EldEvent> getEldEventsRulesEngineRelevant(String personId) {
        // Active events of the person whose type is one of the five listed, newest first and
        // capped at MAX_ITEMS_STATUS_CHANGE. where.and(where, where.or(...)) folds the
        // active-query clause and the OR of types into one AND.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and(where,
                    where.or(
                            where.eq("eventType", "statusChange"),
                            where.eq("eventType", "adverseConditions"),
                            where.eq("eventType", "hosViolation"),
                            where.eq("eventType", "hosBigDayElected"),
                            where.eq("eventType", "hosBigDayApplied")
                    )
            );
            queryBuilder.limit(MAX_ITEMS_STATUS_CHANGE);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    /**
     * @param dayId  Day Id of interest
     * @param userId User Id of interest
     * @return EldEvent Observable with limit of {@link #MAX_ITEMS}
     */
    @Override
    public Observable<EldEvent> getEldEventsStatusChange(String dayId, String userId) {
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            // Active statusChange events of the person on dayId, newest first, capped at
            // MAX_ITEMS.
            prepareActiveQuery(queryBuilder, userId, dayId).and().eq("eventType", "statusChange");
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayLatestStatusChangeEventTill(final String personId, final Date from) {
        // Latest status change at or before from; mayLatestStatusChangeEventBefore below uses lt
        // instead and so excludes an event stamped exactly at from.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and().and(
                    where.eq("eventType", "statusChange"),
                    where.le("whenOccurred", from));
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayLatestStatusChangeEventBefore(final String personId, final Date from) {
        // Strictly before from, so an event stamped exactly at from is not returned.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and().and(
                    where.eq("eventType", "statusChange"),
                    where.lt("whenOccurred", from));
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    @Override
    public Maybe<EldEvent> mayFirstStatusChangeEventAfter(final String personId, final Date from) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            final QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            // Ascending order here, unlike the latest lookups, so queryForFirst gives the earliest
            // status change at or after from.
            final Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId, true, true);
            where.and().and(
                    where.eq("eventType", "statusChange"),
                    where.ge("whenOccurred", from));
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }

    /**
     * Logs missing rule set
     *
     * @return maybe, guaranteed not to be null
     */
    private Maybe<String> mayLatestRuleSetId(Core360User user) {
        return mayLatestRuleSetId(user.getUserId());
    }

    /**
     * Logs missing rule set
     *
     * @return maybe, guaranteed not to be null
     */
    private Maybe<String> mayLatestRuleSetId(String personId) {
        // A status event whose status or rule set id is missing is filtered out, which gives an
        // empty Maybe and a warning rather than an error.
        return mayLatestStatusChangeEvent(personId)
                .filter(evt -> evt.getStatus() != null && evt.getStatus().getRuleSetId() != null)
                .map(evt -> evt.getStatus().getRuleSetId())
                .doOnComplete(() -> log.warn("mayLatestRuleSetId: no rule set found for driver {}", personId));
    }

    @Override
    public Maybe<EldRuleSet> mayActiveOrDefaultRuleSet(Core360User user) {
        return mayActiveOrDefaultRuleSet(user.getUserId());
    }

    @Override
    public Maybe<EldRuleSet> mayActiveOrDefaultRuleSet(String personId) {
        // The active rule set comes from the latest status change; when that yields nothing, the
        // user's assigned default is tried, and both may still be empty.
        return mayActiveRuleSet(personId)
                .switchIfEmpty(mayDefaultRuleSet(personId));
    }

    @Override
    public Maybe<EldRuleSet> mayActiveRuleSet(String personId) {
        // A cache hit skips the database. Only found rule sets are cached, so a missing one is
        // looked up again on every call.
        final String key = "mayActiveRuleSet" + personId;
        final EldRuleSet cachedValue = (EldRuleSet) queryCache.get(key);
        if (cachedValue != null) {
            return Maybe.just(cachedValue).subscribeOn(scheduler.io());
        }
        return mayLatestRuleSetId(personId).flatMap(this::mayRuleSet).doOnSuccess(ruleSet -> queryCache.put(key, ruleSet));
    }

    @Override
    public Maybe<EldRuleSet> mayDefaultRuleSet(Core360User user) {
        final String key = "mayDefaultRuleSet" + user.getUserId();
        final EldRuleSet cachedValue = (EldRuleSet) queryCacheLong.get(key);
        if (cachedValue != null) {
            return Maybe.just(cachedValue).subscribeOn(scheduler.io());
        }
        // Prefers the primary rule set id; otherwise takes the first id from the user's rule set
        // collection. With neither, the Maybe completes empty and an error is logged, and the same
        // error is logged when an id is found but no rule set row matches it.
        return Maybe.just(user).subscribeOn(scheduler.io()).flatMap(u -> {
            if (u.getPrimaryRuleSetId() != null) {
                return Maybe.just(u.getPrimaryRuleSetId());
            } else {
                return u.getRuleSetIds() != null && u.getRuleSetIds().iterator().hasNext() ?
                        Maybe.just(u.getRuleSetIds().iterator().next()) : Maybe.empty();
            }
        }).flatMap(this::mayRuleSet).doOnComplete(() -> log.error(
                "Could not find a rule assignment for {}, expect impaired ELD functionality", user.getUserId())
        ).doOnSuccess(ruleSet -> queryCacheLong.put(key, ruleSet));
    }

    private Maybe<EldRuleSet> mayDefaultRuleSet(String personId) {
        // An unknown person gives an empty Maybe before any rule set lookup.
        return getUser(personId).flatMap(user -> mayDefaultRuleSet(user));
    }

    @Override
    public Maybe<EldRuleSet> mayRuleSet(final String ruleSetId) {
        // A null id returns empty without touching the database.
        if (ruleSetId == null) {
            return Maybe.empty();
        }
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> appDatabase.findById(ruleSetId, EldRuleSet.class));
    }

    @Override
    public int nextSequenceNumber() {
        int sequence;
        // Reads the stored value, adds one and writes it back inside one synchronized block, so
        // two callers of this method do not interleave their read and write. With nothing stored
        // the read defaults to 0 and the first number is 1; a stored 41 returns 42.
        synchronized (KEY_SEQUENCE) {
            final int storedValue = keyValueStore.getInt(KEY_SEQUENCE, 0);
            sequence = storedValue + 1;
            keyValueStore.putInt(KEY_SEQUENCE, sequence);
        }
        return sequence;
    }

    @Override
    public Single<List<String>> getNeedsToCertifyDays(final Core360User user, final int numberOfDaysBeforeChangesUnalterable) {
        // Keeps the uncertified days that are not today, are fewer than
        // numberOfDaysBeforeChangesUnalterable days old and have at least one active event. With a
        // limit of 14, a day 13 days back stays and one 14 days back is dropped. Each day's event
        // check is a blocking count query.
        return getEldTimezone(user).flatMap(eldTz -> {
            final String currentDayId = EldDateHelper.getTodayDayId(eldTz);
            return getUncertifiedDays(user).map(EldEventDay::getDayId).filter(dayId -> {
                // Current day cannot be certified
                if (currentDayId.equals(dayId)) {
                    return false;
                }
                // Days at or beyond the given age are not offered for certification
                if (EldDateHelper.getDaysPassed(dayId, eldTz) >= numberOfDaysBeforeChangesUnalterable) {
                    return false;
                }
                if (!hasEldEventsByDayId(user.getUserId(), dayId).blockingGet()) {
                    return false;  // no events on that day
                }
                return true;
            }).toList();
        });
    }

    @Override
    public Observable<Date> getEventEditProposalDates(String personId) {
        // Occurrence times of the person's proposed events, newest first.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.eq("personId", personId),
                    where.eq("recordStatus", "proposed"));
            queryBuilder.orderBy("whenOccurred", false);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder).map(EldEvent::getWhenOccurred);
        });
    }

    @Override
    @SuppressWarnings("SameParameterValue")
    public Single<Boolean> hasEventEditProposal(String personId, Date when) {
        // True when the person has any proposed event, or, when a time is given, any proposed
        // event at or before it.
        return databaseFactory.usingSingleAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.eq("personId", personId),
                    where.eq("recordStatus", "proposed"));
            if (when != null) {
                where.and().le("whenOccurred", when);
            }
            return ((OrmLiteDatabase) appDatabase).count(queryBuilder).map(count -> count > 0);
        });
    }

    /**
     * @return Observable of EldEvent's with recordStatus "proposed"
     */
    @Override
    public Observable<EldEvent> getEldEventProposal(Core360User user, final String dayId) {
        // Proposed events of the user on dayId, capped at MAX_ITEMS; no ordering is set.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.eq("personId", user.getUserId()),
                    where.eq("recordStatus", "proposed"),
                    where.eq("dayId", dayId));
            queryBuilder.limit(MAX_ITEMS);
            return ((OrmLiteDatabase) appDatabase).query(queryBuilder);
        });
    }

    /**
     * @return Observable of EldEvent's with any proposals applied to the original event (replacing it)
     */
    @Override
    public Observable<EldEvent> getEldEventWithProposal(final Core360User user, final String dayId) {
        // Combines the day's active events and its proposals through zip. Each proposal replaces
        // the active event whose id equals its originalId; a proposal without originalId, or
        // without a matching event, is simply added. The merged list is re-sorted with
        // EldEvent.sortList before being emitted.
        return Single.zip(getEldEventsByDayId(user, dayId, false).toList(),
                getEldEventProposal(user, dayId).toList(), PairFlatMap::new
        ).flatMapObservable(lists -> {
            final List<EldEvent> allEvents = lists.item;

            for (EldEvent proposal : lists.mappedItem) {
                if (proposal.getOriginalId() != null) {
                    EldEvent existingEvent = CollectionHelper.findById(allEvents, proposal.getOriginalId());
                    if (existingEvent != null) {
                        allEvents.remove(existingEvent);
                    }
                }
                allEvents.add(proposal);
            }
            EldEvent.sortList(allEvents, false);
            return Observable.fromIterable(allEvents);
        });
    }

    @Override
    public Single<Boolean> areAllEventsValid(String personId, String dayId) {
        // True when no active event of the day has requiredFieldsValid false; a day without events
        // also yields true.
        return databaseFactory.usingSingleAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and().and(
                    where.eq("dayId", dayId),
                    where.eq("requiredFieldsValid", false));
            return ((OrmLiteDatabase) appDatabase).count(queryBuilder).map(count -> count == 0);
        });
    }

    @Override
    public Single<Boolean> isEldEventDayCertified(final String personId, final String dayId) {
        // An unknown person or a missing day row both give true, so only an existing day without
        // whenCertified reads as uncertified.
        return getUser(personId)
                .flatMap(user -> mayEldEventDay(user, dayId))
                .map(day -> day.getWhenCertified() != null)
                .toSingle(true);  // treated as certified when no day is found
    }

    @Override
    public Maybe<EldEvent> getEldEventById(String eventId) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> appDatabase.findById(eventId, EldEvent.class));
    }

    @Override
    public Single<Integer> getDaysOfHistoryRequired(Core360User user) {

        // A null user, or one whose rule set cannot be found, gets 14 days.
        if (user == null) {
            return Single.just(14).subscribeOn(scheduler.io());
        }
        return mayActiveOrDefaultRuleSet(user)
                .map(EldRuleSet::getDaysOfHistoryRequired)
                .toSingle(14);
    }

    @Override
    public Single<Integer> getDaysOfHistoryRequired(String driverId) {
        // Unlike the user overload, an unknown driver or one without ELD enabled gets 0 days.
        return getUser(driverId).flatMap(
                user -> {
                    if (!user.isEldEnabled()) {
                        return Maybe.just(0);
                    }
                    return getDaysOfHistoryRequired(user).toMaybe();
                }
        ).toSingle(0);
    }

    private Maybe<Core360User> getUser(String personId) {
        // Users are cached for 100 seconds by person id. A miss goes through the current account,
        // and an absent account or user is not cached.
        final String key = "getUser" + personId;
        final Core360User cachedValue = (Core360User) queryCacheLong.get(key);
        if (cachedValue != null) {
            return Maybe.just(cachedValue).subscribeOn(scheduler.io());
        }
        return accountModel.mayCurrentAccount().flatMap(account -> userModel.getUser(account, personId)
        ).doOnSuccess(user -> queryCacheLong.put(key, user));
    }


    @Override
    public void saveRecordStatus(EldEvent event, String status) {
        // The status is set on the caller's object before the update is subscribed, so the
        // in-memory event changes even if the write fails. Nothing is returned and failures are
        // only logged.
        event.setRecordStatus(status);
        databaseFactory.usingSingleAppDatabase(appDatabase -> appDatabase.update(event)).subscribe(
                result -> {
                },
                err -> log.error("saveRecordStatus ", err)
        );
    }

    @Override
    public Maybe<EldEvent> getLatestEventOfTypes(final String eldDeviceId,
                                                 final String jsonPath,
                                                 final String jsonPathValue,
                                                 final String eventType1,
                                                 final String eventType2) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            // A null personId searches the active events of every person. jsonPath is used
            // directly as a column name compared with jsonPathValue, the device filter is added
            // only for a non-empty eldDeviceId, and the descending order makes the first row the
            // newest.
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, null);
            where.and().and(
                    where.eq(jsonPath, jsonPathValue),
                    orEventType(where, eventType1, eventType2));
            if (eldDeviceId != null && !eldDeviceId.isEmpty()) {
                where.and().eq("eldDeviceId", eldDeviceId);
            }
            return ((OrmLiteDatabase) appDatabase).queryForFirst(queryBuilder);
        });
    }


    @Override
    public Maybe<EldEvent> mayLatestEventOfTypes(Map<String, String> props, String eventType1, String eventType2) {
        // -1 disables the time window in the overload below.
        return mayLatestEventOfTypes(props, -1, eventType1, eventType2);
    }

    @Override
    public Maybe<EldEvent> mayLatestEventOfTypes(Map<String, String> props, int withinDays, String eventType1, String eventType2) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            QueryBuilder<EldEvent, Object> queryBuilder = getQuery(appDatabase);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.eq("recordStatus", "active"),
                    orEventType(where, eventType1, eventType2));
            // A withinDays above zero limits the search to the last withinDays times 24 hours: 2
            // gives now minus 172,800,000 ms.
            if (withinDays > 0) {
                where.and().gt("whenOccurred", new Date(System.currentTimeMillis() - (60L * 60 * 24 * withinDays) * 1000));
            }
            // Each property becomes an extra column = value clause; an empty map adds none.
            for (Map.Entry<String, String> e : props.entrySet()) {
                where.and().eq(e.getKey(), e.getValue());
            }
            queryBuilder.orderBy("whenOccurred", false);
            // Queries through the builder itself and wraps a null result as an empty Maybe.
            EldEvent found = queryBuilder.queryForFirst();
            return (found == null ? Maybe.empty() : Maybe.just(found));
        }).doOnComplete(() -> log.warn("mayLatestEventOfTypes found no event"));
    }

    /**
     * @return Single, never empty
     */
    @Override
    public Single<TimeZone> getEldTimezone(String userId) {
        // A user not found in the current account falls back to the account-level time zone or to
        // the device default.
        return userModel.mayUserFromCurrentAccount(userId)
                .flatMap(user -> getEldTimezone(user).toMaybe())
                .switchIfEmpty(getEldTimezone((Core360User) null));
    }

    /**
     * @return Single, never empty
     */
    @Override
    public Single<TimeZone> getEldTimezone(final Core360User user) {
        // Resolution order is the user's own zone, then the account zone for the user's division
        // and terminal, then the account-wide zone, then TimeZone.getDefault(). No current
        // account, or an error while reading it, also gives the default, so the Single always
        // emits a value.
        if (user != null && user.getTimeZone() != null) {
            return Single.just(user.getTimeZone()).subscribeOn(scheduler.io());
        }
        return accountModel.mayCurrentAccount().map(account -> {

            TimeZone adtTz = (user != null ? account.getAdtTimeZone(user.getDivisionId(), user.getTerminalId()) : null);
            if (adtTz != null) {
                return adtTz;
            }
            adtTz = account.getAdtTimeZone();
            if (adtTz != null) {
                return adtTz;
            }
            return TimeZone.getDefault();
        }).onErrorReturn(e -> {
            log.error("getEldLocale with bad data - return default locale", e);
            return TimeZone.getDefault();
        }).toSingle(TimeZone.getDefault());
    }

    @Override
    public Single<Long> getTimeToMidnight(final Core360User user, long millis) {
        // Milliseconds from millis to the start of the next day, computed as end of day plus one
        // millisecond minus millis. If the end of day is 23:59:59.999 and millis is 23:00:00.000
        // that day, the result is 3,600,000.
        return getEndOfTheDay(user).map(endOfDay -> endOfDay.getTime() + 1 - millis);
    }

    @Override
    public Maybe<List<String>> getVehicleIds(List<EldEvent> events) {
        // Null or empty input gives an empty Maybe. Otherwise the result is the distinct non-null
        // vehicle ids in order of first appearance, which is an empty list when no event has one.
        return (events == null || events.size() == 0 ? Maybe.empty() :
                Observable.fromIterable(events).flatMap(evt ->
                        evt.getPrimaryVehicleId() != null ? Observable.just(evt.getPrimaryVehicleId()) : Observable.empty()
                ).distinct().toList().toMaybe().doOnError(e -> log.error("getVehicleIds error: ", e)));
    }

    @Override
    public double getTotalDistance(List<EldEvent> events) {
        // Sums each vehicle's odometer span separately: vehicle A reading 1000 then 1500 and
        // vehicle B reading 200 then 260 give 560 meters. blockingGet waits for the id list on
        // this thread.
        List<String> vehicleIds = getVehicleIds(events).blockingGet();

        double totalDistance = 0;
        if (CollectionHelper.nullOrEmpty(vehicleIds)) {
            return 0;
        }
        for (String v : vehicleIds) {
            totalDistance += getTotalDistanceForVehicle(v, events);
        }
        return totalDistance;
    }

    @Override
    public double getTotalDistanceForVehicle(String vehicleId, List<EldEvent> events) {

        // Tracks the highest and lowest valid odometer reading of the vehicle, skipping nulls, NaN
        // and other vehicles. A span is returned only when max exceeds min and max is positive.
        // One reading, or none, gives 0; readings 1000, 1500 and 1200 give 500.
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (EldEvent e : events) {
            if (e != null && e.getVehicleTotalDistanceMeters() != null
                    && !e.getVehicleTotalDistanceMeters().isNaN()
                    && e.getPrimaryVehicleId() != null && e.getPrimaryVehicleId().equals(vehicleId)) {
                double dist = e.getVehicleTotalDistanceMeters();
                max = Math.max(dist, max);
                min = Math.min(dist, min);
            }
        }
        return (max > min && max > 0 ? max - min : 0);
    }

    /**
     * Accumulates distance and engine seconds over in-motion periods delimited by status change events.
     * <p>
     * Events without a vehicle id, or of another vehicle when one is given, are not accumulated.
     *
     * @param events                events, sorted in place by time
     * @param vehicleId             vehicle to restrict to, or null for any vehicle
     * @param initialStatusInMotion whether the driver is in motion before the first event
     * @return Pair of distance meters total, engine seconds total
     */
    @Override
    public Pair<Double, Double> getTotalDistanceAndEngineSecondsAccumulated(List<EldEvent> events, String vehicleId, boolean initialStatusInMotion) {
        if (events.size() == 0) {
            return new Pair<>(0.0, 0.0);
        }
        // Accumulate for driving periods only, accumulating for the same vehicle
        EldEvent.sortList(events, true);

        // The High/Low pairs hold the range of the current in-motion interval. They start
        // inverted, so an interval with no readings adds Math.max(0, negative), which is 0.
        double distance = 0;
        double engine = 0;
        double engineHigh = Double.MIN_VALUE;
        double engineLow = Double.MAX_VALUE;
        double distanceHigh = Double.MIN_VALUE;
        double distanceLow = Double.MAX_VALUE;
        boolean inMotion = initialStatusInMotion;
        // Vehicle of the last event seen, or an empty string when it had none; it decides whether
        // a closing interval counts toward the given vehicleId.
        String lastVehicleId = "";

        for (EldEvent e : events) {
            lastVehicleId = (e.getPrimaryVehicleId() != null ? e.getPrimaryVehicleId() : "");
            if ("statusChange".equals(e.getEventType())) {
                // A status change carrying the in-motion flag opens or continues an interval; any
                // other status change closes it.
                if (e.hasStatusFlag(EldConstants.FLAT_SET_IN_MOTION_IN_CONTROL)) {
                    inMotion = true;
                } else {
                    // The closing event's own readings still belong to the interval, so they are
                    // folded in before the totals are taken.
                    if (inMotion && e.getPrimaryVehicleId() != null &&
                            (vehicleId == null || e.getPrimaryVehicleId().equals(vehicleId))) {
                        if (e.getVehicleTotalDistanceMeters() != null
                                && !e.getVehicleTotalDistanceMeters().isNaN()) {
                            double dist = e.getVehicleTotalDistanceMeters();
                            distanceHigh = Math.max(dist, distanceHigh);
                            distanceLow = Math.min(dist, distanceLow);
                        }
                        if (e.getVehicleTotalEngineTimeSeconds() != null
                                && !e.getVehicleTotalEngineTimeSeconds().isNaN()) {
                            double seconds = e.getVehicleTotalEngineTimeSeconds();
                            engineHigh = Math.max(seconds, engineHigh);
                            engineLow = Math.min(seconds, engineLow);
                        }
                    }
                    // Example: entering motion at 100 m, a later event at 150 m and leaving motion
                    // at 180 m add 80 m. The span counts only when the closing event is on
                    // vehicleId, or when no vehicle is given.
                    if (vehicleId == null || lastVehicleId.equals(vehicleId)) {
                        distance += Math.max(0, distanceHigh - distanceLow);
                        engine += Math.max(0, engineHigh - engineLow);
                    }
                    // With the bounds reset and motion off, events are not tracked until the next
                    // in-motion status change.
                    engineHigh = Double.MIN_VALUE;
                    engineLow = Double.MAX_VALUE;
                    distanceHigh = Double.MIN_VALUE;
                    distanceLow = Double.MAX_VALUE;
                    inMotion = false;
                }
            }
            // Every event while in motion, including the status change that started the motion,
            // widens the current interval's range.
            if (inMotion && e.getPrimaryVehicleId() != null &&
                    (vehicleId == null || e.getPrimaryVehicleId().equals(vehicleId))) {
                if (e.getVehicleTotalDistanceMeters() != null
                        && !e.getVehicleTotalDistanceMeters().isNaN()) {
                    double dist = e.getVehicleTotalDistanceMeters();
                    distanceHigh = Math.max(dist, distanceHigh);
                    distanceLow = Math.min(dist, distanceLow);
                }
                if (e.getVehicleTotalEngineTimeSeconds() != null
                        && !e.getVehicleTotalEngineTimeSeconds().isNaN()) {
                    double seconds = e.getVehicleTotalEngineTimeSeconds();
                    engineHigh = Math.max(seconds, engineHigh);
                    engineLow = Math.min(seconds, engineLow);
                }
            }
        }
        // Do not accumulate for the current open interval unless the last vehicle id matches
        distance += (vehicleId == null || lastVehicleId.equals(vehicleId) ? Math.max(0, distanceHigh - distanceLow) : 0);
        // Adds the interval still open after the last event, under the same vehicle check; after a
        // closed interval the bounds are inverted and nothing is added.
        engine += (vehicleId == null || lastVehicleId.equals(vehicleId) ? Math.max(0, engineHigh - engineLow) : 0);
        return new Pair<>(distance, engine);
    }

    /**
     * Accumulates engine seconds between consecutive events of the same vehicle.
     * <p>
     * Ignores entries with no engine seconds or no vehicle id.
     *
     * @param events events to accumulate
     * @return total engine seconds
     */
    @Override
    public double getTotalEngineSeconds(List<EldEvent> events) {
        // The lambda receives the later event as first and the earlier one as second. A pair with
        // a NaN or negative value, or one where the later counter is lower, adds nothing;
        // otherwise the difference is added, so 3600 s followed by 3900 s adds 300 s. The check
        // passes only events that have an engine time.
        return reducePairEldEvents(events, (first, second, prev) -> {
                    if (first.getVehicleTotalEngineTimeSeconds().isNaN() ||
                            second.getVehicleTotalEngineTimeSeconds().isNaN() ||
                            first.getVehicleTotalEngineTimeSeconds() < 0 ||
                            second.getVehicleTotalEngineTimeSeconds() < 0) {
                        return prev;
                    }
                    if (first.getVehicleTotalEngineTimeSeconds() < second.getVehicleTotalEngineTimeSeconds()) {
                        // counter went backwards
                        return prev;
                    }
                    return prev + Math.max(0, first.getVehicleTotalEngineTimeSeconds() - second.getVehicleTotalEngineTimeSeconds());
                }, e -> e.getVehicleTotalEngineTimeSeconds() != null);
    }

    /**
     * @param personId   Person ID
     * @param dayId      Day ID
     * @param eventTypes multiple event types to match any should be matched
     * @return active EldEvents that match dayId and event types, descending order of occurrence
     */
    @Override
    @SuppressWarnings("SameParameterValue")
    public Observable<EldEvent> getEldEventsOfEventTypes(String personId, String dayId, List<String> eventTypes) {
        // Active events of the person on dayId whose type is in eventTypes, newest first, capped
        // at MAX_ITEMS.
        return databaseFactory.usingAppDatabase(appDatabase -> {
            OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            QueryBuilder<EldEvent, Object> queryBuilder = ormDb.getQueryBuilder(EldEvent.class);
            prepareActiveQuery(queryBuilder, personId, dayId).and().in("eventType", eventTypes);
            queryBuilder.limit(MAX_ITEMS);
            return ormDb.query(queryBuilder);
        });
    }

    /**
     * Get latest EldEvents of each type before specified date
     *
     * @param personId   Person ID
     * @param eventTypes event types, only those found
     * @param until      time threshold (exclusive)
     */
    @Override
    public Observable<EldEvent> getLatestEventsBefore(String personId, List<String> eventTypes, Date until) {
        // Runs one latest-before lookup per type and merges the results. Types without a match
        // emit nothing, so the output can be shorter than eventTypes and need not follow the list
        // order.
        return databaseFactory.usingAppDatabase(appDatabase ->
                Observable.fromIterable(eventTypes).flatMapMaybe(eventType ->
                        mayLatestEventBefore(personId, eventType, until))
        );
    }

    /**
     * @param personId   Person ID
     * @param eventType  event type
     * @param beforeTime time threshold (exclusive)
     * @return maybe, most recent event of type before
     */
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayLatestEventBefore(final String personId, final String eventType, final Date beforeTime) {
        // prepareActiveQuery's descending order makes the first row the newest active event of the
        // type strictly before beforeTime.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            QueryBuilder<EldEvent, Object> queryBuilder = ormDb.getQueryBuilder(EldEvent.class);
            Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId);
            where.and().lt("whenOccurred", beforeTime);
            where.and().eq("eventType", eventType);
            EldEvent found = queryBuilder.queryForFirst();
            return (found == null ? Maybe.empty() : Maybe.just(found));
        });
    }

    /**
     * Get first events of each type after specified date
     */
    @Override
    public Observable<EldEvent> getFirstEventsAfter(String personId, List<String> eventTypes, Date startTime) {
        // One earliest-after lookup per type, merged; types without a match emit nothing.
        return databaseFactory.usingAppDatabase(appDatabase -> Observable.fromIterable(eventTypes).flatMapMaybe(eventType ->
                mayFirstEventAfter(personId, eventType, startTime)));
    }

    /**
     * Finds an event by time, type, vehicle distance and engine seconds; missing or NaN values match 0.
     */
    @Override
    public Maybe<EldEvent> searchEventByData(Date startTime, String eventType, Double distance, Double engineHours) {
        // All four values must match exactly, the doubles included. A null or NaN distance or
        // engine time is compared as 0.0, so it finds events stored with 0.0 there; record status
        // and person are not restricted.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            final OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            final QueryBuilder<EldEvent, Object> queryBuilder = ormDb.getQueryBuilder(EldEvent.class);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.eq("whenOccurred", startTime),
                    where.eq("eventType", eventType),
                    where.eq("vehicleTotalDistanceMeters", distance != null && !distance.isNaN() ? distance : 0.0),
                    where.eq("vehicleTotalEngineTimeSeconds", engineHours != null && !engineHours.isNaN() ? engineHours : 0.0)
            );
            return ormDb.queryForFirst(queryBuilder);
        });
    }

    /**
     * @return maybe, latest event of the vehicle before the given time with engine seconds above 0
     */
    @Override
    public Maybe<EldEvent> mayAutoEventWithEngineRunningTimeBefore(String vehicleId, Date startTime) {
        // Matches any record status and any person: the newest event of the vehicle strictly
        // before startTime whose engine time is above 0.
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            final OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            QueryBuilder<EldEvent, Object> queryBuilder = ormDb.getQueryBuilder(EldEvent.class);
            Where<EldEvent, Object> where = queryBuilder.where();
            where.and(
                    where.lt("whenOccurred", startTime),
                    where.eq("primaryVehicleId", vehicleId),
                    where.gt("vehicleTotalEngineTimeSeconds", 0)
            );
            queryBuilder.orderBy("whenOccurred", false);
            return ormDb.queryForFirst(queryBuilder);
        });
    }

    /**
     * @param startTime time threshold (exclusive)
     * @return maybe, earliest event of type after
     */
    @SuppressWarnings("SameParameterValue")
    public Maybe<EldEvent> mayFirstEventAfter(final String personId, final String eventType, final Date startTime) {
        return databaseFactory.usingMaybeAppDatabase(appDatabase -> {
            final OrmLiteDatabase ormDb = (OrmLiteDatabase) appDatabase;
            final QueryBuilder<EldEvent, Object> queryBuilder = ormDb.getQueryBuilder(EldEvent.class);
            // Ascending order makes the first row the earliest active event of the type strictly
            // after startTime.
            final Where<EldEvent, Object> where = prepareActiveQuery(queryBuilder, personId, true, true);
            where.and().gt("whenOccurred", startTime);
            where.and().eq("eventType", eventType);
            EldEvent found = queryBuilder.queryForFirst();
            return (found == null ? Maybe.empty() : Maybe.just(found));
        });
    }

    /**
     * Cycles through events in time order & ensures consistent vehicle id & chronological order.
     *
     * @return accumulated value
     */
    private double reducePairEldEvents(List<EldEvent> events, Func3<EldEvent, EldEvent, Double, Double> fn,
                                       Func1<EldEvent, Boolean> fnCheck) {
        // Events are ordered by whenOccurred ascending, so each pair handed to the callback is an
        // event and the one after it. A pair from two vehicles is logged and yields null instead
        // of calling fn. The last argument keys each event by the hash of its vehicle id when
        // fnCheck accepts it and it has one, and by null otherwise.
        List<EldEvent> byTime = CollectionHelper.sortReturnNew(events, e -> e.getWhenOccurred().getTime(), true);
        return CollectionHelper.reducePair(byTime, (current, next, sum) -> {
            if (!next.getPrimaryVehicleId().equals(current.getPrimaryVehicleId())) {
                log.warn("Compare eldEvent for 2 different vehicles {} / {}", next.getPrimaryVehicleId(), current.getPrimaryVehicleId());
                return null;
            }
            return fn.apply(next, current, sum);
        }, 0.0, first -> (fnCheck.apply(first) ? (first.getPrimaryVehicleId() != null ?
                first.getPrimaryVehicleId().hashCode() : null) : null));
    }

    @Override
    public Single<Integer> hardDeleteData(Collection<String> eventKeys) {
        // Deletes EldEvent rows by id whatever their status; the Single emits the value returned
        // by deleteByStringIds.
        return databaseFactory.usingSingleAppDatabase(appDatabase -> appDatabase.deleteByStringIds(eventKeys, EldEvent.class));
    }

    @Override
    public Single<String> getTodayDayId(Core360User user) {
        // Day id of the current moment in the ELD time zone.
        return getEldTimezone(user).map(eldTz -> EldDateHelper.convertDateToDayId(new Date(), eldTz));
    }

    @Override
    public Single<String> getDayId(Core360User user, Date from, int daysDelta) {
        // Shifts by whole calendar days in the ELD zone before converting: from at 10:00 with
        // daysDelta -1 gives the previous day's id, and 0 skips the calendar step.
        return getEldTimezone(user).map(eldTz -> {
            Date when = from;
            if (daysDelta != 0) {
                Calendar cal = Calendar.getInstance(eldTz);
                cal.setTime(when);
                cal.add(Calendar.DATE, daysDelta);
                when = cal.getTime();
            }
            return EldDateHelper.convertDateToDayId(when, eldTz);
        });
    }

    @Override
    public Single<Date> getStartOfTheDay(Core360User user) {
        return getStartOfTheDay(user, new Date());
    }


    @Override
    public Single<Date> getStartOfTheDay(Core360User user, Date date) {
        // Start of the day that contains date, in the ELD zone.
        return getEldTimezone(user).map(eldTz -> EldDateHelper.getStartOfTheDay(date.getTime(), eldTz));
    }


    @Override
    public Single<Date> getStartOfTheDay(Core360User user, int addDays) {
        // Hands the day offset and the ELD zone to EldDateHelper.
        return getEldTimezone(user).map(eldTz -> EldDateHelper.getStartOfTheDay(eldTz, addDays));
    }


    @Override
    public Single<Date> getEndOfTheDay(Core360User user) {
        return getEndOfTheDay(user, new Date());
    }

    @Override
    public Single<Date> getEndOfTheDay(Core360User user, Date date) {
        // End of the day that contains date, in the ELD zone; getTimeToMidnight builds on this
        // value.
        return getEldTimezone(user).map(eldTz -> EldDateHelper.getEndOfTheDay(date.getTime(), eldTz));
    }
}
