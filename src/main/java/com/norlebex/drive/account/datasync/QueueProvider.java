/*
 * Serves the linkingQueue and notifications tables of the master database through one content
 * provider, with URIs shaped as account/table or account/table/id. getTableName maps each matched
 * URI code to its table, and any other code yields null. The static syncNow and enableSync target
 * the queue authority, which is the same authority the notification client passes when it triggers
 * confirmation uploads. insert is overridden but only forwards to BaseProvider.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.norlebex.drive.lib.datasync.BaseProvider;

public class QueueProvider extends BaseProvider {

    // -----------------------------------------------------------------------
    // URI management
    // -----------------------------------------------------------------------

	public final static int URI_TABLE_ASSIGNMENT_QUEUE = 1;
	/**
	 * Each table has a whole-table code and a single-row code, and getTableName treats the two
	 * alike.
	 */
	public final static int URI_TABLE_ASSIGNMENT_QUEUE_ID = 2;
	public final static int URI_TABLE_NOTIFICATIONS = 3;
	public final static int URI_TABLE_NOTIFICATIONS_ID = 4;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
        // The leading wildcard segment stands for the account, and the fixed second segment picks
        // the table.
        URI_MATCHER.addURI("com.renrorel.drive.queue.provider", "*/linkingQueue", URI_TABLE_ASSIGNMENT_QUEUE);
        URI_MATCHER.addURI("com.renrorel.drive.queue.provider", "*/linkingQueue/*", URI_TABLE_ASSIGNMENT_QUEUE_ID);
        URI_MATCHER.addURI("com.renrorel.drive.queue.provider", "*/notifications", URI_TABLE_NOTIFICATIONS);
        URI_MATCHER.addURI("com.renrorel.drive.queue.provider", "*/notifications/*", URI_TABLE_NOTIFICATIONS_ID);
	}

    // -----------------------------------------------------------------------
    // constructors
    // -----------------------------------------------------------------------

    public QueueProvider() {
        super(URI_MATCHER, MasterDatabase.getFactory());
    }

    // -----------------------------------------------------------------------
    // public implementation
    // -----------------------------------------------------------------------

    public static void syncNow(Context context) {
        BaseProvider.syncNow(context, "com.renrorel.drive.queue.provider");
    }

    public static void enableSync(Context context) {
        BaseProvider.enableSync(context, "com.renrorel.drive.queue.provider");
    }

    // -----------------------------------------------------------------------
    // Provider implementation
    // -----------------------------------------------------------------------

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Forwards unchanged to BaseProvider, so queue rows can be written through this provider.
		return super.insert(uri, values);
	}

	@Override
	protected String getTableName(int uriType) {
		switch (uriType) {
			case URI_TABLE_ASSIGNMENT_QUEUE:
			case URI_TABLE_ASSIGNMENT_QUEUE_ID:
                return "linkingQueue";
			case URI_TABLE_NOTIFICATIONS:
			case URI_TABLE_NOTIFICATIONS_ID:
				return "notifications";
			default:
				// Any other code, including UriMatcher.NO_MATCH, gives no table name.
				return null;
		}
	}

}
