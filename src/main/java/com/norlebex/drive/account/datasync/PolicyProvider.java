/*
 * Exposes the policy table of the master database through a content provider whose URIs start with
 * a wildcard account segment, optionally followed by a row id. Both URI forms resolve to the same
 * "policy" table. Inserts, updates and deletes through this provider throw, so callers can't
 * change policy rows through content URIs. The static syncNow and enableSync methods ask
 * BaseProvider to run or enable sync for this authority.
 */
package com.norlebex.drive.account.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.norlebex.drive.lib.datasync.BaseProvider;

public class PolicyProvider extends BaseProvider {

    // -----------------------------------------------------------------------
    // contract
    // -----------------------------------------------------------------------

	public final static int URI_TABLE_POLICY = 1;
	public final static int URI_TABLE_POLICY_ID = 2;

    // -----------------------------------------------------------------------
    // URI management
    // -----------------------------------------------------------------------

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
        // The first segment is a wildcard, so any account id matches; the second pattern adds one
        // more wildcard segment for a single row.
        URI_MATCHER.addURI("com.renrorel.drive.policy.provider", "*/", URI_TABLE_POLICY);
        URI_MATCHER.addURI("com.renrorel.drive.policy.provider", "*/*", URI_TABLE_POLICY_ID);
	}

    // -----------------------------------------------------------------------
    // constructors
    // -----------------------------------------------------------------------

    public PolicyProvider() {
        super(URI_MATCHER, MasterDatabase.getFactory());
    }

    // -----------------------------------------------------------------------
    // public implementation
    // -----------------------------------------------------------------------

	public static void syncNow(Context context) {
        BaseProvider.syncNow(context, "com.renrorel.drive.policy.provider");
	}

	public static void enableSync(Context context) {
        BaseProvider.enableSync(context, "com.renrorel.drive.policy.provider");
	}

    // -----------------------------------------------------------------------
    // Provider implementation
    // -----------------------------------------------------------------------

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused for every URI; only the query path inherited from BaseProvider stays
        // usable.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
    	throw new UnsupportedOperationException();
	}

	@Override
	protected String getTableName(int uriType) {
		// The URI type is ignored, so both URI_TABLE_POLICY and URI_TABLE_POLICY_ID map to the one
		// table.
		return "policy";
	}

}
