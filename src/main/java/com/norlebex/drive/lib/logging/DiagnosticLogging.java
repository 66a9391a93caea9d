/*
 * Routes a diagnostic message to an SLF4J logger named by the tag, at a level mapped from
 * Android's Log constants. For levels above VERBOSE it also broadcasts the message with its tag,
 * level and an ISO UTC timestamp under ACTION_DIAGNOSTICS_LOG, for other components to receive.
 * Both public overloads funnel into logFullDiagnostics.
 */
package com.norlebex.drive.lib.logging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for diagnostic logging.
 */
public final class DiagnosticLogging {
    /** broadcast action for a diagnostics log entry */
    public static final String ACTION_DIAGNOSTICS_LOG = "com.norlebex.drive.telematicservice.DIAGNOSTICS_LOG";

    public final static String USER_IDENTIFIER_SEPARATOR = "/";

    public final static String EXTRA_LOG_LEVEL = "logLevel";

    public static final String EXTRA_DIAGNOSTICS_LOG = "diagnosticsLog";
    public static final String EXTRA_DIAGNOSTICS_TAG = "diagnosticsTag";
    public static final String EXTRA_WHEN_OCCURRED = "whenOccurred";

    /**
     * Timestamp for the broadcast, formatted by DateHelper as an ISO UTC string at the moment of
     * the call.
     */
    private static String getNow() {
        final Date now = new Date();
        return DateHelper.formatIsoUtcDate(now);
    }

    private DiagnosticLogging() {
    }

    /**
     * Logs a message to the diagnostic log, for the main components to consume.
     * 
     * @param context
     *            - application context
     * @param logLevel
     *            - the logger level
     * @param tag
     *            - the Android component that logged the message
     * @param message
     *            - the message to report
     */
    public static void logDiagnostics(final Context context, final int logLevel, final String tag,
            final String message, final Object... args) {
        logFullDiagnostics(context, logLevel, tag, message, null, args);
    }

    /**
     * Passes no format arguments, so args inside logFullDiagnostics is an empty array. Java picks
     * this overload whenever the last argument is a Throwable.
     */
    public static void logDiagnostics(final Context context, final int logLevel, final String tag, final String message,
            Throwable throwable) {
        logFullDiagnostics(context, logLevel, tag, message, throwable);
    }

    public static void logFullDiagnostics(final Context context, final int logLevel, final String tag,
            final String message, Throwable throwable, final Object... args) {
        Logger log = LoggerFactory.getLogger(tag);

        // ASSERT and unknown levels fall back to debug. Only ERROR passes the throwable, and it
        // does so without args, so placeholders in an error message stay unfilled.
        switch (logLevel) {
            case Log.VERBOSE:
                log.trace(message, args);
                break;
            case Log.DEBUG:
                log.debug(message, args);
                break;
            case Log.INFO:
                log.info(message, args);
                break;
            case Log.WARN:
                log.warn(message, args);
                break;
            case Log.ERROR:
                log.error(message, throwable);
                break;
            case Log.ASSERT:
                log.debug(message, args);
                break;
            default:
                log.debug(message, args);
        }

        // Android's VERBOSE is 2 and the higher constants are more severe, so DEBUG, INFO, WARN,
        // ERROR and ASSERT are broadcast. The broadcast carries the message text without args
        // substituted.
        if (logLevel > Log.VERBOSE) {
            Intent intent = new Intent(ACTION_DIAGNOSTICS_LOG);
            intent.putExtra(EXTRA_WHEN_OCCURRED, getNow());
            intent.putExtra(EXTRA_DIAGNOSTICS_TAG, tag);
            intent.putExtra(EXTRA_DIAGNOSTICS_LOG, message);
            intent.putExtra(EXTRA_LOG_LEVEL, logLevel);
            context.sendBroadcast(intent);
        }
    }
}
