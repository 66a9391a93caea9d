/*
 * Keeps assign and unassign timestamps for users and vehicles in ContextHistoryData rows of the
 * app database, keyed by an id built from the data id and its class. The setters look a row up,
 * start a blank one if none exists, stamp one date, and upsert it; they do not wait for the result
 * and only log errors. The private query method backs both history getters, and cleanupDeleted
 * feeds those getters' ids into per-id lookups and deletes. cleanupUser compares every user
 * history row with the set of visible users and stamps whichever date has changed.
 */
package com.renrorel.drive.modules.context.models;

import android.util.Pair;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.modules.context.data.ContextHistory;
import com.renrorel.drive.modules.context.data.ContextHistoryData;
import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.norlebex.drive.lib.Assignment;
import com.j256.ormlite.stmt.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextHistoryModelImpl implements ContextHistoryModel {

    private static final Logger log = LoggerFactory.getLogger(ContextHistoryModelImpl.class);

    private final DatabaseFactory databaseFactory;

    public ContextHistoryModelImpl(DatabaseFactory databaseFactory) {
        this.databaseFactory = databaseFactory;
    }

    @Override
    public Single<Integer> cleanupDeleted() {
        // Epoch time as the lower bound, so the later-than filter in query matches any entry with
        // an unassign date; each type is capped at 1000 rows, newest first.
        Date noDate = new Date(0);
        final int maxItems = 1000;

        // For each id, a found user row maps to 0; if the lookup is empty, the deleteById Single
        // is subscribed and its count is emitted. That Single is built for every id but runs only
        // in the empty case.
        Observable<Integer> cleanupUser = getPreviousUserHistory(noDate, maxItems)
                .map(ContextHistory::getDataId)
                .flatMapSingle(id -> databaseFactory.getAppDatabase().findOneFilterByColumns(Core360UserData.class, new Pair<>("id", id))
                        .map(x -> 0)
                        .switchIfEmpty(databaseFactory.getAppDatabase().deleteById(id, Core360UserData.class)));
        Observable<Integer> cleanupVehicle = getPreviousVehicleHistory(noDate, maxItems)
                .map(ContextHistory::getDataId)
                .flatMapSingle(id -> databaseFactory.getAppDatabase().findById(id, VehicleData.class)
                        .map(x -> 0)
                        .switchIfEmpty(databaseFactory.getAppDatabase().deleteById(id, VehicleData.class)));

        // last(0) yields only the final value emitted by either stream, not a total. For example,
        // if the user stream emits 0, 1 and the vehicle stream emits 0, the result is whichever of
        // those arrives last. It is 0 when neither stream emits.
        return Observable.merge(cleanupUser, cleanupVehicle)
                .last(0);
    }

    @Override
    public void cleanupUser(Set<Object> users) {
        log.trace("cleanupUser");
        // Loads every user history row with no date filter. If the where clause cannot be built,
        // the error is logged and no rows are processed.
        databaseFactory.usingAppDatabase(database -> {
                    OrmLiteDatabase db = (OrmLiteDatabase) database;
                    QueryBuilder<ContextHistoryData, Object> queryBuilder = db.getQueryBuilder(ContextHistoryData.class);
                    try {
                        queryBuilder.where()
                                .eq("dataName", Core360UserData.class.getSimpleName());
                    } catch (SQLException e) {
                        log.error("cleanupUser ", e);
                        return Observable.empty();
                    }
                    return db.query(queryBuilder);
                }
        ).flatMap(entry -> {
            // The ids in the set are compared with equals, so they must be the same type that
            // getDataId returns.
            boolean isVisible = users.contains(entry.getDataId());
            // A visible user whose row is marked unassigned, or was never assigned, gets a new
            // assign date. The existing unassign date is left in place.
            if(isVisible && (entry.getUnassignDate() != null || entry.getAssignDate() == null)) {
                entry.setAssignDate(new Date());
                return databaseFactory.getAppDatabase().upsert(entry).toObservable();
            } else if(!isVisible && entry.getUnassignDate() == null) {
                entry.setUnassignDate(new Date());
                return databaseFactory.getAppDatabase().upsert(entry).toObservable();
            } else {
                // Rows whose state already matches pass through unchanged without a write.
                return Observable.just(entry);
            }
        }).subscribe(x -> {}, e -> log.error("cleanup failed ", e));
    }

    @Override
    public void setUserLogin(String id, boolean assigned) {
        log.trace("setUserLogin for id {} with value {}", id, assigned);
        // findById on the composite id either returns the existing row or falls back to a fresh
        // entry. The entry is then upserted, so the first call for an id creates the row and later
        // calls update it.
        databaseFactory.usingMaybeAppDatabase(database -> database.findById(
                ContextHistoryData.getId(id, Core360UserData.class), ContextHistoryData.class)
                .defaultIfEmpty(new ContextHistoryData())
                .flatMapSingleElement(entry -> {
                    // Sets the data id and class on the entry, which is required for a freshly
                    // created row to be stored under the same composite id.
                    entry.setData(id, Core360UserData.class);
                    // Only one of the two dates changes per call; the other keeps its earlier
                    // value.
                    if (assigned) {
                        entry.setAssignDate(new Date());
                    } else {
                        entry.setUnassignDate(new Date());
                    }
                    return database.upsert(entry);
                })
        ).subscribe(x -> {
        }, e -> log.error("setUserLogin failed ", e));
    }

    @Override
    public void setUserBeforeLogin(String id) {
        // Records the user as unassigned by stamping the unassign date.
        setUserLogin(id, false);
    }

    @Override
    public void setVehicleAssignment(Assignment assignment, boolean assigned) {
        // A null assignment is ignored.
        if (assignment == null) {
            return;
        }

        // The primary vehicle and then each trailer get separate asynchronous writes, so their
        // timestamps can differ slightly. A null primary id is dropped by the string overload.
        setVehicleAssignment(assignment.primaryVehicleId, assigned);
        for (String trailerId : assignment.trailerIds) {
            setVehicleAssignment(trailerId, assigned);
        }
    }

    @Override
    public void setVehicleAssignment(String id, boolean assigned) {
        // Null ids are ignored so no row is created with a null key.
        if (id == null) {
            return;
        }
        log.trace("setVehicleAssignment for id {} with value {}", id, assigned);
        databaseFactory.usingMaybeAppDatabase(database -> database.findById(
                ContextHistoryData.getId(id, VehicleData.class), ContextHistoryData.class)
                .defaultIfEmpty(new ContextHistoryData())
                .flatMapSingleElement(entry -> {
                    entry.setData(id, VehicleData.class);
                    if (assigned) {
                        entry.setAssignDate(new Date());
                    } else {
                        entry.setUnassignDate(new Date());
                    }
                    return database.upsert(entry);
                })
        ).subscribe(x -> {
        }, e -> log.error("setVehicleAssignment failed ", e));
    }


    @Override
    public Observable<ContextHistory> getPreviousUserHistory(Date updateDate, int limit) {
        return query(Core360UserData.class, updateDate, limit);
    }

    @Override
    public Observable<ContextHistory> getPreviousVehicleHistory(Date updateDate, int limit) {
        return query(VehicleData.class, updateDate, limit);
    }

    /**
     * Selects rows of one data class that have an unassign date later than updateDate. Results are
     * sorted by that date with the newest first and capped at limit, so a limit of 1000 returns
     * the 1000 most recent unassignments.
     */
    private Observable<ContextHistory> query(Class<?> type, Date updateDate, int limit) {
        return databaseFactory.usingAppDatabase(database -> {
                    OrmLiteDatabase db = (OrmLiteDatabase) database;
                    QueryBuilder<ContextHistoryData, Object> queryBuilder = db.getQueryBuilder(ContextHistoryData.class);
                    try {
                        queryBuilder.orderBy("unassignedDate", false);
                        queryBuilder.limit((long) limit);
                        queryBuilder.where()
                                .eq("dataName", type.getSimpleName())
                                .and()
                                .isNotNull("unassignedDate")
                                .and()
                                .gt("unassignedDate", updateDate);
                    } catch (SQLException e) {
                        // A query that cannot be built logs the error and returns an empty stream,
                        // which callers see as having no history.
                        log.error("query ", e);
                        return Observable.empty();
                    }
                    return ((OrmLiteDatabase) databaseFactory.getAppDatabase()).query(queryBuilder);
                }
        ).map(entry -> entry);
    }

}
