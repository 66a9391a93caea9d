/*
 * Base application class that, when the process starts, configures logging, runs library setup,
 * builds the dependency graph and starts background services. onCreate fixes the order: logging,
 * then pre-create setup (image loader, REST client, Rx), then the framework onCreate, then
 * post-create setup that wires the account model, then the app component, then services.
 * Subclasses supply the component through getOrCreateAppComponent, and the static getters reach it
 * from any Context or attached Fragment. The constructor stores the instance in a static field, so
 * getContext works from construction onward.
 */
package com.renrorel.drive.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;

import com.renrorel.drive.android.modules.datasync.CleanupService;
import com.renrorel.drive.lib.helper.ProcessHelper;
import com.renrorel.drive.modules.masterdata.model.AccountModelImpl;
import com.norlebex.drive.android.AppComponentProvides;
import com.norlebex.drive.android.ApplicationProvides;
import com.norlebex.drive.lib.helpers.LoggingHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

public abstract class DriveApplication extends Application implements ApplicationProvides
{
    /**
     * Set in the constructor, so getContext returns null only if no application object has been
     * constructed yet in this process.
     */
    private static DriveApplication instance;

    public DriveApplication()
    {
        instance = this;
    }

    public static Context getContext()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        // Process init
        buildLoggingHelper();
        // Logging is configured before this and every later step, so any log output from setup
        // already goes to the configured appenders.
        initialiseBeforeCreate();

        super.onCreate();

        // Initialize
        initialiseAfterCreate();

        // Init app component
        getOrCreateAppComponent();

        // service
        startServices();
    }

    /**
     * MainService is started in whichever process runs onCreate, while CleanupService is started
     * only when ProcessHelper reports the main process.
     */
    protected void startServices()
    {
        // service
        ProcessHelper.PROCESS_TYPE processType = ProcessHelper.getProcessType(this);

        startService(new Intent(this, MainService.class));

        if (processType == ProcessHelper.PROCESS_TYPE.main)
            CleanupService.startMe(this);
    }

    /**
     * Extends the shared LoggingHelper with three extra named loggers (form, tracking and the
     * network log), each with its own rolling file.
     */
    protected void buildLoggingHelper()
    {
        // logging
        LoggingHelper helper = new LoggingHelper(this)
        {
            @Override
            protected String getFileName(String name)
            {
                // "form" and "tracking" keep their names as file names, the network log gets a
                // ".csv" suffix, and any other name uses the base naming.
                if (StringHelper.equals(name, "form"))
                    return "form";
                if (StringHelper.equals(name, "tracking"))
                    return "tracking";
                if (StringHelper.equals(name, NETWORK_LOG_NAME))
                    return NETWORK_LOG_NAME + ".csv";
                return super.getFileName(name);
            }

            @Override
            protected void addAppenders()
            {
                // The base appenders are added first, then the three extra loggers.
                super.addAppenders();
                createFormConsoleAppender();
                createTrackingAppender();
                createNetworkSpyAppender();
            }

            private void createNetworkSpyAppender()
            {
                // The pattern is only the message and a newline, with no timestamp or level, at
                // INFO threshold.
                RollingFileAppender<ILoggingEvent> appender = createRollingFileAppender(NETWORK_LOG_NAME, Level.INFO, "%msg%n");
                appender.start();

                ch.qos.logback.classic.Logger logger = context.getLogger(NETWORK_LOG_NAME);
                // Non-additive, so these events reach only this logger's appender and not the
                // appenders of parent loggers.
                logger.setAdditive(false);
                logger.addAppender(appender);
            }

            private void createFormConsoleAppender()
            {
                // Each line shows the UTC timestamp with milliseconds, then the local hour and
                // minute with zone offset in brackets, then the level padded to five characters,
                // then the message.
                String pattern = "%d{\"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'\", UTC} [%d{\"HH:mmZ\"}] %-5level %msg%n";
                RollingFileAppender<ILoggingEvent> appender = createRollingFileAppender("form", Level.DEBUG, pattern);
                appender.start();

                Logger logger = context.getLogger("form");
                logger.setAdditive(false);
                logger.addAppender(appender);
                // Form events go to both the rolling file and logcat.
                logger.addAppender(logcatAppender);
            }

            private void createTrackingAppender()
            {
                // Same line layout as the form log; tracking events also go to both file and
                // logcat.
                String pattern = "%d{\"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'\", UTC} [%d{\"HH:mmZ\"}] %-5level %msg%n";
                RollingFileAppender<ILoggingEvent> appender = createRollingFileAppender("tracking", Level.DEBUG, pattern);
                appender.start();

                Logger logger = context.getLogger("tracking");
                logger.setAdditive(false);
                logger.addAppender(appender);
                logger.addAppender(logcatAppender);
            }
        };

        helper.configureLogging();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate. Only API levels below 21 need the support
        // MultiDex loader; from Lollipop the runtime loads extra dex files itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            MultiDex.install(this);
        }
    }

    /**
     * Called from onCreate, from initialiseAfterCreate through getAppComponent, and from every
     * static lookup, so the same component is requested many times per process.
     */
    public abstract DriveAppComponent getOrCreateAppComponent();

    protected void initialiseBeforeCreate()
    {
        ApplicationInitialization.imageLoader(this);
        ApplicationInitialization.restClient();

        ApplicationInitialization.rxInitialize();
    }

    /**
     * The first component lookup in onCreate happens here. The account model is cast to
     * AccountModelImpl to hand it the vehicle REST client, so the component must bind that class
     * or this throws ClassCastException.
     */
    protected void initialiseAfterCreate()
    {
        ApplicationInitialization.strictMode(this);
        ApplicationInitialization.leakCanary(this);

        // IoC
        DriveAppComponent appComponent = getAppComponent(this);
        ((AccountModelImpl) appComponent.accountModel()).setVehicleRestClient(appComponent.vehicleRestClient());
    }

    public static DriveAppComponent getAppComponent(Context context)
    {
        // The application context must be a DriveApplication, or the cast throws
        // ClassCastException.
        return ((DriveApplication) context.getApplicationContext()).getOrCreateAppComponent();
    }

    public static DriveAppComponent getAppComponent(Fragment fragment)
    {
        // The fragment must be attached; getActivity returns null when it is detached, which fails
        // here.
        return ((DriveApplication) fragment.getActivity().getApplication()).getOrCreateAppComponent();
    }

    @Override
    public AppComponentProvides getAppComponentProvides(Context context)
    {
        // Fulfils ApplicationProvides by returning the same component as getAppComponent, seen
        // through its AppComponentProvides type.
        return getAppComponent(context);
    }
}
