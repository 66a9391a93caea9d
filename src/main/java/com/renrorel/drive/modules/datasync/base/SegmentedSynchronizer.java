/*
 * Keeps a local table of one data type aligned with a remote collection that is split into
 * segments by account, division, vehicle, user or event owner. A sync run first uploads locally
 * changed rows in batches. For each segment it then hashes the anchor values of the local synced
 * rows, ordered by resolveId and id, with SHA-1, and asks the server whether its digest matches.
 * On a mismatch it splits the resolveId range [0,1) into partitions and checks or pulls them, and
 * pulled items replace the local rows in that range. Push-message updates skip the digest path and
 * apply deletes, then saves, directly; every path ends by persisting and broadcasting a SyncResult
 * held in a shared mutable field.
 */
package com.renrorel.drive.modules.datasync.base;

import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.auth0.jwt.internal.org.apache.commons.lang3.NotImplementedException;
import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.ConditionnalBuffer;
import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.data.BulkCreateResponse;
import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.datasync.data.MetaDataUpdate;
import com.renrorel.drive.modules.datasync.data.PartitionQuery;
import com.renrorel.drive.modules.datasync.data.SegmentationData;
import com.renrorel.drive.modules.datasync.data.SyncPartQuery;
import com.renrorel.drive.modules.datasync.data.SyncPartResult;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.PairFlatMap;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.datasync.SyncStatusProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.helpers.SyncHelper;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.notification.message.PushMessage;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base synchronizer for one data type T; subclasses choose the segmentation and may override the
 * upload, filter, context and completion hooks declared below.
 */
public abstract class SegmentedSynchronizer<T extends Core360Data> {

    /**
     * Reported when the server rejects an uploaded item with status 400; its message is the item
     * serialized with the same Gson configuration used for sync payloads.
     */
    public static class MalformedException extends Exception {
        public MalformedException(Core360Data data) {
            super(GsonHelper.getCore360Gson().toJson(data));
        }
    }

    private final static Logger log = LoggerFactory.getLogger(SegmentedSynchronizer.class);
    /**
     * Appended after every anchor before hashing, so the anchors "ab","c" and "a","bc" give
     * different digests; changing it changes every digest sent in a SyncPartQuery.
     */
    private static final byte[] DIGEST_SEPARATOR = "\n".getBytes();

    /**
     * Selects both which local columns restrict a segment in getSegmentQuery and which segments
     * executeResyncCheck builds from the DeviceContext.
     */
    public enum SegmentationType {
        VEHICLE,
        VEHICLE_DATE,
        JOB,
        USER,
        ACCOUNT_OBJECT,
        /**
         * Check Core360AccountSegmented
         */
        ACCOUNT_DIVISION,
        ELD_EVENT_DATA,
    }

    /**
     * Source of every remote call here and of the collection name, service id and item types.
     */
    protected final Core360DataRestClient<T> restClient;
    protected final Application application;
    protected final DatabaseFactory databaseFactory;
    protected final EventBroadcast eventBroadcast;

    protected final Gson gson;
    protected final SchedulerProvider schedulerProvider;
    /**
     * Persists the time of the last completed segment sync under KEY_LAST_SYNC_DATE, which decides
     * between eager and lazy runs.
     */
    protected final KeyValueStoreModel keyValueStoreModel;

    public SegmentedSynchronizer(Application application, DatabaseFactory databaseFactory, Core360DataRestClient<T> restClient, EventBroadcast eventBroadcast, SchedulerProvider schedulerProvider, KeyValueStoreModel keyValueStoreModel) {
        this.application = application;
        this.databaseFactory = databaseFactory;
        this.restClient = restClient;
        this.eventBroadcast = eventBroadcast;
        this.keyValueStoreModel = keyValueStoreModel;
        this.gson = GsonHelper.getCore360Gson();
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Key that identifies this data in sync requests, persisted sync status, broadcasts and status
     * events.
     */
    public String getDataName() {
        return Core360DataSource.getDataName(getServiceId(), getCollectionName());
    }

    public String getCollectionName() {
        return restClient.getCollectionName();
    }


    public String getServiceId() {
        return restClient.getServiceId();
    }

    public Class<T> getDataClass() {
        return restClient.getTClass();
    }

    private Type getSimpleListClass() {
        return restClient.getSimpleListType();
    }

    /**
     * Builds save and delete lists from a push message; a missing "saves" or "deletes" key yields
     * null, which the overload treats as nothing to do.
     */
    public Observable<?> dataUpdate(MetaDataUpdate metaDataUpdate, PushMessage pushMessage) {
        JSONObject jsonObject = pushMessage.getJson();

        List<T> saves = jsonObject.has("saves") ? gson.fromJson(jsonObject.optJSONArray("saves").toString(), getSimpleListClass()) : null;
        List<T> deletes = jsonObject.has("deletes") ? gson.fromJson(jsonObject.optJSONArray("deletes").toString(), getSimpleListClass()) : null;
        SegmentationData segmentationData = gson.fromJson(jsonObject.optJSONObject("segment").toString(), SegmentationData.class);

        return dataUpdate(saves, deletes, segmentationData, metaDataUpdate);
    }


    /**
     * Deletes run before saves, each in its own database session, so an item listed in both ends
     * up saved. Success records a fresh successful result with moreRecords left to the persisted
     * status, and a failure records an error result.
     */
    public Observable<?> dataUpdate(List<T> saves, List<T> deletes, SegmentationData segmentationData, MetaDataUpdate metaDataUpdate) {
        trace("dataUpdate");

        return databaseFactory.usingSingleAppDatabase(database -> {
            if (CollectionHelper.nullOrEmpty(deletes)) {
                return Single.just(0);
            } else {
                // Deletion is by id only, so deleted entries need nothing but getId.
                List ids = new ArrayList<>(deletes.size());
                CollectionHelper.each(deletes, data -> ids.add(data.getId()));
                return database.deleteByIds(ids, getDataClass());
            }
        })
                .flatMap(deleteCount -> {
                    return databaseFactory.usingSingleAppDatabase(database -> {
                        if (CollectionHelper.nullOrEmpty(saves)) {
                            return Single.just(0);
                        } else {
                            return saveDataList(database, saves);
                        }
                    });
                })
                .doOnSuccess(count -> saveSyncResultSuccess(null))
                .doOnError(throwable -> saveSyncResultError())
                .toObservable();
    }

    /**
     * Upserts on the io scheduler; executeGetData reaches this through syncLocalItems for pulled
     * items, and dataUpdate calls it for pushed saves.
     */
    protected Single<Integer> saveDataList(Database database, Collection<T> datas) {
        return database.upsertList(datas).subscribeOn(schedulerProvider.io());
    }

    /**
     * The range 0 to 1 makes getSegmentQuery add no resolveId bound, so the whole segment is
     * hashed.
     */
    private Single<String> calculateLocalDigest(SegmentationData segmentationData) {
        return calculateLocalDigest(segmentationData, 0f, 1f);
    }

    /**
     * Hashes, with SHA-1, the anchor column of synced rows in the segment and resolveId range,
     * each anchor followed by the separator, and returns the hex string. A range with no rows
     * yields the digest of empty input.
     */
    private Single<String> calculateLocalDigest(SegmentationData segmentationData, float lowerResolveId, float upperResolveId) {

        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            error("calculateLocalDigest failed ", e);
            return Single.error(e);
        }
        messageDigest.reset();

        return databaseFactory.usingAppDatabase(database -> {

            // The raw query below needs the ORMLite implementation, so database must be an
            // OrmLiteDatabase.
            OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;

            QueryBuilder queryBuilder = getSegmentQuery(database, segmentationData, lowerResolveId, upperResolveId);
            // The digest depends on row order, so the same rows in another order would hash
            // differently and never match.
            queryBuilder.orderBy("resolveId", true).orderBy("id", true);//DO NOT CHANGE ORDER
            // Only the anchor column is selected, so each raw row is a String array whose first
            // element is the anchor.
            queryBuilder.selectRaw("anchor");

            return ormLiteDatabase.queryRaw(getDataClass(), queryBuilder.prepareStatementString());
        })
                .reduce(messageDigest, (digest, values) -> {
                    // getBytes uses the platform default charset.
                    digest.update(values[0].getBytes());
                    digest.update(DIGEST_SEPARATOR);
                    return digest;
                })
                .map(digest -> StringHelper.toHexString(digest.digest()))
                .subscribeOn(schedulerProvider.io());
    }

    /**
     * calculate the digest (string) of local data and the count
     *
     * @return a Pair of String, Integer
     */
    public Single<Pair<String, Integer>> calculateLocalDigestAndCount(SegmentationData segmentationData, float lowerResolveId, float upperResolveId) {

        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            error("calculateLocalDigest failed ", e);
            return Single.error(e);
        }
        messageDigest.reset();

        final AtomicInteger atomicInteger = new AtomicInteger(0);
        return databaseFactory.usingAppDatabase(database -> {

            OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;

            QueryBuilder queryBuilder = getSegmentQuery(database, segmentationData, lowerResolveId, upperResolveId);
            queryBuilder.orderBy("resolveId", true).orderBy("id", true);//DO NOT CHANGE ORDER
            queryBuilder.selectRaw("anchor");

            return ormLiteDatabase.queryRaw(getDataClass(), queryBuilder.prepareStatementString());
        })
                .reduce(messageDigest, (digest, values) -> {
                    digest.update(values[0].getBytes());
                    digest.update(DIGEST_SEPARATOR);
                    atomicInteger.incrementAndGet();
                    return digest;
                })
                .map(digest -> new Pair<>(StringHelper.toHexString(digest.digest()), atomicInteger.get()))
                .subscribeOn(schedulerProvider.io());
    }

    /**
     * Builds the filter shared by hashing and pulling: synced rows with a non-null resolveId, the
     * segment's column conditions, and a half-open range [lower, upper). Bounds outside [0,1] or
     * with lower not below upper raise InvalidParameterException, which the catch below logs
     * before returning null.
     */
    @Nullable
    private QueryBuilder<T, Object> getSegmentQuery(Database database, SegmentationData segmentationData, float lowerResolveId, float upperResolveId) {
        OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;

        QueryBuilder queryBuilder = ormLiteDatabase.getQueryBuilder(getDataClass());

        try {
            Where where = queryBuilder.where();
            where.eq("dataSyncState", Core360Data.LOCAL_DATA_SYNCED);
            where.and().isNotNull("resolveId");

            switch (getSegmentationType()) {
                // The account object is the row itself, so its own id is compared with the
                // segment's account id.
                case ACCOUNT_OBJECT:
                    where.and().eq("id", segmentationData.getAccountId());
                    break;
                case ACCOUNT_DIVISION: {
                    // A null id must become IS NULL, because an equality test against null matches
                    // no row.
                    if (segmentationData.getAccountId() == null) {
                        where.and().isNull("accountId");
                    } else {
                        where.and().eq("accountId", segmentationData.getAccountId());
                    }

                    if (segmentationData.getDivisionId() == null) {
                        where.and().isNull("divisionId");
                    } else {
                        where.and().eq("divisionId", segmentationData.getDivisionId());
                    }
                    break;
                }
                // VEHICLE_DATE is filtered only by vehicle here; no date condition is added.
                case VEHICLE_DATE:
                case VEHICLE:
                    if (segmentationData.getVehicleId() == null) {
                        where.and().isNull("vehicleId");
                    } else {
                        where.and().eq("vehicleId", segmentationData.getVehicleId());
                    }
                    break;
                case USER:
                    if (segmentationData.getUserId() == null) {
                        where.and().isNull("personId");
                    } else {
                        where.and().eq("personId", segmentationData.getUserId());
                    }
                    break;
                case ELD_EVENT_DATA:
                    // A vehicle-only segment, as built for ELD_EVENT_DATA in executeResyncCheck,
                    // matches rows with no person whose primaryVehicleId is that vehicle; a user
                    // segment matches by personId.
                    if (segmentationData.getUserId() == null && segmentationData.getVehicleId() != null) {
                        where.and().isNull("personId").and().eq("primaryVehicleId", segmentationData.getVehicleId());
                    } else {
                        where.and().eq("personId", segmentationData.getUserId());
                    }
                    break;
            }

            if (lowerResolveId >= 0 && upperResolveId <= 1 && lowerResolveId < upperResolveId) {
                // The full range [0,1) adds no clause, so every non-null resolveId is included;
                // for example 0.25 and 0.5 add resolveId >= 0.25 AND resolveId < 0.5.
                if (lowerResolveId != 0 || upperResolveId != 1) {
                    where.and().ge("resolveId", lowerResolveId).and().lt("resolveId", upperResolveId);
                }
            } else {
                throw new InvalidParameterException("The lowerBound and UpperBound of the part query are not valid [" + lowerResolveId + ", " + upperResolveId + "[");
            }
        } catch (java.sql.SQLException e) {
            error("error building digest ", e);
            return null;
        } catch (Exception e) {
            error("error building digest ", e);
            return null;
        }
        return queryBuilder;
    }

    /**
     * These logging helpers prefix each message with toString(), the service id and collection
     * name.
     */
    private void info(String message, Object... args) {
        log.info(toString() + " " + message, args);
    }

    private void debug(String message, Object... args) {
        log.debug(toString() + " " + message, args);
    }

    private void trace(String message, Object... args) {
        log.trace(toString() + " " + message, args);
    }

    private void warn(String message, Object... args) {
        log.warn(toString() + " " + message, args);
    }

    private void error(String message, Throwable e) {
        log.error(toString() + " " + message, e);
    }

    /**
     * Asks the provider to schedule another sync of this data name; lazySync uses it after
     * uploading so the pull happens on a later run.
     */
    public void suggestSyncCheck() {
        BaseProvider.requestCore360Sync(application, getDataName());
    }

    /**
     * Buffer-split predicate: a new batch starts whenever the sync state changes, so each batch
     * handed to customUpdateToCloud holds a single state.
     */
    private boolean stateDiffer(T data1, T data2) {
        return data1.getDataSyncState() != data2.getDataSyncState();
    }

    /**
     * Shared result of the current run: replaced in executeResyncCheck, saveSyncResultSuccess and
     * saveSyncResultError, and mutated from Rx callbacks on other threads.
     */
    private SyncResult syncResult;

    /**
     * Upload batch size for both push pipelines.
     */
    private static final int MAX_ITEM_PUSH = 200;
    /**
     * Target item count per pulled partition when many items are missing; larger check results are
     * logged but still pulled.
     */
    private static final int MAX_ITEM_PULL = 500;
    /**
     * Target item count per checked subpart when local and server counts are close.
     */
    private static final int MAX_ITEM_SYNC_PART = 50;

    /**
     * Builds three cold pipelines (uploads, custom-state updates and segment checks), nothing of
     * which runs until the returned Single is subscribed, then picks eager or lazy mode. A null
     * syncResult is replaced by a new one, and the Single emits the syncResult field once done.
     */
    public Single<SyncResult> executeResyncCheck(SyncResult syncResult, DeviceContext deviceContext) {

        trace("executeResyncCheck");

        this.syncResult = syncResult == null ? new SyncResult() : syncResult;


        //noinspection Convert2MethodRef
        Observable<Integer> updateObservable = databaseFactory.usingAppDatabase(database -> {

            OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;
            QueryBuilder<T, Object> queryBuilder = ormLiteDatabase.getQueryBuilder(getDataClass());
            // Rows marked for upsert are sent in batches of 200; for example 450 rows make batches
            // of 200, 200 and 50, and numUpdates grows by one per batch, not per item.
            queryBuilder.where().eq("dataSyncState", Core360Data.LOCAL_DATA_TO_UPSERT);

            return ormLiteDatabase
                    .query(queryBuilder)
                    .buffer(MAX_ITEM_PUSH)
                    .flatMapSingle(iSync -> {
                        return upsertItemToCloud(database, iSync, deviceContext);
                    });

        })
                .subscribeOn(schedulerProvider.io())
                .doOnNext(count -> this.syncResult.stats.numUpdates += 1)
                .doOnError(throwable -> this.syncResult.stats.numIoExceptions += 1);


        //noinspection Convert2MethodRef
        Observable<Integer> customUpdateObservable = databaseFactory.usingAppDatabase(database -> {

            OrmLiteDatabase ormLiteDatabase = (OrmLiteDatabase) database;
            QueryBuilder<T, Object> queryBuilder = ormLiteDatabase.getQueryBuilder(getDataClass());
            // Every state other than synced, to-upsert and local-only is a custom update code
            // handled by the subclass.
            queryBuilder.where().
                    notIn("dataSyncState",
                            Core360Data.LOCAL_DATA_SYNCED,
                            Core360Data.LOCAL_DATA_TO_UPSERT,
                            Core360Data.LOCAL_DATA_ONLY
                    );
            // Sorting groups equal states together, so the conditional buffer cuts only at state
            // changes; states A,A,B become the batches [A,A] and [B].
            queryBuilder.orderBy("dataSyncState", true);

            return ormLiteDatabase
                    .query(queryBuilder)
                    .compose(new ConditionnalBuffer<>(this::stateDiffer, MAX_ITEM_PUSH))
                    .flatMapSingle(iSync -> customUpdateToCloud(database, iSync, iSync.get(0).getDataSyncState(), deviceContext))

                    .subscribeOn(schedulerProvider.io());

        })

                .doOnNext(count -> this.syncResult.stats.numInserts += 1)
                .doOnError(throwable -> this.syncResult.stats.numIoExceptions += 1);


        // A HashSet, so segments that compare equal are checked only once.
        Set<SegmentationData> segmentationDataSet = new HashSet<>();

        switch (getSegmentationType()) {
            case ACCOUNT_OBJECT: {
                for (ADT adt : deviceContext.getADTs()) {
                    segmentationDataSet.add(SegmentationData.AccountSegmentationData(adt.getAccountId(), null));
                }
                break;
            }
            case ACCOUNT_DIVISION: {
                // Besides a segment with no account, each ADT adds both its account-and-division
                // segment and its account-only segment.
                segmentationDataSet.add(SegmentationData.AccountSegmentationData(null));
                for (ADT adt : deviceContext.getADTs()) {
                    segmentationDataSet.add(SegmentationData.AccountSegmentationData(adt));
                    segmentationDataSet.add(SegmentationData.AccountSegmentationData(adt.getAccountId(), null));
                }
                break;
            }
            case VEHICLE_DATE:
                // Vehicle-date segments are built with a null date.
                for (String vehicleId : deviceContext.getVehicleIds()) {
                    segmentationDataSet.add(SegmentationData.VehicleDateSegmentationData(vehicleId, null));
                }
                break;
            case VEHICLE:
                for (String vehicleId : deviceContext.getVehicleIds()) {
                    segmentationDataSet.add(SegmentationData.VehicleSegmentationData(vehicleId));
                }
                break;
            case USER:
                for (String userId : deviceContext.getUserIds()) {
                    segmentationDataSet.add(SegmentationData.UserSegmentationData(userId));
                }
                break;
            case ELD_EVENT_DATA:
                // Both user and vehicle segments are built, matching the two ELD_EVENT_DATA
                // branches of getSegmentQuery.
                for (String userId : deviceContext.getUserIds()) {
                    segmentationDataSet.add(SegmentationData.UserSegmentationData(userId));
                }
                for (String vehicleId : deviceContext.getVehicleIds()) {
                    segmentationDataSet.add(SegmentationData.VehicleSegmentationData(vehicleId));
                }
                break;
        }
        Set<Observable<Integer>> listSegmentObservable = new HashSet<>();
        if (segmentationDataSet.size() > 0) {
            addExecution(listSegmentObservable, executeResyncCheck(segmentationDataSet));
        } else {
            // With no segments a single 0 is emitted, so the segment stage still completes and
            // updates the last sync date.
            listSegmentObservable.add(Observable.just(0));
        }

        // A missing key reads as 0, making the delay the current epoch time in milliseconds, so
        // the first run is always eager.
        long delayLastSync = System.currentTimeMillis() - keyValueStoreModel.getLong(KEY_LAST_SYNC_DATE, 0L);
        Single<Integer> updateSingle = (delayLastSync > TIME_FORCE_EAGER ?
                eagerSync(updateObservable, customUpdateObservable, listSegmentObservable)
                : lazySync(updateObservable, customUpdateObservable, listSegmentObservable));


        // Emits the field, which began this run as the passed or newly created SyncResult.
        return updateSingle.map(code -> SegmentedSynchronizer.this.syncResult);
    }

    /**
     * 1000 × 60 × 60 × 5 = 18,000,000 ms; runs later than this after the last completed segment
     * sync are eager.
     */
    private static final long TIME_FORCE_EAGER = 1000 * 60 * 60 * 5;//5h
    private final static String KEY_LAST_SYNC_DATE = "KEY_LAST_SYNC_DATE";

    /**
     * try to sync all segment
     */
    private Single<Integer> eagerSync(Observable<Integer> updateObservable, Observable<Integer> customUpdateObservable, Set<Observable<Integer>> syncObservables) {

        info("Start eagerSync");
        return Observable.mergeDelayError(updateObservable, customUpdateObservable)
                .reduce(0, (acc1, acc2) -> acc1 + acc2)
                .doOnSuccess(countUpdatedItem -> info("Updated {} items to server", countUpdatedItem))
                .flatMap(countUpdatedItem -> {
                    // After anything was uploaded, the segment checks start only after a
                    // two-second timer.
                    if (countUpdatedItem > 0) {
                        return Single.timer(2, TimeUnit.SECONDS);
                    }
                    return Single.just(countUpdatedItem);
                })
                .flatMap(countUpdatedItem -> Observable.mergeDelayError(syncObservables, 1)
                        .reduce(0, (acc1, acc2) -> acc1 + acc2)
                        .doOnSuccess(count -> {
                            // Stored only when every segment check succeeded.
                            keyValueStoreModel.putLong(KEY_LAST_SYNC_DATE, System.currentTimeMillis());
                            info("Synced {} parts with server", count); // a sync was successfull
                        }))
                .doAfterTerminate(() -> saveSyncResult(syncResult, false));

    }

    /**
     * @return singleObservable with 0 : if something was updated/inserted otherwise the all sync code
     */
    private Single<Integer> lazySync(Observable<Integer> updateObservable, Observable<Integer> customUpdateObservable, Set<Observable<Integer>> syncObservables) {

        info("Start lazySync");
        return Observable.merge(updateObservable, customUpdateObservable)
                .reduce(0, (acc1, acc2) -> acc1 + acc2)
                .doOnSuccess(countUpdatedItem -> info("Updated or created {} items to server", countUpdatedItem))
                .flatMap(countUpdatedItem -> {
                    if (countUpdatedItem > 0) {
                        info("Item updated/created: sync from server triggered later");
                        return Single.just(
                                0).doAfterTerminate(() -> {
                            suggestSyncCheck();
                            syncResult.moreRecordsToGet = true;
                        });
                    } else {
                        return Observable.merge(syncObservables, 1)
                                .reduce(0, (acc1, acc2) -> acc1 + acc2)
                                .doOnSuccess(count -> {
                                    keyValueStoreModel.putLong(KEY_LAST_SYNC_DATE, System.currentTimeMillis());
                                    info("Synced {} parts with server", count); // a sync was successfull
                                });
                    }
                })
                .doAfterTerminate(() -> saveSyncResult(syncResult, null));
    }


    /**
     * Called once per batch of rows in one custom state; without an override any such row makes
     * the custom pipeline fail with NotImplementedException.
     */
    protected Single<Integer> customUpdateToCloud(Database database, List<T> lSync, Integer updateCode, DeviceContext deviceContext) {
        throw new NotImplementedException(toString() + ": customUpdateToCloud should be overriden for UPDATE with code=" + updateCode);
    }

    /**
     * Each segment pipeline failure adds one to numIoExceptions before the error reaches the eager
     * or lazy merge.
     */
    private void addExecution(Set<Observable<Integer>> listSegmentObservable, Observable<Integer> observable) {
        listSegmentObservable.add(observable.doOnError(throwable -> this.syncResult.stats.numIoExceptions += 1));
    }


    /**
     * Decides after upload whether a confirmed item stays locally: for ACCOUNT_DIVISION it stays
     * only if its ADT is among the device's, which requires T to be Core360AccountSegmented; other
     * types always stay.
     */
    protected boolean isInContext(T data, DeviceContext deviceContext) {
        switch (getSegmentationType()) {
            case ACCOUNT_DIVISION:
                Core360AccountSegmented core360AccountSegmented = (Core360AccountSegmented) data;
                return deviceContext.getADTs().contains(core360AccountSegmented.getADT());
            default:
                return true;
        }
    }


    /**
     * set syncStatus and send broadcast to queue
     *
     * @param moreRecords replaces the moreRecordsToGet value if not null
     */
    public void saveSyncResultSuccess(Boolean moreRecords) {
        syncResult = new SyncResult();
        syncResult.stats.numInserts = 1;
        syncResult.stats.numIoExceptions = 0;
        saveSyncResult(syncResult, moreRecords);
    }

    /**
     * not blocking at all
     */
    public void saveSyncResultError() {
        syncResult = new SyncResult();
        syncResult.stats.numInserts = 0;
        syncResult.stats.numIoExceptions = 1;
        saveSyncResult(syncResult, false);
    }

    /**
     * Posts a status that only flags a sync request; nothing is written to the persisted sync
     * result.
     */
    public void notifyRetrySync() {
        Core360SyncStatus core360SyncStatus = new Core360SyncStatus(getDataName(), false);
        core360SyncStatus.setSyncRequested(true);
        eventBroadcast.postSerializableInterProcess(Core360DataSource.getKeySyncStatusEvent(getDataName()), core360SyncStatus);
    }

    /**
     * @param moreRecords replace the moreRecordsToGet value if not null, otherwise
     *                    moreRecordsToGet is read from the persisted sync status
     */
    synchronized public void saveSyncResult(SyncResult syncResult, Boolean moreRecords) {
        if (syncResult == null) {
            return;
        }

        try {
            if (syncResult.hasError()) {
                moreRecords = true;
            }

            if (moreRecords == null) {
                if (!syncResult.moreRecordsToGet) {
                    Core360SyncStatus status = SyncHelper.getDataSyncStatus(application, getDataName())
                            .subscribeOn(schedulerProvider.io())
                            .blockingGet();

                    if (status != null) {
                        syncResult.moreRecordsToGet = status.hasMoreRecordToSync();
                    } else {
                        syncResult.moreRecordsToGet = false;
                    }
                }
            } else {
                syncResult.moreRecordsToGet = moreRecords;
            }

            trace(syncResult.hasError() ? "saveSyncResult with error" : "saveSyncResult with success");
            SyncStatusProvider.writeSyncResult(application, null, "com.renrorel.drive.core360data", syncResult, getDataName());
            Intent syncSuccessIntent = new Intent("com.renrorel.drive.ACTION_SYNC_RESULT");
            syncSuccessIntent.putExtra("syncResultAccountName", "");
            syncSuccessIntent.putExtra("syncResultAuthority", "com.renrorel.drive.queue.provider");
            syncSuccessIntent.putExtra("AUTHORITY_QUEUE_DATA", getDataName());
            syncSuccessIntent.putExtra("AUTHORITY_QUEUE_DATA_CLASS", getDataClass().getSimpleName());
            application.sendBroadcast(syncSuccessIntent);
            eventBroadcast.postSerializableInterProcess(Core360DataSource.getKeySyncStatusEvent(getDataName()), new Core360SyncStatus(getDataName(), syncResult));
            // Runs after the write and both broadcasts, with success meaning the result has no
            // error.
            onSynchronizeEnd(!syncResult.hasError());
        } catch (Exception e) {
            error("saveSyncResult ", e);
        }

    }

    /**
     * Each subclass must name exactly one segmentation strategy.
     */
    public abstract SegmentationType getSegmentationType();

    /**
     * Extra filter sent with every check and pull for the segment; null adds none.
     */
    protected Serializable getSegmentFilter(SegmentationData data) {
        return null;
    }

    /**
     * Hook called after each saved result; the default does nothing.
     */
    protected void onSynchronizeEnd(boolean isSuccess) {

    }

    /**
     * Sends one batch in a single insert call and resolves the local rows from the server's bulk
     * response.
     */
    protected Single<Integer> upsertItemToCloud(Database database, List<T> lSync, DeviceContext deviceContext) {
        return restClient.insert(lSync)
                .flatMap(bulkCreateResponseRestRequest -> processBulkResponse(database, lSync, deviceContext, bulkCreateResponseRestRequest));
    }

    /**
     * Ids reported created or updated are marked synced, or deleted when out of context; 400
     * errors delete the local row and are dropped; any other error fails with RequestError. For
     * example, in a batch of three with two created and one 400 error, the method returns 2 and
     * the rejected row is deleted.
     */
    protected Single<Integer> processBulkResponse(Database database, List<T> lSync, DeviceContext deviceContext, BulkCreateResponse bulkCreateResponseRestRequest) {
        List<String> createAndUpdate = new ArrayList<>();
        if (bulkCreateResponseRestRequest.created != null) {
            createAndUpdate.addAll(bulkCreateResponseRestRequest.created);
        }
        if (bulkCreateResponseRestRequest.updated != null) {
            createAndUpdate.addAll(bulkCreateResponseRestRequest.updated);
        }

        // Each returned id is looked up in the sent batch to get the local item to update.
        return Observable.fromIterable(createAndUpdate)
                .map(id -> CollectionHelper.<T>findById(lSync, id))
                .flatMap(updatedData -> {
                    if (!isInContext(updatedData, deviceContext)) {
                        return database.delete(updatedData).toObservable();
                    } else {
                        updatedData.setDataSyncState(Core360Data.LOCAL_DATA_SYNCED);
                        return database.update(updatedData).toObservable();
                    }
                })
                .reduce(0, (integer, serializable) -> integer + 1)
                .flatMap(integer -> {
                    if (CollectionHelper.nullOrEmpty(bulkCreateResponseRestRequest.errors)) {
                        return Single.just(integer);
                    } else {
                        return Observable.fromIterable(bulkCreateResponseRestRequest.errors)
                                .flatMap(error -> {
                                    if (error.statusCode == 400) {
                                        log.error("FATAL the sent data is malformed - error 400 '{}'", error);
                                        T data = CollectionHelper.findById(lSync, error.id);
                                        log.debug("Malformed data denied by server is ['{}']", data == null ? "unknown" : data.toString());
                                        if (Fabric.isInitialized()) {
                                            Crashlytics.logException(new MalformedException(data));
                                        }
                                        // After the local delete the error maps to nothing, so it
                                        // is not among the remaining errors.
                                        return database.deleteById(error.id, getDataClass()).toObservable().flatMap(code -> Observable.empty());
                                    } else {
                                        return Observable.just(error);
                                    }
                                })
                                .toList()
                                .flatMap(errorsRemains -> {
                                    if (errorsRemains.isEmpty()) {
                                        return Single.just(integer);
                                    }
                                    return Single.error(new RestRequest.RequestError("Failed to upload some data", errorsRemains));
                                });
                    }
                });
    }

    /**
     * @return the upsert count
     */
    private Single<Integer> syncLocalItems(Database database, List<T> lLocalData, Observable<T> lFetch) {

        return lFetch
                .subscribeOn(schedulerProvider.io())
                .flatMap(localItem -> {

                    if (!lLocalData.contains(localItem)) {
                        debug("syncLocalItems delete id {}", localItem.getId());
                        return database.deleteById(localItem.getId(), getDataClass()).toObservable();
                    } else {
                        return Observable.just(1);
                    }

                })
                .toList()
                .flatMap(lModifiedCount -> saveDataList(database, lLocalData));
    }

    /**
     * @return all upsert count
     */
    private Observable<Integer> executeResyncCheck(Set<SegmentationData> listSegmentationsTocheck) {
        return Observable.fromIterable(listSegmentationsTocheck)
                .flatMapSingle(segmentationData -> {
                    return calculateLocalDigestAndCount(segmentationData, 0, 1)
                            .map(digestAndCount -> {
                                String partDigest = digestAndCount.first;
                                int partCount = digestAndCount.second;

                                SyncPartQuery syncPartQuery = new SyncPartQuery(segmentationData, partDigest, 0, 1, partCount);

                                syncPartQuery.filter = getSegmentFilter(segmentationData);
                                return syncPartQuery;
                            });
                })
                .toList()
                .toObservable()
                .flatMap(syncPartQueries -> restClient.checkSegmentDataSync(syncPartQueries).toObservable(), PairFlatMap::new)
                .flatMap(pair -> {

                    List<SyncPartQuery> partQueries = pair.item;

                    return Observable.fromIterable((List<SyncPartResult>) pair.mappedItem)
                            .map(t -> new Pair<>(CollectionHelper.findItemByPredicate(partQueries, syncPartQuery -> t.isResultOf(syncPartQuery)), t));
                })
                .flatMap(pair -> {
                    SyncPartQuery data = pair.first;
                    SyncPartResult response = pair.second;

                    // A result with no matching query, or a side with no partitions, fails this
                    // segment's stream.
                    if (data == null || CollectionHelper.nullOrEmpty(data.partitions)) {
                        return Observable.error(new NullPointerException("Query not found for result: " + response));
                    }
                    if (response == null || CollectionHelper.nullOrEmpty(response.partitions)) {
                        return Observable.error(new NullPointerException("Server response malformed for: " + data));
                    }

                    SyncPartResult.PartitionResult partitionResult = response.partitions.get(0);
                    PartitionQuery partitionQuery = data.partitions.get(0);

                    if (partitionResult.match) {
                        //nothing to do
                        return Observable.empty();
                    } else if (partitionQuery.count != 0 && partitionResult.count != 0 && (double) Math.abs(partitionResult.count - partitionQuery.count) / partitionResult.count <= .5) {

                        // Subparts target about 50 server items each, from 1 up to 64; server
                        // count 100 gives ceil(100 / 50) = 2, so [0,0.5) and [0.5,1) are checked.
                        int countpart = Math.min(
                                Math.max(1, (int) Math.ceil(Math.abs(partitionResult.count / (double) MAX_ITEM_SYNC_PART))),
                                MAX_RESOLUTION_PART_COUNT
                        );
                        debug("Syncing check {} parts subpart for '{}' server and 'digest={} count={}' local", countpart, partitionResult, partitionQuery.digest, partitionQuery.count);
                        // Only mismatching subparts are pulled, with at most two pulls running at
                        // once.
                        return executeCheckData(data.segment, splitPart(data.segment, 0, 1, countpart))
                                .filter(partitionResult1 -> {
                                    trace("executeCheckData result {}", partitionResult1);
                                    if (partitionResult1.match) {
                                        return false;
                                    } else {
                                        debug("executeCheckData result {}", partitionResult1);
                                        if (partitionResult1.count > MAX_ITEM_PULL) {
                                            warn("executeCheckData with too much data '{}', not expected ", partitionResult1);
                                        }
                                        return true;
                                    }
                                })

                                .flatMap(partitionResult1 -> executeGetData(data.segment, new PartitionQuery(partitionResult1)).toObservable(), 2);
                    } else {

                        //lot of data missed
                        debug("Lot's of data has been missed (first syncing) {} / {}", partitionQuery.count, partitionResult.count);

                        // Parts target about 500 missing items each, from 1 up to 64; local 10 and
                        // server 100 give ceil(90 / 500) = 1, a single pull of the whole range.
                        int count = Math.min(
                                Math.max(1, (int) Math.ceil(Math.abs(partitionResult.count - partitionQuery.count) / (double) MAX_ITEM_PULL)),
                                MAX_RESOLUTION_PART_COUNT
                        );

                        return RxHelper.singleListToObservable(splitPart(data.segment, 0, 1, count), partitionQueryGotData -> {
                            return executeGetData(data.segment, partitionQueryGotData);
                        }, 1);

                    }
                });
    }


    /**
     * @return the partition results returned by the server
     */
    private Observable<SyncPartResult.PartitionResult> executeCheckData(SegmentationData data, List<PartitionQuery> partitionQueries) {
        return Observable.fromIterable(partitionQueries)
                .flatMapSingle(partitionQuery -> {
                    return calculateLocalDigest(data, partitionQuery.lower, partitionQuery.upper)
                            .map(digest -> {
                                partitionQuery.digest = digest;
                                return partitionQuery;
                            });
                })
                .toList()
                .flatMap(list -> {

                    SyncPartQuery syncPartQuery = new SyncPartQuery(data, partitionQueries);
                    syncPartQuery.filter = getSegmentFilter(data);
                    return restClient.checkSegmentDataSync(syncPartQuery);
                })
                .flatMapObservable(t -> {
                    if (CollectionHelper.nullOrEmpty(t.partitions)) {
                        return Observable.error(new NullPointerException("partitions returned by server is null"));
                    }
                    return Observable.fromIterable(t.partitions);
                })
                .subscribeOn(schedulerProvider.io());
    }

    /**
     * Pulls one range with the segment filter and reconciles it locally; numEntries counts each
     * pull. The local query uses the range bounds returned with the pulled list.
     */
    private Single<Integer> executeGetData(SegmentationData data, PartitionQuery partitionQueryGotData) {
        return restClient.getSegmentDataList(data, partitionQueryGotData.lower, partitionQueryGotData.upper, getSegmentFilter(data))
                .flatMap(lPulled -> {

                    debug("executeGetData result {} for {}", partitionQueryGotData, data);

                    syncResult.stats.numEntries += 1;
                    if (lPulled == null) {
                        return Single.error(new Error("The list of data from getSegmentDataList is null"));
                    }

                    return databaseFactory.usingSingleAppDatabase(database -> {
                        QueryBuilder queryBuilder = getSegmentQuery(database, data, lPulled.getLowerResolveId(), lPulled.getUpperResolveId());
                        return syncLocalItems(database, lPulled.getItems(), ((OrmLiteDatabase) database).query(queryBuilder).subscribeOn(schedulerProvider.io()));
                    });
                })
                .subscribeOn(schedulerProvider.io());
    }

    private static final int MAX_CONCURRENT_SEGMENT = 1;
    private static final int MAX_CONCURRENT_QUERIES = 2;
    private static final int SPLIT_PARTS = 4;
    /**
     * Caps the partitions made for any one segment to 64.
     */
    private static final int MAX_RESOLUTION_PART_COUNT = 64;

    /**
     * Cuts [lowerBound, upperBound) into equal slices clamped to [0,1]; for example 0, 1 and 4
     * give [0,0.25), [0.25,0.5), [0.5,0.75) and [0.75,1).
     */
    private List<PartitionQuery> splitPart(SegmentationData data, float lowerBound, float upperBound, int countPart) {
        List<PartitionQuery> partitionQueriesGotData;
        partitionQueriesGotData = new ArrayList<>();
        float increment = (upperBound - lowerBound) / countPart;

        for (int i = 0; i < countPart; i++) {

            float lower = Math.max(0, lowerBound + i * increment);
            float upper = Math.min(1, lower + increment);
            partitionQueriesGotData.add(
                    new PartitionQuery(lower, upper)
            );
        }
        return partitionQueriesGotData;
    }


    /**
     * Prefixes every log line with the service id and collection name.
     */
    @Override
    public String toString() {
        return getServiceId() + "/" + getCollectionName();
    }
}
