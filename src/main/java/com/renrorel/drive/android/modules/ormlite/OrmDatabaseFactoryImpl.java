package com.renrorel.drive.android.modules.ormlite;

import android.app.Application;
import android.util.LruCache;

import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.system.SchedulerProvider;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps opened databases in an LRU pool keyed by name and opens each one on first request.
 */
public class OrmDatabaseFactoryImpl implements DatabaseFactory {

    private static final int MAX_DATABASE_CACHED = 100;
    private static final Logger log = LoggerFactory.getLogger(OrmDatabaseFactoryImpl.class);
    private final SchedulerProvider scheduler;
    private final Executor databaseExecutor = Executors.newFixedThreadPool(4);
    private final Application application;
    private Map<Integer, Long> queryTimer = new HashMap<>();
    private LruCache<String, OrmLiteDatabase> databasePool;

    public OrmDatabaseFactoryImpl(Application application, SchedulerProvider scheduler) {
        this.application = application;
        // LruCache counts each entry as 1 by default, so at most 100 databases stay open. Adding
        // the 101st evicts the least recently used one and closes it through entryRemoved.
        this.databasePool = new LruCache<String, OrmLiteDatabase>(MAX_DATABASE_CACHED) {
            @Override
            protected OrmLiteDatabase create(String key) {
                log.info("databasePool.create {}", key);
                try {
                    // Only "cities.db" is copied from the bundled assets; every other name opens a
                    // database directly.
                    if ("cities.db".equals(key))
                        return OrmLiteDatabase.OpenFromAsset(application, "cities.db", key);
                    return OrmLiteDatabase.OpenDatabase(application, key);
                }
                catch (Exception e) {
                    log.error("Unable to create database " + key, e);
                    return null;
                }
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, OrmLiteDatabase oldValue, OrmLiteDatabase newValue) {
                if (newValue != null)
                    log.info("databasePool.entryRemoved {} replaced by {}", oldValue, newValue);
                else
                    log.info("databasePool.entryRemoved {}", oldValue);
                // Runs on eviction, remove and replacement, so a database leaving the pool is
                // always closed.
                oldValue.close();
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
        this.scheduler = scheduler;
    }

    /**
     * Get the database from the pool
     * @param name identifier of the database
     * @return database
     */
    @Override
    public Database getDatabase(String name) {
        // LruCache calls create outside its own lock. Holding the pool lock keeps one name from
        // being opened twice by concurrent callers.
        synchronized (databasePool) {
            return databasePool.get(name);
        }
    }

    /**
     * Observable rxJava method used to get database
     * @param name identifier of the database
     * @param action callable which contain database action
     * @param <T> result of action
     * @return Observable
     */
    @Override
    public <T> Observable<T> using(String name, Function<Database, Observable<T>> action) {
      // defer postpones the lookup and action until subscription, so they run on the four-thread
      // database executor. Results are then delivered on the io scheduler.
      return Observable.defer(() -> action.apply(getDatabase(name)))
              .subscribeOn(scheduler.stackThread(databaseExecutor))
              .observeOn(scheduler.io());
    }

    /**
     * Used to log error related to db using
     * @param stackLog Stack call
     * @param throwable Error
     * @throws Exception Generic Exception due to the throwable error.
     */
    private static void logObservableError(StackTraceElement[] stackLog, Throwable throwable) throws Exception {
        // Swaps in the captured caller stack so the log shows where the query was requested, not
        // the executor thread.
        Exception ex = new Exception(throwable);
        ex.setStackTrace(stackLog);
        log.error("SQL query error : ", ex);
    }

    /**
     * Log generic information about database usage
     * @param timeStart Current time at database request
     * @param stackLog Stack call
     * @throws Exception Generic Exception due to the throwable error.
     */
    private void recordObservableTime(long timeStart, StackTraceElement[] stackLog) throws Exception {
        long time = System.currentTimeMillis() - timeStart;
        // Element 4 of the stack serves as the call-site key, so stackLog needs at least five
        // elements. Times add up per call site.
        int stack = stackLog[4].hashCode();
        long timeStored = queryTimer.get(stack) == null ? 0 : queryTimer.get(stack);

        long totalTime = time + timeStored;
        queryTimer.put(stack, totalTime);

        log.debug("SQL query completed in '{}' : '{}'", time, stackLog[4].toString());

        // The threshold is cumulative per call site. For example, three 800 ms queries from one
        // site total 2400 ms, which exceeds 2000.
        if (totalTime > 2 * 1000) {
            new Exception("Too much data access").setStackTrace(stackLog);
        }
    }

    @Override
    public <T> Single<T> usingSingle(String name, Function<Database, Single<T>> action) {
        return Single.defer(() -> action.apply(getDatabase(name)))
                .subscribeOn(scheduler.stackThread(databaseExecutor))
                .observeOn(scheduler.io());
    }

    /**
     * Used to log error related to db using
     * @param stackLog Stack call
     * @param throwable Error
     * @throws Exception Generic Exception due to the throwable error.
     */
    private static void logSingleError(StackTraceElement[] stackLog, Throwable throwable) throws Exception {
        Exception ex = new Exception(throwable);
        ex.setStackTrace(stackLog);
        log.error("SQL query error : ", ex);
    }


    /**
     * Log generic information about database usage
     * @param timeStart Current time at database request
     * @param stackLog Stack call
     * @throws Exception Generic Exception due to the throwable error.
     */
    private void recordSingleTime(long timeStart, StackTraceElement[] stackLog, Object timeFinish) throws Exception {
        long time = System.currentTimeMillis() - timeStart;
        int stack = stackLog[4].hashCode();
        long timeStored = queryTimer.get(stack) == null ? 0 : queryTimer.get(stack);

        long totalTime = time + timeStored;
        queryTimer.put(stack, totalTime);

        log.debug("SQL query completed in '{}' : '{}'", time, stackLog[4].toString());

        if (totalTime > 2 * 1000) {
            new Exception("Too much data access").setStackTrace(stackLog);
        }
    }

    public <T> Maybe<T> usingMaybe(String name, Function<Database, Maybe<T>> action) {
        return Maybe.defer(() -> action.apply(getDatabase(name)))
                .subscribeOn(scheduler.stackThread(databaseExecutor))
                .observeOn(scheduler.io());
    }

    /**
     * Used to log error related to db using
     * @param stackLog Stack call
     * @param throwable Error
     * @throws Exception Generic Exception due to the throwable error.
     */
    private static void logMaybeError(StackTraceElement[] stackLog, Throwable throwable) throws Exception {
        Exception ex = new Exception(throwable);
        ex.setStackTrace(stackLog);
        log.error("SQL query error : ", ex);
    }

    /**
     * Log generic information about database usage
     * @param timeStart Current time at database request
     * @param stackLog Stack call
     * @throws Exception Generic Exception due to the throwable error
     */
    private void recordMaybeTime(long timeStart, StackTraceElement[] stackLog, Object timeFinish) throws Exception {
        long time = System.currentTimeMillis() - timeStart;
        int stack = stackLog[4].hashCode();
        long timeStored = queryTimer.get(stack) == null ? 0 : queryTimer.get(stack);

        long totalTime = time + timeStored;
        queryTimer.put(stack, totalTime);

        log.debug("SQL query completed in '{}' : '{}'", time, stackLog[4].toString());

        if (totalTime > 2 * 1000) {
            new Exception("Too much data access").setStackTrace(stackLog);
        }
    }

    /**
     * Observable rxJava method used to get application database
     * @param action callable which contain database action
     * @param <T> result of action
     * @return Observable
     */
    @Override
    public <T> Observable<T> usingAppDatabase(Function<Database, Observable<T>> action) {
        // "APP_DATABASE_GLOBAL" is the pool key shared by all app-database methods.
        return using("APP_DATABASE_GLOBAL", action);
    }

    @Override
    public <T> Single<T> usingSingleAppDatabase(Function<Database, Single<T>> action) {
        return usingSingle("APP_DATABASE_GLOBAL", action);
    }

    @Override
    public <T> Maybe<T> usingMaybeAppDatabase(Function<Database, Maybe<T>> action) {
        return usingMaybe("APP_DATABASE_GLOBAL", action);
    }

    /**
     * Delete named database
     * @param name identifier of the database
     */
    @Override
    public void deleteDatabase(String name) {
        synchronized (databasePool) {
            // remove closes the database through entryRemoved before delete runs. A name never
            // opened into the pool is not deleted.
            OrmLiteDatabase database = databasePool.remove(name);
            if (database != null)
                database.delete(application);
        }
    }

    /**
     * Get the application database
     * @return application database
     */
    @Override
    public Database getAppDatabase() {
        synchronized (databasePool) {
            return databasePool.get("APP_DATABASE_GLOBAL");
        }
    }
}
