/*
 * Static logging facade. Each level method writes to the slf4j logger named by the tag. After init
 * has run, it also builds a JSON record with device and linking details and hands it to
 * LoggingProvider to be queued. Before init, or if init is never called, only the local slf4j
 * output happens. LogglyLogger keeps the context and models captured at init and reads the current
 * account, assignment and driver ids on every call, so each record shows the linking at the moment
 * it was logged.
 */
package com.norlebex.drive.lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.logging.LoggingProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/** This collects logs for later analysis and wraps the slf4j logger. */
public final class RemoteLog
{
    private RemoteLog()
    {
    }

    /**
     * Stays null until init runs, and every level method checks it, so logging before init stays
     * local.
     */
    private static LogglyLogger loggly = null;

    public static void init( final Context context )
    {
        // Only the first call creates the logger; later calls keep the first one, even when they
        // pass another context.
        if ( loggly == null )
        {
            loggly = new LogglyLogger( context );
        }
    }

    /**
     * The level methods map slf4j trace, debug, info, warn and error to the record levels
     * "verbose", "debug", "info", "warn" and "error".
     */
    public static void v( final String tag, final String message )
    {
        LoggerFactory.getLogger( tag ).trace( message );
        if ( loggly != null )
        {
            loggly.sendLog( "verbose", tag, message, null );
        }
    }

    public static void d( final String tag, final String message )
    {
        LoggerFactory.getLogger( tag ).debug( message );
        if ( loggly != null )
        {
            loggly.sendLog( "debug", tag, message, null );
        }
    }

    public static void i( final String tag, final String message )
    {
        LoggerFactory.getLogger( tag ).info( message );
        if ( loggly != null )
        {
            loggly.sendLog( "info", tag, message, null );
        }
    }

    public static void w( final String tag, final String message )
    {
        LoggerFactory.getLogger( tag ).warn( message );
        if ( loggly != null )
        {
            loggly.sendLog( "warn", tag, message, null );
        }
    }

    public static void e( final String tag, final String message )
    {
        LoggerFactory.getLogger( tag ).error( message );
        if ( loggly != null )
        {
            loggly.sendLog( "error", tag, message, null );
        }
    }

    /**
     * Same as e(tag, message), but passes the throwable to slf4j and adds an error object to the
     * remote record.
     */
    public static void e( final String tag, final String message, final Throwable exception )
    {
        LoggerFactory.getLogger( tag ).error( message, exception );
        if ( loggly != null )
        {
            loggly.sendLog( "error", tag, message, exception );
        }
    }

    private static class LogglyLogger
    {
        private final Context context;
        private final AccountModel accountModel;
        private final AssignmentModel assignmentModel;
        private final DriverModel driverModel;

        LogglyLogger( final Context context )
        {
            this.context = context;
            this.accountModel = LegacyApplication.getAppComponent( context ).accountModel();
            this.assignmentModel = LegacyApplication.getAppComponent( context ).assignmentModel();
            this.driverModel = LegacyApplication.getAppComponent( context ).driverModel();
        }

        /**
         * Assembles the record as timestamp, level, message, optional error, device and linking.
         * The tag is not put into the JSON; it is passed alongside it to LoggingProvider.
         */
        private void sendLog( final String level, final String tag, final String message, final Throwable exception )
        {
            try
            {
                final JSONObject logObject = new JSONObject();
                logObject.put( "timestamp", DateHelper.formatIsoUtcDate( new Date() ) );
                logObject.put( "level", level );
                logObject.put( "message", message );

                if ( exception != null )
                {
                    final JSONObject exceptionObject = new JSONObject();
                    exceptionObject.put( "message", exception.getMessage() );
                    exceptionObject.put( "stackTrace", exception.getStackTrace() );
                    if ( exception.getCause() != null )
                    {
                        // Only the cause's message is kept, not the cause's stack trace.
                        exceptionObject.put( "cause", exception.getCause().getMessage() );
                    }
                    logObject.put( "error", exceptionObject );
                }

                final JSONObject deviceObject = new JSONObject();
                // Device fields come straight from android.os.Build, so they are the same in every
                // record from one device.
                deviceObject.put( "serial", Build.SERIAL );
                deviceObject.put( "display", Build.DISPLAY );
                deviceObject.put( "hardware", Build.HARDWARE );
                deviceObject.put( "id", Build.ID );
                deviceObject.put( "manufacturer", Build.MANUFACTURER );
                deviceObject.put( "model", Build.MODEL );
                deviceObject.put( "brand", Build.BRAND );
                deviceObject.put( "product", Build.PRODUCT );
                deviceObject.put( "host", Build.HOST );
                deviceObject.put( "type", Build.TYPE );
                deviceObject.put( "user", Build.USER );
                deviceObject.put( "version", Build.VERSION.RELEASE );
                logObject.put( "device", deviceObject );

                final JSONObject linking = new JSONObject();
                final Core360Account account = accountModel.getCurrentAccountLegacy();
                final Assignment assignment = assignmentModel.getAssignment( account );
                // Without a current account, both ids are the string "null" rather than a JSON
                // null, so the keys are always present.
                linking.put( "accountId", account == null ? "null" : account.getId() );
                linking.put( "ibrightAccountId", account == null ? "null" : account.getIbrightId() );
                linking.put( "primaryVehicleId", assignment.primaryVehicleId );
                linking.put( "trailerIds", JsonHelper.toJsonArray( assignment.trailerIds ) );
                final List<String> driverIds = driverModel.getDriverIds( account );
                // userIds is left out entirely when the driver model returns null.
                if ( driverIds != null )
                {
                    linking.put( "userIds", JsonHelper.toJsonArray( driverIds ) );
                }
                logObject.put( "linking", linking );

                LoggingProvider.enqueueLog( new ContextWrapper( context ),
                    tag, logObject );
            }
            catch ( final JSONException e )
            {
                // A JSON failure is logged locally and not rethrown, so a JSONException never
                // reaches the caller.
                LoggerFactory.getLogger( tag ).error( "Error creating loggly JSON", e );
            }
        }
    }
}
