/*
 * Sends an account's current linking (primary vehicle, trailers and signed-in drivers) to the
 * server's linking endpoint and records progress in content-provider tables. The state row with id
 * "assignment" and the current users' synced column move between required, in progress and
 * complete through the setSync methods. isSyncRequired reads and clears the assignment flag to
 * decide whether ensureSent must post at all. ensureSent blocks the calling thread until the
 * post's callback finishes, while send starts its own thread that first queues a history record
 * and then posts. Requests use the inherited client and getAbsoluteUrl, never getUrl.
 */
package com.norlebex.drive.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.helpers.CursorHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.DatabaseContract;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings( "unused" )
public final class LinkingRestClient extends RestClient
{
    private static final String TAG = "linking";
    private static final Logger log = LoggerFactory.getLogger( LinkingRestClient.class );
    private final AssignmentModel assignmentModel;

    private LinkingRestClient( final Context context, final Core360Account account )
    {
        super( context, account );
        assignmentModel = LegacyApplication.getAppComponent( context ).assignmentModel();
    }

    @Override
    public String getUrl( )
    {
        // Always throws; every request in this class builds its URL with getAbsoluteUrl(account,
        // "linking") instead.
        throw new UnsupportedOperationException( "LinkingRestClient does not use the RestClient patterns", null );
    }

    /**
     * Will return true if the assignment has changed since the last successful post. A pending assignment state is
     * cleared by this check.
     */
    public synchronized static boolean isSyncRequired( final Context context, final Core360Account account )
    {
        final ContentValues values = new ContentValues();

        // The update is itself the check: it nulls syncRequired on the assignment row only where
        // it equals the required value, and the returned row count shows whether the flag was set.
        // A second call therefore reports no vehicle change unless something marked the row
        // required again in between.
        final BuiltQuery where = Sql.and( Sql.equals( "id", "assignment" ),
            Sql.equals( "syncRequired", DatabaseContract.SYNCED_REQUIRED ) ).build();

        values.putNull( "syncRequired" );

        final int vehiclesCountViaState =
            context.getContentResolver().update( ContentUri.getStateUri(), values, where.query(), where.queryArgs() );

        final Cursor users = context.getContentResolver()
            .query( ContentUri.getSecurityCurrentUsersForSyncUri( account ), null, null, null, null );

        // Every row behind the account's users-for-sync URI counts as pending. For example, 0
        // assignment rows updated and 2 such users gives a total of 2, so the method returns true.
        final int usersCountViaState = CursorHelper.count( users );

        log.trace( "isSyncRequired vehicles=" + vehiclesCountViaState + ", users=" + usersCountViaState );
        final int total = vehiclesCountViaState + usersCountViaState;
        return total > 0;
    }

    private static void setAssignmentSyncStateFailed( final Context context )
    {
        log.trace( "setAssignmentSyncStateFailed" );

        final ContentValues values = new ContentValues();

        // The update is unconditional, so the next isSyncRequired call sees the assignment as
        // required whatever its state was before.
        final BuiltQuery where = Sql.equals( "id", "assignment" ).build();

        values.put( "syncRequired", DatabaseContract.SYNCED_REQUIRED );
        context.getContentResolver().update( ContentUri.getStateUri(), values, where.query(), where.queryArgs() );
    }

    private static void setAssignmentSyncStateStarted( final Context context )
    {
        log.trace( "setAssignmentSyncStateStarted" );

        final ContentValues values = new ContentValues();

        // Only a row still marked required moves to in progress; a row whose flag is null or
        // complete is left alone.
        final BuiltQuery where = Sql.and( Sql.equals( "id", "assignment" ),
            Sql.equals( "syncRequired", DatabaseContract.SYNCED_REQUIRED ) ).build();

        values.put( "syncRequired", DatabaseContract.SYNCED_IN_PROGRESS );
        context.getContentResolver().update( ContentUri.getStateUri(), values, where.query(), where.queryArgs() );
    }

    private static void setAssignmentSyncStateSuccess( final Context context )
    {
        log.trace( "setAssignmentSyncStateSuccess" );

        final ContentValues values = new ContentValues();

        // Marks complete only a row that is not currently marked required, so a required flag set
        // while the request was running is kept.
        final BuiltQuery where = Sql.and( Sql.equals( "id", "assignment" ),
            Sql.notEquals( "syncRequired", DatabaseContract.SYNCED_REQUIRED ) ).build();

        values.put( "syncRequired", DatabaseContract.SYNCED_COMPLETE );
        context.getContentResolver().update( ContentUri.getStateUri(), values, where.query(), where.queryArgs() );
    }

    /** Sets the synced state for the current users. */
    private static void setCurrentUserSyncState( final Context context, final Core360Account account,
        final Long synced )
    {
        log.trace( "setCurrentUserSyncState accountId=" + account + ", state=" + synced );
        final ContentValues values = new ContentValues();
        values.put( "synced", synced );
        // No selection is passed, so every row behind the users-for-sync URI gets the same synced
        // value.
        context.getContentResolver()
            .update( ContentUri.getSecurityCurrentUsersForSyncUri( account ), values, null, null );
    }

    /**
     * Each setSync method updates the assignment row first and the users second, as two separate
     * provider updates.
     */
    public static void setSyncStarted( final Context context, final Core360Account account )
    {
        setAssignmentSyncStateStarted( context );
        setCurrentUserSyncState( context, account, DatabaseContract.SYNCED_IN_PROGRESS );
    }

    public static void setSyncFailed( final Context context, final Core360Account account )
    {
        setAssignmentSyncStateFailed( context );
        setCurrentUserSyncState( context, account, DatabaseContract.SYNCED_REQUIRED );
    }

    public static void setSyncSuccess( final Context context, final Core360Account account )
    {
        setAssignmentSyncStateSuccess( context );
        setCurrentUserSyncState( context, account, DatabaseContract.SYNCED_COMPLETE );
    }

    public static void send( final Context context, final Core360Account account )
    {
        // Runs off the calling thread and returns at once. The history row is queued before the
        // post, and the post's result is not passed back to the caller.
        new Thread( () ->
        {
            final DriverModel driverModel = LegacyApplication.getAppComponent( context ).driverModel();
            final Assignment currentAssignment =
                LegacyApplication.getAppComponent( context ).assignmentModel().getAssignment( account );
            final List<CurrentUser> currentUsers = driverModel.getDrivers( account );

            final LinkingRestClient linkingRestClient = new LinkingRestClient( context, account );
            linkingRestClient.sendLinkingHistory( account, currentAssignment, currentUsers );
            linkingRestClient.setCurrentLinking( account, currentAssignment, currentUsers );

        } ).start();
    }

    /**
     * Run on a background thread. This method will block until finished.
     *
     * @return <code>true</code> if set successfully
     */
    public static synchronized boolean ensureSent( final Context context, final Core360Account account )
    {
        // A null account counts as nothing to send, so the method returns true without posting.
        if ( account == null )
        {
            log.warn( "account is null" );
            return true;
        }

        try
        {
            // An exception while checking gives false without any post being attempted.
            if ( !isSyncRequired( context, account ) )
            {
                log.trace( "no send required for " + account );
                return true;
            }
        }
        catch ( final Exception e )
        {
            log.error( "Error in isSyncRequired. " + e.getMessage() );
            return false;
        }

        final DriverModel driverModel = LegacyApplication.getAppComponent( context ).driverModel();
        final Assignment currentAssignment =
            LegacyApplication.getAppComponent( context ).assignmentModel().getAssignment( account );
        final List<CurrentUser> currentUsers = driverModel.getDrivers( account );

        // send the current linking information
        final LinkingRestClient linkingRestClient = new LinkingRestClient( context, account );
        // Unlike send, this path queues no history row. It only posts the current linking and
        // blocks until the callback finishes.
        return linkingRestClient.setCurrentLinking( account, currentAssignment, currentUsers );
    }

    private static class ResultCountDownLatch extends CountDownLatch
    {
        /**
         * The callback writes this before countDown and the caller reads it after await. The
         * latch's memory ordering makes the write visible to the waiting thread.
         */
        public boolean success = false;

        ResultCountDownLatch( final int c )
        {
            super( c );
        }
    }

    private synchronized boolean setCurrentLinking( @NonNull final Core360Account account, //
        @NonNull final Assignment assignment, //
        @NonNull final List<CurrentUser> currentUsers //
    )
    {
        // One count, released by onFinish, so await returns only after onFinish has run. The catch
        // block in the body builder calls onFinish itself when building or posting throws.
        final ResultCountDownLatch rcdl = new ResultCountDownLatch( 1 );
        log.info( "attempting to send linking information for " + account );
        setCurrentLinking( account, assignment, currentUsers, new JSONCallback()
        {
            @Override
            public void onFailure( final Request request, final JSONObject response, final Exception e )
            {
                RemoteLog.e( TAG, "ensureSent onFailure for " + account + " " + e.getMessage() );
                setSyncFailed( context, account );
            }

            @Override
            public void onSuccess( final int statusCode, final JSONObject response )
            {
                log.trace( "setCurrentLinking onSuccess " + statusCode + " for " + account );
                setSyncSuccess( context, account );
                // Any success callback marks the state complete, but only status 200 makes this
                // method return true. For example, a 204 leaves the provider marked complete and
                // still returns false.
                rcdl.success = statusCode == 200;
                // force the state sync also
                BaseProvider.syncNow( context, "com.renrorel.drive.master.provider", "vehicleStateFields" );
                BaseProvider.syncNow( context, "com.renrorel.drive.master.provider", "userStateFields" );
            }

            @Override
            public void onFinish( )
            {
                super.onFinish();
                log.info( "setCurrentLinking onFinish for " + account );
                rcdl.countDown();
            }
        } );

        try
        {
            rcdl.await();
            return rcdl.success;
        }
        catch ( final InterruptedException e )
        {
            log.info( "setCurrentLinking interrupted for " + account );
            // An interruption counts as failure, and the callback stays registered, so it can
            // still update the sync state later.
            return false;
        }
    }

    /** Jan 01, 2010. */
    public final static Date WHEN_SIGNED_IN_MIN = new Date( 1262304000000L );

    /** Jan 01, 2100. */
    public final static Date WHEN_SIGNED_IN_MAX = new Date( 4102444800000L );

    /**
     * Builds the request body {whenAssigned, primaryVehicleId, trailerIds, users} and posts it;
     * the outcome reaches the caller only through jsonCallback.
     */
    private void setCurrentLinking( @NonNull final Core360Account account, //
        @NonNull final Assignment assignment, //
        @NonNull final List<CurrentUser> currentUsers, final JSONCallback jsonCallback )
    {
        try
        {
            final JSONObject linking = new JSONObject();
            linking.put( "whenAssigned", DateHelper.formatIsoUtcDate( assignment.whenAssigned ) );

            if ( assignment.primaryVehicleId != null )
            {
                linking.put( "primaryVehicleId", assignment.primaryVehicleId );
            }
            else
            {
                // JSONObject.put with a null value removes the key, so JSONObject.NULL is used to
                // send an explicit null when no primary vehicle is linked.
                linking.put( "primaryVehicleId", JSONObject.NULL );
            }
            final JSONArray array = new JSONArray();
            for ( final String trailerId : assignment.trailerIds )
            {
                array.put( trailerId );
            }
            linking.put( "trailerIds", array );

            final JSONArray users = new JSONArray();
            for ( final CurrentUser currentUser : currentUsers )
            {
                final Date whenSignedIn = currentUser.whenSignedIn;

                // Users signed in before WHEN_SIGNED_IN_MIN or after WHEN_SIGNED_IN_MAX are left
                // out of the body; for example, a sign-in time of 0 ms is skipped. Both bounds are
                // inclusive.
                if ( whenSignedIn.getTime() < LinkingRestClient.WHEN_SIGNED_IN_MIN.getTime() || whenSignedIn.getTime() > LinkingRestClient.WHEN_SIGNED_IN_MAX.getTime() )
                {
                    continue;
                }

                final JSONObject user = new JSONObject();
                user.put( "_id", currentUser.id );
                user.put( "whenSignedIn", DateHelper.formatIsoUtcDate( whenSignedIn ) );
                users.put( user );
            }
            linking.put( "users", users );

            // State is marked in progress only after the body is built. If building throws,
            // nothing is posted and the callback reports the failure.
            setSyncStarted( context, account );
            client.post( getAbsoluteUrl( account, "linking" ), linking.toString(), jsonCallback );
        }
        catch ( final Exception e )
        {
            // Calls onFailure and then onFinish by hand, so a waiting latch is released and the
            // state goes back to required, as when the request itself fails.
            RemoteLog.e( TAG, "LinkingRestClient.setCurrentLinking", e );
            jsonCallback.onFailure( null, null, e );
            jsonCallback.onFinish();
        }
    }

    private void sendLinkingHistory( @NonNull final Core360Account account, //
        @NonNull final Assignment assignment, //
        @NonNull final List<CurrentUser> currentUsers //
    )
    {
        log.info( "attempting to send linking history for account: {}, assigment: {}, current users: {}", account,
            assignment, currentUsers );

        // The change time is taken once, as UTC milliseconds from DateHelper, for this queue row.
        final long whenChanged = DateHelper.getUtcTime( new Date() );

        final ContentValues contentValues = new ContentValues();
        // A new random UUID on each call gives every history entry its own id.
        contentValues.put( "id", UUID.randomUUID().toString() );
        contentValues.put( "whenChanged", whenChanged );
        // record the previous primary vehicle when the vehicle is unlinked
        if ( assignment.primaryVehicleId == null )
        {
            contentValues.put( "previousPrimaryVehicleId", assignmentModel.getPrevious( account ).primaryVehicleId );
        }
        // The assignment is stored as marshalled parcel bytes and the users as JSON from the
        // default Gson, whose Date serializer writes ISO UTC strings.
        contentValues.put( "assignment", ParcelableUtil.marshall( assignment ) );
        contentValues.put( "currentUsers", GsonHelper.getDefaultGson().toJson( currentUsers ) );

        final Uri uri =
            context.getContentResolver().insert( ContentUri.getLinkingQueueUri( account ), contentValues );

        // Requests a sync of the queue provider right after the insert, so the row just written is
        // part of it.
        BaseProvider.requestSync( context, "com.renrorel.drive.queue.provider" );
        log.info( "written linking history for " + account + ": " + uri );
    }
}
