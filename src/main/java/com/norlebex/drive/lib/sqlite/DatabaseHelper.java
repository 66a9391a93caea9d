/*
 * Wraps SQLiteOpenHelper with query, exists, insert, upsert, update, delete and raw update helpers
 * whose selections come from Query or BuiltQuery, and each Query overload builds once and
 * delegates to its BuiltQuery counterpart. Every method that reaches the database first locks the
 * interned database name, so calls on any helper instance with the same name are serialized within
 * the process. The work then runs through tryTwice, which opens a readable or writable database,
 * runs the action, and on SQLiteReadOnlyDatabaseException closes that handle and runs it once
 * more. When no database can be opened, methods return null, false or -1 instead.
 */
package com.norlebex.drive.lib.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.util.Pair;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.lambda.Action1;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.modules.account.AccountModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private static final Logger log = LoggerFactory.getLogger(DatabaseHelper.class);
    public static final SQLiteDatabase.CursorFactory factory = new SQLiteCursorFactory();
    protected final AccountModel accountModel;

    public DatabaseHelper(Context context, String databaseName, int schemaVersion) {
        super(context, databaseName, factory, schemaVersion);
        accountModel = LegacyApplication.getAppComponent(context).accountModel();
    }

    public Cursor query(String table, Query query, String[] projection, String sortOrder) {
        return query(table, query.build(), projection, sortOrder, null);
    }

    public Cursor query(String table, BuiltQuery query, String[] projection, String sortOrder) {
        return query(table, query, projection, sortOrder, null);
    }

    public Cursor query(String table, Query query, String[] projection, String sortOrder, String limit) {
        return query(table, query.build(), projection, sortOrder, limit);
    }

    public Cursor query(final String table, final BuiltQuery query, final String[] projection, final String sortOrder, final String limit) {
        // String.intern returns one canonical instance per name, so this lock is shared by all
        // helpers for the same database; it covers the query call but not later reads from the
        // returned cursor.
        synchronized (getDatabaseName().intern()) {
            // Read-only open with no grouping; yields null if no database could be opened.
            return tryTwice(db -> db.query(table, projection, query.query(), query.queryArgs(), null, null, sortOrder, limit), null, true, false, table);
        }
    }

    public boolean exists(String table, String id) {
        return exists(table, Sql.equals(DatabaseContract.COLUMN_NAME_ID, id));
    }

    public boolean exists(String table, Query query) {
        return exists(table, query.build());
    }

    public boolean exists(final String table, final BuiltQuery query) {
        synchronized (getDatabaseName().intern()) {
            // An empty projection and limit "1" suffice because only whether a row matches
            // matters, so getCount is 0 or 1.
            Cursor cursor = tryTwice(db -> db.query(table, new String[0], query.query(), query.queryArgs(), null, null, null, "1"), null, true, false, table);
            // A database that cannot be opened is reported as having no matching row.
            if (cursor == null) {
                return false;
            }

            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
    }

    public long insert(final String table, final ContentValues values) {
        synchronized (getDatabaseName().intern()) {
            // Returns the new row ID, or -1 both when SQLiteDatabase.insert fails and when no
            // database could be opened.
            return tryTwice(db -> db.insert(table, null, values), -1l, false, false);
        }
    }

    public String upsert(String table, ContentValues values) {
        // The ID is read from the values themselves and is returned only if the upsert succeeded,
        // otherwise null.
        String id = values.getAsString(DatabaseContract.COLUMN_NAME_ID);
        return upsert(table, Sql.equals(DatabaseContract.COLUMN_NAME_ID, id), values) ? id : null;
    }

    public boolean upsert(String table, Query query, ContentValues values) {
        return upsert(table, query.build(), values);
    }

    public boolean upsert(final String table, final BuiltQuery query, final ContentValues values) {
        synchronized (getDatabaseName().intern()) {
            // Update-then-insert in one transaction: with no row for ID "a", update returns 0, the
            // values are inserted and true is returned; read-only failures log the database state.
            return tryTwice(
                    db -> {
                        db.beginTransaction();
                        try {
                            int count = db.update(table, values, query.query(), query.queryArgs());
                            if (count < 1) {
                                if (db.insert(table, null, values) == -1) {
                                    // Returning before setTransactionSuccessful makes
                                    // endTransaction roll back, so a failed insert leaves nothing
                                    // behind.
                                    return false;
                                }
                            }
                            db.setTransactionSuccessful();
                            return true;
                        } finally {
                            db.endTransaction();
                        }
                    }, false, false, true
            );
        }
    }

    public int update(String table, String id, ContentValues values) {
        return update(table, Sql.equals(DatabaseContract.COLUMN_NAME_ID, id), values);
    }

    public int update(String table, String[] ids, ContentValues values) {
        return update(table, Sql.in(DatabaseContract.COLUMN_NAME_ID, ids), values);
    }

    public int update(String table, Query query, ContentValues values) {
        return update(table, query.build(), values);
    }

    public int update(final String table, final BuiltQuery query, final ContentValues values) {
        synchronized (getDatabaseName().intern()) {
            // Returns the number of rows changed, or -1 when no database could be opened.
            return tryTwice(db -> db.update(table, values, query.query(), query.queryArgs()), -1, false, false);
        }
    }

    private <T> T tryTwice(Func1<SQLiteDatabase, T> action, T errorCode, boolean readOnly, boolean logDatabaseOnError) {
        return tryTwice(action, errorCode, readOnly, logDatabaseOnError, "");
    }

    /**
     * Runs the action, and once more on a reopened database if the first attempt hit a read-only database
     */
    private <T> T tryTwice(Func1<SQLiteDatabase, T> action, final T errorCode, boolean readOnly, boolean logDatabaseOnError, String table) {
        final SQLiteDatabase db = readOnly ? getReadableDatabase() : getWritableDatabase();
        if (db == null) {
            log.error("Cannot do action to " + getDatabaseName() + ". getWritableDatabase returned null " + table);
            return errorCode;
        }
        try {
            return action.apply(db);
        } catch (SQLiteReadOnlyDatabaseException ex) {
            log.warn("tryTwice exception occurred", ex);
            if (logDatabaseOnError) {
                logDatabase(db);
            }
            // Closing the handle makes the next getReadableDatabase or getWritableDatabase call
            // open a fresh connection.
            db.close();
            // The second attempt is not caught, so a further exception propagates to the caller.
            return action.apply(readOnly ? getReadableDatabase() : getWritableDatabase());
        }
    }

    /**
     * Same retry flow for actions without a result; when no database opens it only logs and
     * returns, so the caller cannot tell the action was skipped.
     */
    private void tryTwice(Action1<SQLiteDatabase> action, boolean readOnly, boolean logDatabaseOnError) throws Exception {
        final SQLiteDatabase db = readOnly ? getReadableDatabase() : getWritableDatabase();
        if (db == null) {
            log.error("Cannot do action1 to " + getDatabaseName() + ". getWritableDatabase returned null");
            return;
        }
        try {
            action.act(db);
        } catch (SQLiteReadOnlyDatabaseException ex) {
            log.warn("tryTwice exception occurred on " + getDatabaseName(), ex);
            if (logDatabaseOnError) {
                logDatabase(db);
            }
            db.close();
            action.act(readOnly ? getReadableDatabase() : getWritableDatabase());
        }
    }

    public void updateRaw(String table, Query query, String queryString) {
        updateRaw(table, query.build(), queryString);
    }

    public void updateRaw(final String table, final BuiltQuery query, final String queryString) {
        synchronized (getDatabaseName().intern()) {
            try {
                // table and queryString go into the SQL text as written and only the WHERE
                // placeholders are bound, e.g. SET "synced = 1" with "id = ?" runs UPDATE t SET
                // synced = 1 WHERE id = ? with the query's arguments.
                tryTwice(db -> db.execSQL("UPDATE " + table + " SET " + queryString + " WHERE " + query.query(), query.queryArgs()), false, true);
            } catch (Exception ex) {
                log.error("updateRaw on table: " + table, ex);
            }
        }
    }

    private void logDatabase(SQLiteDatabase db) {
        // Logs each attached database as name:path together with read-only, open and
        // integrity-check state; isDatabaseIntegrityOk runs a full integrity check.
        String paths = "";
        List<Pair<String, String>> databaseList = db.getAttachedDbs();
        for (Pair<String, String> dbInfo : databaseList) {
            paths += dbInfo.first + ":" + dbInfo.second + " ";
        }
        log.info("DEBUG: SQLiteDatabase: readonly:" + db.isReadOnly() + " openend:" + db.isOpen() + " ok:" + db.isDatabaseIntegrityOk() + " paths:" + paths);
    }

    public boolean delete(String table, String id) {
        // True only when at least one row was removed; -1 from an unopenable database counts as
        // false.
        return delete(table, Sql.equals(DatabaseContract.COLUMN_NAME_ID, id)) > 0;
    }

    public int delete(String table, String[] ids) {
        return delete(table, Sql.in(DatabaseContract.COLUMN_NAME_ID, ids));
    }

    public boolean delete(String table) {
        return delete(table, Sql.all()) > 0;
    }

    public int delete(String table, Query query) {
        return delete(table, query.build());
    }

    public int delete(final String table, final BuiltQuery query) {
        synchronized (getDatabaseName().intern()) {
            // Returns the deleted row count, or -1 when no database could be opened; read-only
            // failures log the database state.
            return tryTwice(db -> db.delete(table, query.query(), query.queryArgs()), -1, false, true);
        }
    }

    public abstract boolean deleteDatabase(Context context);
}
