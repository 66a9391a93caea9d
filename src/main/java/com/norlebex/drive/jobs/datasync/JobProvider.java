/*
 * Content provider that maps job URIs onto the job table through BaseProvider, with helpers that
 * start or enable sync for its authority.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.Context;
import android.content.UriMatcher;

import com.norlebex.drive.jobs.datasync.JobDatabaseContract.Job;
import com.norlebex.drive.lib.datasync.BaseProvider;

public class JobProvider extends BaseProvider
{
	public static final int URI_TABLE_JOB = 1;
	public static final int URI_TABLE_JOB_ID = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		// * matches one path segment, so the first segment can be any value; the code returned by
		// a match picks the table in getTableName.
		URI_MATCHER.addURI("com.renrorel.drive.job.provider", "*/job", URI_TABLE_JOB);
		URI_MATCHER.addURI("com.renrorel.drive.job.provider", "*/job/*", URI_TABLE_JOB_ID);
	}

	public JobProvider()
	{
		super(URI_MATCHER, JobsDatabase.getFactory());
	}

	public static void syncNow(Context context)
	{
		syncNow(context, "com.renrorel.drive.job.provider");
	}

	public static void enableSync(Context context)
	{
		enableSync(context, "com.renrorel.drive.job.provider");
	}

	@Override
	protected String getTableName(int code)
	{
		switch (code)
		{
		case URI_TABLE_JOB:
		case URI_TABLE_JOB_ID:
			return Job.TABLE_NAME;
		default:
			return null;
		}
	}
}
