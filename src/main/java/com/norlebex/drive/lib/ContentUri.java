package com.norlebex.drive.lib;

import android.net.Uri;

import com.norlebex.drive.modules.account.Core360Account;

public final class ContentUri {
	private ContentUri() {
	}

	public static final String AUTHORITY_MASTER = "com.renrorel.drive.master.provider";
	public static final String AUTHORITY_TELEMATIC = "com.renrorel.drive.telematic.provider";
	public static final String AUTHORITY_CORE360 = "com.renrorel.drive.core360data";
	public static final String AUTHORITY_QUEUE = "com.renrorel.drive.queue.provider";
	public static final String AUTHORITY_STATE = "com.renrorel.drive.state.provider";
	public static final String AUTHORITY_SECURITY = "com.renrorel.drive.security.provider";
	public static final String AUTHORITY_POLICY = "com.renrorel.drive.policy.provider";
	public static final String AUTHORITY_FORM = "com.renrorel.drive.form.provider";
	public static final String AUTHORITY_LOGGING = "com.renrorel.drive.logging.provider";
	public static final String AUTHORITY_MESSAGE = "com.renrorel.drive.message.provider";
	public static final String AUTHORITY_JOB = "com.renrorel.drive.job.provider";
	public static final String AUTHORITY_SYNC_STATUS = "com.renrorel.drive.syncstatus.provider";

	/**
	 * These two are plain string keys; they are not authorities and no URI here is built from
	 * them.
	 */
	public static final String AUTHORITY_CORE360_EXTRA_DATA = "AUTHORITY_QUEUE_DATA";
	public static final String AUTHORITY_CORE360_EXTRA_DATA_CLASS = "AUTHORITY_QUEUE_DATA_CLASS";

	/**
	 * Path segment used instead of an account id by the builders that accept a null account.
	 */
	public static final String ACCOUNT_KEY_NONE = "unprovisioned";

	public static Uri getVehicleStateFieldsUri(Core360Account account) {
		return Uri.parse("content://" + AUTHORITY_MASTER + "/" + Uri.encode(account.getId()) + "/vehicle/stateFields");
	}

	public static Uri getVehicleStateFieldsCopyTempUri(Core360Account account) {
		return Uri.parse("content://" + AUTHORITY_MASTER + "/" + Uri.encode(account.getId()) + "/vehicle/stateFieldsCopyTemp");
	}

	public static Uri getVehicleStateFieldsUri(Core360Account account, String id) {
		return Uri.parse("content://" + AUTHORITY_MASTER + "/" + Uri.encode(account.getId()) + "/vehicle/stateFields/" + Uri.encode(id));
	}

	public static Uri getUserStateFieldsUri(Core360Account account) {
		return Uri.parse("content://" + AUTHORITY_MASTER + "/" + Uri.encode(account.getId()) + "/user/stateFields");
	}

	public static Uri getUserStateFieldsCopyTempUri(Core360Account account) {
		return Uri.parse("content://" + AUTHORITY_MASTER + "/" + Uri.encode(account.getId()) + "/user/stateFieldsCopyTemp");
	}

	public static Uri getUserStateFieldsUri(Core360Account account, String name) {
		return Uri.parse("content://" + AUTHORITY_MASTER + "/" + Uri.encode(account.getId()) + "/user/stateFields/" + Uri.encode(name));
	}

	public static Uri getSiteUri(Core360Account account) {
		return Uri.parse("content://" + AUTHORITY_MASTER + "/" + Uri.encode(account.getId()) + "/site");
	}

	public static Uri getSiteUri(Core360Account account, String siteId) {
		// withAppendedPath keeps an already-encoded segment as it is, so the site id is encoded
		// exactly once: a site id of "a/b" becomes a single segment "a%2Fb", not two segments.
		return Uri.withAppendedPath(getSiteUri(account), Uri.encode(siteId));
	}

	public static Uri getPolicyUri(Core360Account account) {
		return Uri.parse("content://" + AUTHORITY_POLICY + "/" + Uri.encode(account.getId()));
	}

	/**
	 * The postfix goes in unencoded, so callers must pass any id segments already encoded.
	 */
	private static Uri getSecurityUri(String postfix) {
		return Uri.parse("content://" + AUTHORITY_SECURITY + "/" + postfix);
	}

	public static Uri getSecurityCurrentUsersUri() {
		return getSecurityUri("user");
	}

	/**
	 * A null account maps to ACCOUNT_KEY_NONE; otherwise the account id is inserted as is, without
	 * Uri.encode.
	 */
	public static Uri getSecurityCurrentUsersUri(Core360Account account) {
		if (account == null) {
			return getSecurityUri(ACCOUNT_KEY_NONE + "/user");
		} else {
			return getSecurityUri(account.getId() + "/user");
		}
	}

	public static Uri getSecurityCurrentUsersForSyncUri(Core360Account account) {
		if (account == null) {
			return getSecurityUri(ACCOUNT_KEY_NONE + "/user/forSync");
		} else {
			return getSecurityUri(account.getId() + "/user/forSync");
		}
	}

	public static Uri getStateUri() {
		return Uri.parse("content://" + AUTHORITY_STATE + "/");
	}

	public static Uri getStateUri(String key) {
		return Uri.withAppendedPath(getStateUri(), Uri.encode(key));
	}

	private static Uri getTelematicUri(String postfix) {
		return Uri.parse("content://" + AUTHORITY_TELEMATIC + "/" + postfix);
	}

	/**
	 * The trailing slash is part of the base returned here, which the three-argument overload then
	 * extends with "channel/<name>".
	 */
	public static Uri getTelematicUri(Core360Account account, String deviceId) {
		if(account == null){
			return getTelematicUri(ACCOUNT_KEY_NONE + "/" + Uri.encode(deviceId) + "/");
		}else{
			return getTelematicUri(Uri.encode(account.getId()) + "/" + Uri.encode(deviceId) + "/");
		}
	}

	public static Uri getTelematicUri(Core360Account account, String deviceId, String name) {
		return Uri.withAppendedPath(getTelematicUri(account, deviceId), "channel/" + Uri.encode(name));
	}

	public static Uri getJobUri(Core360Account account) {
		if (account == null) {
			return Uri.parse("content://" + AUTHORITY_JOB + "/" + ACCOUNT_KEY_NONE + "/job");
		} else {
			return Uri.parse("content://" + AUTHORITY_JOB + "/" + Uri.encode(account.getId()) + "/job");
		}
	}

	public static Uri getJobUri(Core360Account account, String id) {
		return Uri.withAppendedPath(getJobUri(account), Uri.encode(id));
	}

	public static Uri getCaptureUri(Core360Account account) {
		if (account == null) {
			return Uri.parse("content://" + AUTHORITY_FORM + "/" + ACCOUNT_KEY_NONE + "/capture");
		} else {
			return Uri.parse("content://" + AUTHORITY_FORM + "/" + Uri.encode(account.getId()) + "/capture");
		}
	}

	public static Uri getAdhocFormUri(Core360Account account) {
		if (account == null) {
			return Uri.parse("content://" + AUTHORITY_FORM + "/" + ACCOUNT_KEY_NONE + "/adhocForm");
		} else {
			return Uri.parse("content://" + AUTHORITY_FORM + "/" + Uri.encode(account.getId()) + "/adhocForm");
		}
	}

	/**
	 * Returns null for a null account rather than a path under ACCOUNT_KEY_NONE, unlike
	 * getAdhocFormUri(account); callers must check for null.
	 */
	public static Uri getAdhocFormUri(Core360Account account, String modifiedAt) {
		if (account == null) {
			return null;
		}
		return Uri.withAppendedPath(getAdhocFormUri(account), Uri.encode(modifiedAt));
	}

	/**
	 * There is no unprovisioned form of this queue: a null account yields null.
	 */
	public static Uri getLinkingQueueUri(Core360Account account) {
		if (account == null) {
			return null;
		}
		return Uri.parse("content://" + AUTHORITY_QUEUE + "/" + Uri.encode(account.getId()) + "/linkingQueue");
	}

	public static Uri getMessageUri(Core360Account account) {
		if (account == null) {
			return Uri.parse("content://" + AUTHORITY_MESSAGE + "/" + ACCOUNT_KEY_NONE + "/message");
		} else {
			return Uri.parse("content://" + AUTHORITY_MESSAGE + "/" + Uri.encode(account.getId()) + "/message");
		}
	}

	public static Uri getLogglyUri() {
		return Uri.parse("content://" + ContentUri.AUTHORITY_LOGGING + "/loggly");
	}

	/**
	 * The root of the sync-status provider; nothing here scopes it by account.
	 */
	public static Uri getSyncStatusUri() {
		return Uri.parse("content://" + AUTHORITY_SYNC_STATUS + "/");
	}
}
