/*
 * Opens one SQLite helper per account for the messaging tables and caches it by account id.
 * Creating, upgrading or downgrading the schema runs the table builders inside a transaction.
 * After each of these, a sync of the message authority is requested.
 */
package com.norlebex.drive.messaging.datasync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagingDatabase extends DatabaseHelper
{
    private static final Logger log = LoggerFactory.getLogger(MessagingDatabase.class);

    /**
     * The cache is shared by every account; entries are added only by the factory's synchronized
     * create.
     */
    private static final Map<String, MessagingDatabase> instanceCache = new HashMap<>();
    private static final DatabaseHelperFactory<MessagingDatabase> instanceFactory = new DatabaseHelperFactory<MessagingDatabase>() {
        @Override
        public synchronized MessagingDatabase create(Context context, Core360Account account) {
            if (account == null) {
                log.warn("No database for a null account");
                return null;
            }
            if (instanceCache.containsKey(account.getId())) {
                return instanceCache.get(account.getId());
            }
            MessagingDatabase database = new MessagingDatabase(account, context.getApplicationContext());
            instanceCache.put(account.getId(), database);
            return database;
        }
    };

    @Override
    public synchronized boolean deleteDatabase(Context context) {
        close();
        // The cache is cleared for every account, not just this one, so any later create builds a
        // new helper, while the only file removed is this helper's.
        instanceCache.clear();
        return context.deleteDatabase(getDatabaseName());
    }

    public static DatabaseHelperFactory<MessagingDatabase> getFactory() {
        return instanceFactory;
    }

    private final Context context;

    private MessagingDatabase(Core360Account account, Context context) {
        // The version comes from the message table's constant, so raising it makes the helper call
        // onUpgrade, which covers both tables.
        super(context, getDbName(account.getId()), MessageDatabaseContract.Message.DATABASE_VERSION);
        this.context = context;
    }

    public static String getDbName(String accountId) {
        // For account "abc", the name passed on is "abc.messaging.db".
        return MessageDatabaseContract.getDatabaseFilePath(accountId + ".messaging.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.info("creating database");

        // If either table fails, ending the transaction without marking it successful rolls back
        // both, and the error is rethrown as a RuntimeException.
        db.beginTransaction();
        try {
            MessageDatabaseContract.Message.createTable(db);
            MessageDatabaseContract.MessageStatus.createTable(db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            log.error("Failed to create database ", ex);
            throw new RuntimeException(ex);
        } finally {
            db.endTransaction();
        }
        // The sync request comes after the transaction has ended.
        syncAll();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("sql", "upgrading database from " + oldVersion + " to " + newVersion);

        db.beginTransaction();
        try {
            // Each table decides on its own, through requiresUpgrade, whether to rebuild; unlike
            // onCreate, failures propagate unwrapped.
            MessageDatabaseContract.Message.upgradeTable(db, oldVersion, newVersion);
            MessageDatabaseContract.MessageStatus.upgradeTable(db, oldVersion, newVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        syncAll();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("sql", "downgrading database from " + oldVersion + " to " + newVersion);

        db.beginTransaction();
        try {
            // A downgrade always rebuilds both tables, discarding their rows.
            MessageDatabaseContract.Message.createTable(db);
            MessageDatabaseContract.MessageStatus.createTable(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        syncAll();
    }

    private void syncAll() {
        // Uses the same authority string as MessageProvider.
        BaseProvider.syncNow(context, "com.renrorel.drive.message.provider");
    }
}
