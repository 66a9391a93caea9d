/*
 * Exposes the message table through a content provider and offers static helpers that request
 * syncs and record that messages were notified or viewed. The sync helpers put flags in a Bundle,
 * and MessageSyncService reads those flags to choose which clients run. markAsViewed stamps the
 * message rows, queues one "viewed" row in messageStatus per message, and then asks for a status
 * sync so the queue is pushed.
 */
package com.norlebex.drive.messaging.datasync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.os.Bundle;
import android.util.Log;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Date;
import java.util.UUID;

/**
 * The authority "com.renrorel.drive.message.provider" is repeated in InboxRestClient,
 * MessagingDatabase and the sync requests below. Change all of them together.
 */
public class MessageProvider extends BaseProvider  {
    /**
     * The first path segment is a wildcard, so any single segment before "/message" matches.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int URI_TABLE_MESSAGE = 1;
    public static final int URI_TABLE_MESSAGE_ID = 2;

    static {
        // Both patterns resolve to the message table; no URI here reaches messageStatus.
        URI_MATCHER.addURI("com.renrorel.drive.message.provider", "*/message", URI_TABLE_MESSAGE);
        URI_MATCHER.addURI("com.renrorel.drive.message.provider", "*/message/*", URI_TABLE_MESSAGE_ID);
    }

    public MessageProvider() {
        super(URI_MATCHER, MessagingDatabase.getFactory());
    }

    @Override
    protected String getTableName(int matchedUriCode) {
        switch (matchedUriCode) {
            case URI_TABLE_MESSAGE:
            case URI_TABLE_MESSAGE_ID:
                return MessageDatabaseContract.Message.TABLE_NAME;
            default:
                // An unmatched code gives null as the table name.
                return null;
        }
    }

    public static void syncNow(Context context) {
        // Delegates to BaseProvider's overload with this provider's authority.
        syncNow(context, "com.renrorel.drive.message.provider");
    }

    public static void enableSync(Context context) {
        enableSync(context, "com.renrorel.drive.message.provider");
    }

    private static void requestSync(Context context, Bundle bundle) {
        // The sync is requested for the Android account of the current account model, not for an
        // account passed by the caller.
        ContentResolver.requestSync(LegacyApplication.getAppComponent(context).accountModel().getAndroidAccount(),
                "com.renrorel.drive.message.provider", bundle);
    }

    public static void syncInbox(Context context) {
        Bundle bundle = new Bundle();
        // When this is the only flag set, MessageSyncService runs only the inbox client; with none
        // of inbox, outbox or status set, it runs all three.
        bundle.putBoolean("inbox", true);
        requestSync(context, bundle);
    }

    public static void syncMessageStatus(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", true);
        requestSync(context, bundle);
    }

    public static void syncOutbox(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("outbox", true);
        requestSync(context, bundle);
    }

    public static void markAsNotified(Context context, Core360Account account, String[] messageIds) {
        ContentValues values = new ContentValues();
        // The value is milliseconds since the epoch, from Date.getTime.
        long utcTime = new Date().getTime();
        values.put(MessageDatabaseContract.Message.COLUMN_NAME_WHEN_NOTIFIED, utcTime);

        MessagingDatabase database = MessagingDatabase.getFactory().create(context, account);
        // Unlike markAsViewed, no change notification or sync request follows this update.
        database.update(MessageDatabaseContract.Message.TABLE_NAME, messageIds, values);
    }

    public static void markAsViewed(Context context, Core360Account account, String[] messageIds) {
        Log.i("CheckMessaging", "markAsViewed");

        MessagingDatabase database = MessagingDatabase.getFactory().create(context, account);

        ContentValues values = new ContentValues();
        long utcTime = new Date().getTime();
        // Every listed message gets the same whenViewed value.
        values.put(MessageDatabaseContract.Message.COLUMN_NAME_WHEN_VIEWED, utcTime);
        database.update(MessageDatabaseContract.Message.TABLE_NAME, messageIds, values);

        // record a "viewed" status entry per message so that it gets pushed to the server
        long dateNow = new Date().getTime();

        for (String messageId : messageIds) {
            ContentValues statusValues = new ContentValues();
            // A fresh UUID gives each status row its own id, so viewing one message twice queues
            // two rows.
            statusValues.put("id", UUID.randomUUID().toString());
            statusValues.put(MessageDatabaseContract.MessageStatus.COLUMN_NAME_MESSAGE_ID, messageId);
            statusValues.put(MessageDatabaseContract.MessageStatus.COLUMN_NAME_STATUS, "viewed");
            statusValues.put(MessageDatabaseContract.MessageStatus.COLUMN_NAME_WHEN_UPDATED, dateNow);
            database.insert(MessageDatabaseContract.MessageStatus.TABLE_NAME, statusValues);
        }

        // Observers of this account's message URI are notified before the sync is requested; an
        // empty array inserts no status rows, but the notification and sync request still happen.
        context.getContentResolver().notifyChange(ContentUri.getMessageUri(account), null, false);
        // push the new status entries to the server
        syncMessageStatus(context);
    }
}
