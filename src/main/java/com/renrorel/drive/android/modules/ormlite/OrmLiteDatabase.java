/*
 * Implements the Database interface with ORMLite over an SQLite open helper, and exposes reads and
 * writes as RxJava Single, Maybe and Observable streams. OpenDatabase or OpenFromAsset builds the
 * helper. The constructor then registers one DAO for each model class listed for the database name
 * and creates any missing table. Every operation resolves its DAO through getDao, which fails once
 * close has run, so close must be the last call. Batch writes and deletes are split into chunks of
 * MAX_SQL_ACTION items and the per-chunk counts are summed. Failures are logged and delivered as
 * error signals, often wrapped in DatabaseException.
 */
package com.renrorel.drive.android.modules.ormlite;

import android.content.Context;
import android.util.Pair;

import ch.qos.logback.classic.Level;

import com.renrorel.drive.modules.config.ConfigModel;
import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseException;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.ormlite.ModelClassStore;
import com.drew.lang.annotations.NotNull;
import com.norlebex.drive.lib.lambda.Action1;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.exceptions.Exceptions;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OrmLiteDatabase implements Database {
    private static final Logger log = LoggerFactory.getLogger(OrmLiteDatabase.class);

    private static final long TIME_DEFER_CLOSE = 15;
    // how many SQLite 999 host parameters default
    private static final int MAX_SQL_ACTION = 999;

    // Limits the ORMLite loggers to WARN to avoid verbose logging into logcat
    static {
        initLogger("com.j256.ormlite.stmt.mapped.BaseMappedStatement");
        initLogger("com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper");
        initLogger("com.j256.ormlite.android.AndroidConnectionSource");
        initLogger("com.j256.ormlite.android.AndroidDatabaseConnection");
        initLogger("com.j256.ormlite.android.AndroidCompiledStatement");
        initLogger("com.j256.ormlite.stmt.SelectIterator");
        initLogger("com.j256.ormlite.field.FieldType");
        initLogger("com.j256.ormlite.dao.DaoManager");
        initLogger("com.j256.ormlite.stmt.StatementBuilder");
        initLogger("com.j256.ormlite.stmt.StatementExecutor");
        initLogger("com.j256.ormlite.misc.TransactionManager");
        initLogger("com.j256.ormlite.table.TableUtils");
    }

    /**
     * DAOs keyed by the model class's canonical name. The constructor fills the map once, getDao
     * reads it and close empties it.
     */
    @SuppressWarnings("rawtypes")
    private final Map<String, Dao> daoList = new HashMap<String, Dao>();
    private final OrmOpenHelper openHelper;
    private final String databaseName;
    /**
     * Shared by every registered DAO and by the transactions in upsertList; close sets it to null.
     */
    private ConnectionSource connectionSource;

    /**
     * Creates the database and initialize the list of data models
     * @param openHelper
     */
    private OrmLiteDatabase(OrmOpenHelper openHelper, String databaseName) throws SQLException {
        this.openHelper = openHelper;
        this.databaseName = databaseName;

        connectionSource = this.openHelper.getConnectionSource();
        // Registers a DAO for each model class that ModelClassStore lists for this database name,
        // so getDao only resolves those classes.
        for (Class modelItem : ModelClassStore.getClasses(this.databaseName)) {
            // DaoManager manages a cache ConnectionSource
            @SuppressWarnings({"unchecked", "rawtypes"})
            Dao detail = DaoManager.createDao(connectionSource, modelItem);
            // The key must match the canonical-name lookup in getDao, or the class is reported as
            // not managed.
            daoList.put(modelItem.getCanonicalName(), detail);

            // verify table in database
            if (!detail.isTableExists()) {
                // Creates a table only when it is absent, so an existing table and its rows are
                // kept as they are.
                TableUtils.createTable(detail);
            }
        }
    }

    /**
     * Utility method to open a connection to the database
     * @param context
     * @param databaseName
     */
    public static OrmLiteDatabase OpenDatabase(Context context, String databaseName) throws SQLException {
    // The same name opens the SQLite file through the helper and selects the model classes for the
    // DAO registry.
    return new OrmLiteDatabase(new OrmOpenHelper(context, databaseName), databaseName);
}

    /**
     * Utility method to open a connection to an existing database in the assets
     * @param context
     * @param assetName
     * @param databaseName
     * @return
     */
    public static OrmLiteDatabase OpenFromAsset(Context context, String assetName, String databaseName) throws SQLException {
        // The helper receives only the asset name. The database name selects the model classes and
        // appears in error messages, and it is the file name that delete removes.
        return new OrmLiteDatabase(new OrmAssetOpenHelper(context, assetName), databaseName);
    }

    /**
     * Avoid verbose log, limit logs to warn on full DEBUG
     * @param loggerName name of the logger to initialize
     */
    private static void initLogger(String loggerName) {
        Logger logger = LoggerFactory.getLogger(loggerName);
        // The level is changed only when SLF4J is bound to logback classic; with any other binding
        // this call does nothing.
        if (logger instanceof ch.qos.logback.classic.Logger)
            ((ch.qos.logback.classic.Logger) logger).setLevel(Level.WARN);
    }


    /**
     * Close this connection and the Database Helper
     */
    @Override
    public void close() {
        // Locking on this makes concurrent close and delete calls run one after another. Any
        // failure is logged and not thrown, so callers cannot tell whether shutdown completed.
        synchronized (this) {
            try {
                if(connectionSource != null)
                    connectionSource.closeQuietly();
                connectionSource = null;
                this.openHelper.close();
                // DaoManager's cache is static, so this clears cached DAOs for every connection
                // source in the process, not just this one.
                DaoManager.clearDaoCache();
                daoList.clear();
            } catch (Exception e) {
                log.error("Error closing database", e);
            }
        }
    }

    /**
     * Closes the connection before the file is removed, so no open handle still points at the
     * deleted database.
     */
    void delete(Context context) {
        synchronized (this) {
            log.info("deleting the database {}", this.databaseName);
            synchronized (this) {
                close();
                context.deleteDatabase(this.databaseName);
            }
        }
    }

    public Dao getDao(Class klass) throws NoSuchElementException, DatabaseException {
        // A closed helper gives DatabaseException. An open helper with an unregistered class gives
        // NoSuchElementException, whose message includes the registry size to help diagnose the
        // mismatch.
        if (!this.openHelper.isOpen())
            throw new DatabaseException("Database "+ this.databaseName + " is closed." );
        Dao detail = daoList.get(klass.getCanonicalName());
        if (detail == null)
            throw new NoSuchElementException("This class is not managed in the database " + klass + " from " + daoList.size() + " items - " + daoList.hashCode());
        return detail;
    }

    /**
     * Inserts or Updates the data model
     * @param data the data to persist
     * @return continue just with the data Item
     */
    @Override
    public <T> Single<T> upsert(final T data) {
        // The work runs on each subscription, not when upsert is called. A null item is reported
        // as an Error, not as a DatabaseException.
        return Single.create(emitter -> {
            try {
                if (data == null) {
                    emitter.onError(new Error("The data to upsert is null"));
                    return;
                }

                Dao<T, ?> dao = getDao(data.getClass());
                Dao.CreateOrUpdateStatus status = dao.createOrUpdate(data);
                // createOrUpdate inserts when no row has the item's id and updates otherwise. If
                // neither happened, the item is reported as failed.
                if (status.isUpdated() || status.isCreated()) {
                    emitter.onSuccess(data);
                } else {
                    emitter.onError(new Error("The data failed to be upserted"));
                }
            } catch (Exception e) {
                log.error("Cannot upsert " + data, e);
                emitter.onError(new DatabaseException("The data could not be inserted or updated " + data, e));
            }
        });
    }

    /**
     * @param data new data to persist
     * @return continue just with user data
     */
    @Override
    public <T> Single<T> update(final T data) {
        // The row count from Dao.update is not checked, so the item is emitted even if no row
        // matched its id.
        return Single.create(emitter -> {
            try {
                if (data == null) {
                    emitter.onError(new Error("The data to upsert is null"));
                    return;
                }

                Dao<T, ?> dao = getDao(data.getClass());
                dao.update(data);
                emitter.onSuccess(data);
            } catch (Exception e) {
                log.error("Cannot upsert " + data, e);
                emitter.onError(new DatabaseException("The data could not be inserted or updated " + data, e));
            }
        });
    }

    @Override
    public <T> Single<Integer> upsertList(Collection<T> list) {
        // Splits the items into chunks of 999 and runs each chunk in its own transaction. The
        // result is the sum of the chunk results. For 2500 items the chunks are 999, 999 and 502.
        // An empty collection yields the reduce seed of 0.
        return Observable.fromIterable(list)
                .buffer(MAX_SQL_ACTION)
                .flatMap(actions -> {
                    // optimize when doing a large set of upsert
                    if (actions == null || actions.size() == 0) {
                        return Observable.just(0);
                    }

                    final Callable<Integer> callable = () -> {
                        int amount = 0;
                        try {
                            // One DAO, taken from the chunk's first item, serves the whole chunk,
                            // so every item in a chunk must be of that same class.
                            Dao dao = getDao(actions.get(0).getClass());
                            for (Object item : actions)
                                if (dao.createOrUpdate(item).getNumLinesChanged() > 0)
                                    amount ++;
                        } catch (Exception e) {
                            log.error("Cannot upsert " + actions, e);
                            throw Exceptions.propagate(new DatabaseException("The data could not be inserted or updated " + actions, e));
                        }
                        return amount;
                    };

                    // A failure inside the callable rolls back only its own chunk. Chunks that
                    // already committed stay written, and the stream ends with the error.
                    return Observable.just(TransactionManager.callInTransaction(connectionSource, callable));
                })
                .reduce(0, (v1, v2) -> v1 + v2);
    }

    @Override
    public Single<Integer> deleteOlder(final Date date, Class clazz) {
        return Single.create(emitter -> {
            try {
                Dao<?, Object> dao = getDao(clazz);
                DeleteBuilder<?, Object> deleteBuilder = dao.deleteBuilder();
                // The model must have a whenCreated column. Rows whose value is strictly earlier
                // than the date are removed.
                deleteBuilder.where().lt("whenCreated", date);
                emitter.onSuccess(deleteBuilder.delete());
            } catch (Exception e) {
                log.error("Cannot deleteOlder " + clazz, e);
                emitter.onError(new DatabaseException("Failed to delete older data for " + clazz, e));
            }
        });
    }

    @Override
    public Single<Integer> deleteAll(Class clazz) {
        return Single.create(emitter -> {
            try {
                Dao<?, Object> dao = getDao(clazz);
                DeleteBuilder<?, Object> deleteBuilder = dao.deleteBuilder();
                // A delete builder with no where clause removes every row of the table. The
                // emitted value is the number of rows removed.
                emitter.onSuccess(deleteBuilder.delete());
            } catch (Exception e) {
                log.error("Cannot deleteAll " + clazz, e);
                emitter.onError(new DatabaseException("Failed to delete all data for " + clazz, e));
            }
        });
    }

    @Override
    public Single<Integer> deleteByIds(Collection<Object> ids, Class clazz) {
        // Deletes in chunks of 999 ids with no enclosing transaction, so if a later chunk fails,
        // the chunks already deleted stay deleted. An empty collection yields 0.
        return Observable.fromIterable(ids)
                .buffer(MAX_SQL_ACTION)
                .map(idBuffer -> {
                    try {
                        Dao<?, Object> dao = getDao(clazz);
                        return dao.deleteIds(idBuffer);
                    } catch (Exception e) {
                        log.error("Cannot deleteByIds for " + clazz, e);
                        throw Exceptions.propagate(new DatabaseException("Failed to delete by Id for " + clazz, e));
                    }
                })
                .reduce(0, (v1, v2) -> v1 + v2);
    }

    @Override
    public Single<Integer> deleteByStringIds(Collection<String> strings, Class clazz) {
        // Copying into a HashSet drops repeated ids, so ["a", "a", "b"] is sent as two ids.
        return deleteByIds(new HashSet<>(strings), clazz);
    }

    /**
     * Deletes a record from the database based on the id
     *
     * @param data is the item to delete from the database
     * @return one when this is correct, zero or error otherwise
     */
    @Override
    public Single<Integer> delete(Core360Data data) {
        // Uses the item's runtime class to pick the DAO, so a subclass must itself be registered.
        return deleteById(data.getId(), data.getClass());
    }

    /**
     * Deletes a record from the database based on the id
     *
     * @param id item to delete
     * @return one when this is correct, zero or error otherwise
     */
    @Override
    public Single<Integer> deleteById(Object id, Class clazz) {
        return Single.create(emitter -> {
            try {
                Dao<?, Object> dao = getDao(clazz);
                // Emits the number of rows removed, which is 0 when no row has that id.
                emitter.onSuccess(dao.deleteById(id));
            } catch (Exception e) {
                log.error("Cannot deleteById " + id + " for "  + clazz, e);
                emitter.onError(new DatabaseException("Failed to delete by Id for " + clazz, e));
            }
        });

    }

    /**
     * Retrieve all the data
     * @param clazz type of the data to retrieve.
     * @return cascade database error or the retrieved collection
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> Observable<T> findAll(Class<T> clazz) {
        try {
            Dao detail = getDao(clazz);
            // The iterator is opened when findAll is called, not on subscription. The first
            // subscription drains and closes it, so the Observable is meant for a single
            // subscription.
            return from(detail.iterator());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Observable<T> findByIds(Collection<Object> listOfId, Class<T> clazz, String idColumnName) {
        QueryBuilder builder = getQueryBuilder(clazz);
        // A null column name falls back to "id".
        String idColumn = idColumnName == null ? "id" : idColumnName;
        try {
            builder.where().in(idColumn, listOfId);
            return query(builder);
        } catch (SQLException e) {
            log.error("Cannot findByIds " + clazz + " with ids='"+ listOfId +"' ", e);
            // A query-building failure ends in an empty stream rather than an error, so
            // subscribers see "no matches".
            return Observable.empty();
        }
    }

    @Override
    public <T> Observable<T> findFilterByColumns(Class<T> clazz, Pair<String, String>... columnAndValues) {
        QueryBuilder queryBuilder = buildQueryBuilderFilterByColumns(clazz, columnAndValues);
        return query(queryBuilder);
    }

    @Override
    public <T> Maybe<T> findOneFilterByColumns(Class<T> clazz, Pair<String, String>... columnAndValues) {
        QueryBuilder queryBuilder = buildQueryBuilderFilterByColumns(clazz, columnAndValues);
        return queryForFirst(queryBuilder);
    }

    private <T> QueryBuilder buildQueryBuilderFilterByColumns(Class<T> clazz, Pair<String, String>... columnAndValues) {
        QueryBuilder queryBuilder = getQueryBuilder(clazz);
        Where where = queryBuilder.where();
        int index = 0;
        for (Pair<String, String> pair : columnAndValues) {
            try {
                // Pairs with a null column or value are skipped, and AND is inserted only between
                // accepted conditions. For (a,"1"), (b,null), (c,"2") the clause becomes a = '1'
                // AND c = '2'.
                if (pair.first != null && pair.second != null) {
                    if (index > 0) {
                        where.and();
                    }
                    where.eq(pair.first, pair.second);
                    index++;
                }
            } catch (SQLException e) {
                log.error("Cannot findFilterByColumns " + clazz, e);
            }
        }
        return queryBuilder;
    }

    /**
     * @param clazz type of class to retrieve
     * @param orderSql to order the elements
     * @return
     */
    @Override
    public <T> Observable<T> findAllOrderBy(Class<T> clazz, String orderSql) {
        QueryBuilder<T, Object> queryBuilder = getQueryBuilder(clazz);
        // The order text is passed through as raw SQL after ORDER BY.
        queryBuilder.orderByRaw(orderSql);

        return query(queryBuilder);
    }

    /**
     * Find the elements using a query SQL and order the results after the retrieval
     * @param clazz type of the class to retrieve
     * @param rawQuery
     * @param orderSql
     * @param <T>
     * @return
     */
    @Override
    public <T> Observable<T> findRaw(Class<T> clazz, String rawQuery, String orderSql) {
        QueryBuilder<T, Object> queryBuilder = getQueryBuilder(clazz);

        // The raw condition is added only when it is non-empty; otherwise every row is returned in
        // the requested order.
        if (rawQuery != null && rawQuery.length() > 0)
            queryBuilder.where().raw(rawQuery);

        queryBuilder.orderByRaw(orderSql);
        return query(queryBuilder);
    }

    /**
     * Executes a native SQL query
     * @param clazz used to build a raw query.
     * @param rawSql for query SQL.
     * @param <T> data type of the DAO used for the query
     * @return
     * @throws Exception
     */
    public <T> Observable<String[]> queryRaw(Class<T> clazz, String rawSql) throws Exception {
        Observable<String[]> temp;
        try {
            Dao<T, ?> dao = getDao(clazz);
            // Each row arrives as an array of column strings. The results are read lazily when the
            // returned Observable is subscribed.
            GenericRawResults<String[]> genericRawResults = dao.queryRaw(rawSql);
            temp = from(genericRawResults.closeableIterator());
        } catch (Exception e) {
            temp = Observable.error(new DatabaseException("Failed to queryRaw for "+ rawSql, e));
        }
        return temp;
    }

    /**
     * @param clazz
     * @param <T> data type to retrieve
     * @return empty or the first item
     */
    @Override
    public <T> Maybe<T> findFirst(final Class<T> clazz) {
        return Maybe.<T>create(emitter -> {
            try {
                Dao<T, Object> dao = getDao(clazz);
                // Completes empty when the table has no rows, so an empty table does not raise an
                // error.
                T item = dao.queryBuilder().queryForFirst();
                if (item == null) {
                    emitter.onComplete();
                } else {
                    emitter.onSuccess(item);
                }
            } catch (Exception e) {
                log.error("Cannot findFirst " + clazz + " ", e);
                emitter.onError(e);
            }
        });
    }

    /**
     * @param id for primary key
     * @param clazz class to retrieve
     */
    @Override
    public <T> Maybe<T> findById(final Object id, final Class<T> clazz) {
        return Maybe.<T>create(emitter -> {
            try {
                Dao<T, Object> dao = getDao(clazz);
                // A missing id completes the Maybe without a value, not with an error.
                T data = dao.queryForId(id);
                if (data == null) {
                    emitter.onComplete();
                } else {
                    emitter.onSuccess(data);
                }
            } catch (Exception e) {
                log.error("Cannot findFirst " + clazz + " with id='"+ id +"' ", e);
                emitter.onError(e);
            }
        });
    }

    /**
     * @param clazz class for data retrieval
     * @param <T> type of the data to retrieve
     * @return null or query builder
     */
    public <T> QueryBuilder<T, Object> getQueryBuilder(Class<T> clazz) {
        try {
            final Dao<T, Object> dao = getDao(clazz);
            return dao.queryBuilder();
        } catch (Exception e) {
            log.error("Cannot getQueryBuilder " + clazz + " ", e);
            // Returns null when the DAO cannot be resolved, so callers must check the result
            // before building on it.
            return null;
        }
    }

    public <T> DeleteBuilder<T, Object> getDeleteBuilder(Class<T> clazz) {
        try {
            final Dao<T, Object> dao = getDao(clazz);
            return dao.deleteBuilder();
        } catch (Exception e) {
            log.error("Cannot getQueryBuilder " + clazz + " ", e);
            return null;
        }
    }

    /**
     * accountId is always matched. Division and terminal conditions are added with AND only when
     * they are non-null. On failure the clause is returned as far as it was built.
     */
    public <T> Where<T, Object> adtToQuery(Where<T, Object> where, ADT adt) {
        try {
            where.eq("accountId", adt.getAccountId());
            if (adt.getDivisionId() != null)
                where.and().eq("divisionId", adt.getDivisionId());
            if (adt.getTerminalId() != null)
                where.and().eq("terminalId", adt.getTerminalId());
        } catch (Exception e) {
            log.error("Cannot addAdtToQuery ",  e);
        }
        return where;
    }

    /**
     * Runs the query and emits its results one by one
     * @param builder
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> query(final QueryBuilder<T, Object> builder) {
        // Deferring runs the query again on each subscription and on the subscriber's thread. The
        // whole result list is loaded into memory before it is emitted.
        return Observable.defer(() -> {
            try {
                List<T> results = builder.query();

                if (results == null || results.size() == 0)
                    return Observable.<T>empty();

                return Observable.fromIterable(results);
            } catch (Exception e) {
                log.error("Cannot query " + builder + " ", e);
                return Observable.error(e);
            }
        });
    }

    /**
     * Avoid retrieving a large collection
     * @param builder
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> Maybe<T> queryForFirst(final QueryBuilder<T, Object> builder) {
        return Maybe.defer(() -> {
            try {
                // Fetches only the first matching row, so a large match is never loaded in full.
                T result = builder.queryForFirst();

                // exit if there is no results available
                if (result == null)
                    return Maybe.empty();

                return Maybe.just(result);
            } catch (Exception e) {
                log.error("Cannot query " + builder + " ", e);
                return Maybe.error(e);
            }
        });
    }

    public <T> Single<Integer> delete(final DeleteBuilder<T, Object> builder) {
        return Single.defer(() -> {
            try {
                // The emitted value is the number of rows the builder's where clause removed.
                return Single.just(builder.delete());
            } catch (Exception e) {
                log.error("Cannot query " + builder + " ", e);
                return Single.error(e);
            }
        });
    }

    @Override
    public Single<Boolean> exist(final Object id, Class clazz) {
        return Single.<Boolean>create(emitter -> {
            try {
                Dao<?, Object> dao = getDao(clazz);
                // Emits true or false for whether a row with this id exists.
                emitter.onSuccess(dao.idExists(id));
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    @Override
    public <T> Single<Long> count(Class<T> clazz) {
        return Single.<Long>create(emitter -> {
            try {
                Dao<T, ?> dao = getDao(clazz);
                // Emits the table's total row count.
                emitter.onSuccess(dao.countOf());
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    public <T> Single<Long> count(final QueryBuilder<T, Object> builder) {
        return Single.<Long>create(emitter -> {
            try {
                    // Counts only the rows matching the builder's where clause.
                    emitter.onSuccess(builder.countOf());
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    @Override
    public <T> Single<Boolean> updateAction(Object id, Class<T> clazz, @NotNull Action1<T> action) {
        // A missing id makes toSingle fail with NoSuchElementException, so the action never runs.
        // Otherwise the action changes the loaded item, and upsert writes it back. Because upsert
        // always emits a non-null item, success maps to true.
        return findById(id, clazz)
                .toSingle()
                .flatMap(data -> {
                    action.act(data);
                    return upsert(data);
                })
                .map(data -> data != null);
    }

    /**
     * @param key for the key value pair
     * @return cascade error or results
     */
    @Override
    public Observable<ConfigModel> findConfigByKey(String key) {
        Observable<ConfigModel> result;
        try {
            Dao<ConfigModel, ?> dao = getDao(ConfigModel.class);
            QueryBuilder<ConfigModel, ?> builder = dao.queryBuilder();
            builder.where().eq("key", key);
            // The iterator is opened from the prepared statement at call time, and the returned
            // stream closes it when it finishes.
            result = from(dao.iterator(builder.prepare()));
        } catch (Exception e) {
            log.error("Error building query findConfigByKey ", e);
            result = Observable.error(new DatabaseException("Failed to findConfigByKey for "+ key, e));
        }
        return result;
    }

    private <T> Observable<T> from(CloseableIterator<T> iterator) {
        return Observable.<T>create(emitter -> {
            try {
                // The loop does not check for disposal, so the whole result set is read even if
                // the subscriber has stopped listening.
                while (iterator.hasNext()) {
                    emitter.onNext(iterator.next());
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            } finally {
                // Runs whether iteration finished or failed, so the cursor is always released. A
                // close failure is only logged, and the stream's own result is kept.
                try {
                    iterator.close();
                } catch (IOException e) {
                    log.error("Error closing the iterator ", e);
                }
            }
        });
    }
}
