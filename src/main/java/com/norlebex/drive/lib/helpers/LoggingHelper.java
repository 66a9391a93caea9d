/*
 * Configures Logback for the running process. Each instance derives a short app name from the
 * process name, and configureLogging then resets the shared logger context, sets the root to DEBUG
 * and attaches three appenders. It ends by logging a startup banner with package version details.
 * Logcat receives everything the root level lets through, daily rolling files in a public external
 * directory receive DEBUG and above, and a Crashlytics appender forwards WARN and above.
 * Subclasses can override addAppenders or getFileName and can reuse createRollingFileAppender for
 * extra files.
 */
package com.norlebex.drive.lib.helpers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.DateUtils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.LoggerFactory;

public class LoggingHelper {
    public static final String LOG_EXTENSION = ".log";

    public static String NETWORK_LOG_NAME = "network";

    /**
     * Evaluated once when the class loads. Every rolling file name pattern starts from this
     * directory.
     */
    public static final File LOG_DIR = Environment.getExternalStoragePublicDirectory("com.norlebex.drive/logs");

    /**
     * Both casts rely on SLF4J being bound to Logback classic. The context is process-wide, so a
     * reset here affects every logger.
     */
    protected final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

    protected final Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);

    protected final Application application;

    protected final String processName;

    protected final String appName;

    protected LogcatAppender logcatAppender;

    protected RollingFileAppender<ILoggingEvent> fileAppender;

    public LoggingHelper(final Application application) {
        this.application = application;
        processName = getProcessName(application);
        // Removes two fixed package prefixes, then turns the remaining dots into dashes and the
        // process-suffix colon into a dot. For example, "com.example.app:sync" becomes
        // "com-example-app.sync".
        appName = processName.replaceAll("com\\.itelematic\\.drive\\.", "")
                             .replaceAll("com\\.coretex\\.drive\\.", "")
                             .replaceAll("\\.", "-")
                             .replace(':', '.');
    }

    /**
     * Matches the current pid against the running app processes, and returns "startup" when no
     * entry matches.
     */
    public static String getProcessName(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo app : apps) {
            if (app.pid == android.os.Process.myPid()) {
                return app.processName;
            }
        }
        return "startup";
    }

    /**
     * The prefix is appended after appName, so "" gives the main file name and "-net" gives
     * appName followed by "-net".
     */
    protected String getFileName(final String prefix) {
        return appName + prefix;
    }

    /**
     * The reset must come first: it clears appenders and levels left by any earlier configuration,
     * so calling this again does not duplicate appenders. If package info cannot be read, logging
     * is still fully configured and only the banner changes.
     */
    public final void configureLogging() {

        context.reset();

        root.setLevel(Level.DEBUG);

        addAppenders();

        StatusPrinter.print(context);

        final org.slf4j.Logger logger = LoggerFactory.getLogger(application.getClass());
        logger.info("========================================================");
        logger.trace("Trace level logging are activated");
        try {
            final PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            final String version = packageInfo.versionName;
            // A versionCode of 0 is reported as "debug".
            final String build = packageInfo.versionCode != 0 ? Integer.valueOf(packageInfo.versionCode).toString() : "debug";
            final long date = packageInfo.lastUpdateTime;
            logger.info("Application {} started: v{}/{} built: {}", getProcessName(application), version, build, DateHelper.formatIsoUtcDate(new Date(date)));
            LoggingHelper.logTimezone(logger);
        } catch (final PackageManager.NameNotFoundException e) {
            logger.info("Application {} started with errors", getProcessName(application));
            logger.error("Unable to get package info", e);
        }
    }

    public static void logTimezone(final org.slf4j.Logger logger) {
        final TimeZone tz = TimeZone.getDefault();
        // The offset is divided with long integer division, so a +5:30 zone gives 19800000 /
        // 3600000 = 5.
        logger.info("Default local timezone is name={}, offset now={}",
                    tz.getDisplayName(),
                    tz.getOffset(System.currentTimeMillis()) / DateUtils.HOUR_IN_MILLIS);
    }

    protected void addAppenders() {
        addLogcatAppender();
        addFileAppender();
        addCrashlyticsAppender();
    }

    protected void addLogcatAppender() {
        logcatAppender = new LogcatAppender();
        logcatAppender.setContext(context);

        final ThresholdFilter filter = new ThresholdFilter();
        filter.setContext(context);
        // A TRACE threshold passes every event that reaches the appender, so in practice the
        // root's DEBUG level decides what logcat shows.
        filter.setLevel(Level.TRACE.toString());
        filter.start();
        logcatAppender.addFilter(filter);

        final PatternLayoutEncoder tl = new PatternLayoutEncoder();
        // The logcat tag is the logger name abbreviated to about 16 characters, and the body is
        // the bare message with no level or time added.
        tl.setPattern("%logger{16}");
        tl.setContext(context);
        tl.start();
        logcatAppender.setTagEncoder(tl);

        final PatternLayoutEncoder el = new PatternLayoutEncoder();
        el.setPattern("%msg");
        el.setContext(context);
        el.start();
        logcatAppender.setEncoder(el);

        logcatAppender.start();

        root.addAppender(logcatAppender);
    }

    protected void addFileAppender() {
        // An empty postfix gives the main file name. The factory returns an unstarted appender, so
        // it is started here.
        fileAppender = createRollingFileAppender("", Level.DEBUG);

        fileAppender.start();
        root.addAppender(fileAppender);
    }

    protected RollingFileAppender<ILoggingEvent> createRollingFileAppender(final String postfix, final Level level) {
        return createRollingFileAppender(postfix, level,
                                         "%d{\"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'\", UTC} [%d{\"HH:mmZ\"}] %-5level [%thread] %logger{36} %msg%n");
    }

    /**
     * Returns an appender that has not been started; the caller must start it and attach it to a
     * logger. The active file follows the pattern LOG_DIR/name.yyyy-MM-dd.log, rolls daily, and
     * keeps ten periods, with old files also removed at start. Each line carries a UTC timestamp
     * plus the local hour and minute with offset.
     */
    protected RollingFileAppender<ILoggingEvent> createRollingFileAppender(final String postfix, final Level level, final String pattern) {
        final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();

        final ThresholdFilter filter = new ThresholdFilter();
        filter.setContext(context);
        filter.setLevel(level.toString());
        filter.start();
        appender.addFilter(filter);

        appender.setAppend(true);
        appender.setContext(context);

        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern(pattern);
        encoder.setContext(context);
        encoder.start();
        appender.setEncoder(encoder);

        final TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
        policy.setFileNamePattern(LOG_DIR + "/" + getFileName(postfix) + ".%d{yyyy-MM-dd}" + LOG_EXTENSION);
        policy.setMaxHistory(10);
        policy.setCleanHistoryOnStart(true);
        // The policy gets its parent appender before start, because the appender and its rolling
        // policy refer to each other.
        policy.setParent(appender);
        policy.setContext(context);
        policy.start();

        appender.setRollingPolicy(policy);
        return appender;
    }

    protected void addCrashlyticsAppender() {
        final CrashlyticsAppender crashlyticsAppender = new CrashlyticsAppender();

        final ThresholdFilter filter = new ThresholdFilter();
        filter.setContext(context);
        // Only WARN and ERROR events reach Crashlytics.
        filter.setLevel(Level.WARN.toString());
        filter.start();
        crashlyticsAppender.addFilter(filter);

        crashlyticsAppender.setContext(context);
        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern("%d{\"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'\", UTC} [%d{\"HH:mmZ\"}] %-5level [%thread] %logger{36} %msg%n");
        encoder.setContext(context);
        encoder.start();
        crashlyticsAppender.setEncoder(encoder);
        crashlyticsAppender.start();
        root.addAppender(crashlyticsAppender);
    }

    /**
     * Sends each event, formatted by the encoder's layout, to Crashlytics.log. setEncoder must be
     * called before events arrive, because append uses the encoder.
     */
    private static class CrashlyticsAppender extends AppenderBase<ILoggingEvent> {

        private PatternLayoutEncoder encoder;

        public void setEncoder(final PatternLayoutEncoder encoder) {
            this.encoder = encoder;
        }

        @Override
        protected void append(final ILoggingEvent event) {
            // Events are dropped while the appender is stopped or before Fabric is initialised, so
            // logging early in startup never calls into Crashlytics.
            if (!isStarted() || !Fabric.isInitialized()) {
                return;
            }
            Crashlytics.log(encoder.getLayout().doLayout(event));
        }
    }

}
