/*
 * Turns permission-guarded broadcast intents into debug actions on the ELD monitors, the event
 * store and running processes. startDebugging registers three receivers on the application, each
 * filtered to one action, and stopDebugging unregisters those same instances, so it depends on the
 * fields that startDebugging set. The monitor receiver routes by extra to the position,
 * low-storage or missing-data monitor model. The event receiver forwards a Genx string, deletes
 * all EldEvent rows, or builds and upserts one event for the primary driver. The process receiver
 * kills a given pid.
 */
package com.renrorel.drive.modules.eld.models.debug;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldMissingDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataRecordingMalfunctionMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDebugModelImpl implements EldDebugModel {

    /**
     * The action string alone decides which of the three receivers gets a broadcast, since each
     * filter holds exactly one action.
     */
    public static final String ACTION_DEBUG_MONITOR = "com.renrorel.drive.action.debug.eld.monitor";
    public static final String ACTION_DEBUG_PROCESS = "com.renrorel.drive.action.debug.process";

    public static final String ACTION_DEBUG_ELD_EVENT = "com.renrorel.drive.action.debug.eld.event";
    //Signature permission a sender of the debug actions must hold (the app's own, see the manifest)
    public static final String PERMISSION_DEBUG = "com.norlebex.drive.dashboard.permission.DEBUG";
    //Debug process core
    public static final String EXTRA_PID = "extra_pid";

    //Debug monitor
    public static final String EXTRA_DATA_DIAG = "extra_data_diag";
    /**
     * When an intent carries both this extra and EXTRA_DATA_DIAG, the malfunction branch wins and
     * the diagnostic extra is ignored.
     */
    public static final String EXTRA_MALFUNC = "extra_malfunc";
    /**
     * Passed to driverModel.mayUserCurrentAccount to pick the user whose missing-data events are
     * replaced.
     */
    public static final String EXTRA_DATA_DIAG_TARGET = "data_diag_target";

    public static final String VALUE_DATA_DIAG_MISSING_DATA = "extra_data_diag_missing_data";
    public static final String VALUE_MALFUNC_POS = "extra_malfunc_position";
    public static final String VALUE_MALFUNC_LOW_STORAGE = "extra_malfunc_low_storage";

    /**
     * Boolean read with a default of false, so a broadcast without it passes false to
     * generateMalfunction.
     */
    public static final String EXTRA_MALFUNC_GENERATE = "malfunc_generate";

    //Debug eld event
    public static final String EXTRA_EVENT_TYPE = "extra_event_type";
    /**
     * Epoch milliseconds; a value of zero, a negative value or a missing extra all make the event
     * use the current time.
     */
    public static final String EXTRA_EVENT_TIME = "extra_event_time";
    public static final String EXTRA_EVENT_STATUS_ID = "extra_event_status_id";
    public static final String EXTRA_EVENT_STATUS_RULESET_ID = "extra_event_status_ruleset_id";
    public static final String EXTRA_EVENT_ORIGIN = "extra_event_origin";
    /**
     * If present, this extra is handled before every other event extra, and the event receiver
     * then returns.
     */
    public static final String EXTRA_EVENT_GENX = "extra_event_genx";
    /**
     * Compared with the EXTRA_EVENT_TYPE value; a match deletes every stored EldEvent instead of
     * creating one.
     */
    public static final String VALUE_EVENT_DELETE_ALL = "delteAllEldEvents";

    private final Application application;
    private final EldPosMalfuncMonitorModel posMalfuncMonitorModel;
    private EldDataRecordingMalfunctionMonitorModel recordingMalfuncMonitorModel;
    private final EldMissingDataDiagMonitorModel missingDataMonitorModel;
    private final EldContextDataAccess eldContextDataAccess;
    private final DriverModel driverModel;
    private final DatabaseFactory databaseFactory;
    private final SchedulerProvider schedulerProvider;
    private final EldDataAccess eldDataAccess;

    /**
     * Created anew on each registration and kept so that stopDebugging can pass the exact
     * registered instances to unregisterReceiver.
     */
    private BroadcastReceiver monitorReceiver;
    private BroadcastReceiver eventReceiver;
    private BroadcastReceiver processControlReceiver;
    private static final Logger log = LoggerFactory.getLogger(EldDebugModelImpl.class);

    private final EventBroadcast eventBroadcast;

    public EldDebugModelImpl(Application application,
                             EldPosMalfuncMonitorModel posMalfuncMonitorModel,
                             EldDataRecordingMalfunctionMonitorModel recordingMalfuncMonitorModel,
                             EldMissingDataDiagMonitorModel missingDataMonitorModel,
                             EldContextDataAccess eldContextDataAccess, DriverModel driverModel,
                             DatabaseFactory factory, SchedulerProvider schedulerProvider, EldDataAccess eldDataAccess) {
        this.application = application;
        this.posMalfuncMonitorModel = posMalfuncMonitorModel;
        this.recordingMalfuncMonitorModel = recordingMalfuncMonitorModel;
        this.missingDataMonitorModel = missingDataMonitorModel;
        this.eldContextDataAccess = eldContextDataAccess;
        this.driverModel = driverModel;
        this.databaseFactory = factory;
        this.schedulerProvider = schedulerProvider;
        this.eldDataAccess = eldDataAccess;

        // Taken from the application component; only the event receiver uses it, to post Genx
        // strings between processes.
        eventBroadcast = DriveApplication.getAppComponent(application).eventBroadcast();
    }

    private void registMonitorDebugReceiver() {
        IntentFilter filterMonitor = new IntentFilter();
        filterMonitor.addAction(ACTION_DEBUG_MONITOR);
        monitorReceiver = getMonitorReceiver();

        IntentFilter filterEvent = new IntentFilter();
        filterEvent.addAction(ACTION_DEBUG_ELD_EVENT);
        eventReceiver = getEventReceiver();

        //register for various process debug command
        IntentFilter processDebugFilter = new IntentFilter();
        processDebugFilter.addAction(ACTION_DEBUG_PROCESS);
        processControlReceiver = getProcessControlReceiver();

        // With the permission argument, Android delivers only broadcasts whose sender holds
        // PERMISSION_DEBUG. The null handler means each onReceive runs on the main thread.
        application.registerReceiver(monitorReceiver, filterMonitor, PERMISSION_DEBUG, null);
        application.registerReceiver(eventReceiver, filterEvent, PERMISSION_DEBUG, null);
        application.registerReceiver(processControlReceiver, processDebugFilter, PERMISSION_DEBUG, null);
    }

    private BroadcastReceiver getMonitorReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Values that match no case fall through both switches, and the broadcast is
                // dropped without a log entry.
                if (intent.hasExtra(EXTRA_MALFUNC)) {
                    String malFunc = intent.getStringExtra(EXTRA_MALFUNC);
                    switch (malFunc) {
                        case VALUE_MALFUNC_POS:
                            handlePosMonitor(intent);
                            break;
                        case VALUE_MALFUNC_LOW_STORAGE:
                            handleLowStorage(intent);
                            break;
                    }
                } else if (intent.hasExtra(EXTRA_DATA_DIAG)) {
                    String diag = intent.getStringExtra(EXTRA_DATA_DIAG);
                    switch (diag) {
                        case VALUE_DATA_DIAG_MISSING_DATA:
                            handleMissingData(intent);
                            break;
                    }
                }
            }
        };
    }

    private BroadcastReceiver getEventReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                log.debug("event received");
                //Intent extras describing the event
                String eventType = intent.getStringExtra(EXTRA_EVENT_TYPE);
                // The default of -1 makes a missing time extra fall into the "now" branch below;
                // for example, time 0 also yields new Date().
                long time = intent.getLongExtra(EXTRA_EVENT_TIME, -1);
                Date when = time > 0 ? new Date(time) : new Date();
                String statusId = intent.getStringExtra(EXTRA_EVENT_STATUS_ID);
                String statusRulesId = intent.getStringExtra(EXTRA_EVENT_STATUS_RULESET_ID);

                // This check runs before eventType is used, so a Genx broadcast needs no event
                // type at all.
                if(intent.hasExtra(EXTRA_EVENT_GENX)){
                    String genxInfo = intent.getStringExtra(EXTRA_EVENT_GENX);
                    log.debug("event received genx:"+ genxInfo);
                    eventBroadcast.postSerializableInterProcess("Genx", genxInfo);
                    return;
                }
                // The deletion runs on the io scheduler, and its result or error is only logged.
                if (eventType.equals(VALUE_EVENT_DELETE_ALL)) {
                    databaseFactory.usingSingleAppDatabase(db -> db.deleteAll(EldEvent.class))
                            .subscribeOn(schedulerProvider.io())
                            .subscribe(ok -> log.info("DebugModel delte All Eld Events"),
                                    error -> log.error("DebugModel delete all eld events error: ", error));
                    return;
                }
                // Without a status id there is nothing to record, so no event is built.
                if (statusId == null) {
                    return;
                }

                EldEventBuilder eldEventBuilder = new EldEventBuilder();
                // Every debug event is stored as an active record.
                eldEventBuilder.recordStatus = "active";
                if (intent.getStringExtra(EXTRA_EVENT_ORIGIN) != null) {
                    eldEventBuilder.setEventOrigin(intent.getStringExtra(EXTRA_EVENT_ORIGIN));
                }

                // The builder is filled in two stages. The driver's adt, person id and event type
                // come first. The day id, time and status follow once the driver's ELD timezone is
                // known, because setDayId needs that timezone to map `when` to a day. Success and
                // failure of the chain are only logged.
                driverModel.mayPrimaryDriver()
                        .subscribeOn(schedulerProvider.io())
                        .flatMapSingle(user -> {
                            eldEventBuilder.adt = user.getAdt();
                            eldEventBuilder.setPersonId(user.getUserId());
                            eldEventBuilder.setEventType(eventType);
                            return eldDataAccess.getEldTimezone(user);
                        })
                        .flatMap(eldTimezone -> {
                            eldEventBuilder.setDayId(when, eldTimezone);
                            eldEventBuilder.setWhenOccurred(when);
                            // The status combines the ruleset id and status id from the intent,
                            // and its remaining two fields are null.
                            eldEventBuilder.setStatus(new CurrentEldStatus(statusRulesId, statusId, null, null));
                            // build() runs only here, after every setter in both stages has been
                            // applied.
                            return databaseFactory.usingSingleAppDatabase(db -> db.upsert(eldEventBuilder.build()));
                        })
                        .subscribe(savedEvent -> log.info("DebugModel saved eld event: {}", savedEvent),
                                error -> log.error("DebugModel save eld event error: ", error));
            }
        };
    }

    private BroadcastReceiver getProcessControlReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields -1 and zero yields nothing either, so only a positive pid
                // reaches killProcess.
                int pid = intent.getIntExtra(EXTRA_PID, -1);
                if (pid > 0) {
                    log.debug("trying to kill process: {}", pid);
                    android.os.Process.killProcess(pid);
                }
            }
        };
    }

    private void handleMissingData(Intent intent) {

        log.debug("handle intent {}", intent);
        // blockingGet waits for the user lookup on the thread that delivers the broadcast, which
        // is the main thread given the null handler used at registration.
        Core360User user = driverModel.mayUserCurrentAccount(intent.getStringExtra(EXTRA_DATA_DIAG_TARGET)).blockingGet();
        missingDataMonitorModel.replaceEvents(user);
    }

    private void handlePosMonitor(Intent intent) {
        log.debug("handle intent {}", intent);
        // A missing generate extra passes false to the position monitor.
        posMalfuncMonitorModel.generateMalfunction(intent.getBooleanExtra(EXTRA_MALFUNC_GENERATE, false));
    }

    private void handleLowStorage(Intent intent) {
        log.debug("handle intent {}", intent);
        // Same contract as the position case, applied to the data-recording monitor.
        recordingMalfuncMonitorModel.generateMalfunction(intent.getBooleanExtra(EXTRA_MALFUNC_GENERATE, false));
    }

    @Override
    public void startDebugging() {
        log.debug("EldDebugModel start debugging");
        // Each call creates new receiver instances and overwrites the fields, so stopDebugging
        // unregisters only the set from the most recent call.
        registMonitorDebugReceiver();
    }

    @Override
    public void stopDebugging() {
        // These are the instances saved by the last startDebugging call. All three are removed, so
        // none of the debug actions is handled afterwards.
        application.unregisterReceiver(monitorReceiver);
        application.unregisterReceiver(eventReceiver);
        application.unregisterReceiver(processControlReceiver);
    }
}
