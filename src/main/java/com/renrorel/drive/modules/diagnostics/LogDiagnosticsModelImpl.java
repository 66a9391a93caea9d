/*
 * Gathers account details, the ELD timezone and the primary driver into one metadata map, then
 * uploads each regular file in the log directory modified in the last 24 hours under the key
 * "report". The three lookups are Maybes merged together, and their doOnSuccess callbacks fill the
 * shared map. Only after the merge completes does the upload step list the files and call
 * storeBlob with that map. The whole chain subscribes on the io scheduler. getContainerName
 * separately builds a minute-stamped name with a random suffix.
 */
package com.renrorel.drive.modules.diagnostics;

import com.renrorel.drive.android.modules.storage.RemoteStorage;
import com.renrorel.drive.android.modules.storage.data.BlobStorageResult;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.LoggingHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDiagnosticsModelImpl implements LogDiagnosticsModel {
    private static final String key = "report";
    /**
     * The quoted 't' is a literal letter t between month and day; times are formatted in the JVM
     * default time zone.
     */
    public static final DateFormat keyDateFormatter = new SimpleDateFormat("yyyy-MM't'dd-HH-mm");
    private final Random random;
    private static final Logger log = LoggerFactory.getLogger(LogDiagnosticsModelImpl.class);
    private final SchedulerProvider scheduler;
    private final AccountModel accountModel;
    private final DriverModel driverModel;
    private final AssignmentModel assignmentModel;
    private final EldContextDataAccess eldContextDataAccess;
    private final RemoteStorage remoteStorage;

    public LogDiagnosticsModelImpl(SchedulerProvider schedulerProvider,
                                   AccountModel accountModel, DriverModel driverModel,
                                   AssignmentModel assignmentModel, EldContextDataAccess eldContextDataAccess, RemoteStorage remoteStorage)
    {
        this.scheduler = schedulerProvider;
        this.accountModel = accountModel;
        this.driverModel = driverModel;
        this.assignmentModel = assignmentModel;
        this.eldContextDataAccess = eldContextDataAccess;
        this.remoteStorage = remoteStorage;
        this.random = new Random();
        // Seeded from wall-clock millis, so two instances created in the same millisecond produce
        // the same suffix sequence.
        this.random.setSeed(System.currentTimeMillis());
    }

    @Override
    public String getContainerName() {
        // nextInt(9999) gives 0 to 9998, appended without padding after the literal 'z', so a name
        // reads report-<stamp>z<n>.
        return key + "-" + (keyDateFormatter.format(new Date())) + 'z' + random.nextInt(9999);
    }

    @Override
    public Single<BlobStorageResult> storeAllLogToserver(String reason)
    {
        // Filled by the lookups below and read by storeBlob; a lookup that completes empty leaves
        // its keys absent.
        Map<String, String> meta = new HashMap<>();

        meta.put("versionName", "");
        meta.put("versionCode", "-1");
        // This put replaces the "-1" written just above, so versionCode is sent as this fixed
        // number.
        meta.put("versionCode", String.valueOf(1531727125380L));
        meta.put("gitBranch", "");

        meta.put("serial", "");
        meta.put("availableStorage","");
        meta.put("installTime", "");
        // 24*60*60*1000 = 86,400,000 ms, which fits in int before being widened when subtracted;
        // the cutoff is fixed when this method is called, not when the upload step runs.
        final long thresholdReportDate = System.currentTimeMillis() - (24 * 60 * 60 * 1000);

        // Completes empty with no current account, leaving the account keys unset; URI.create
        // throws IllegalArgumentException on a malformed auth URL, and that error fails the whole
        // upload.
        Maybe<?> acquireAccountData = accountModel.mayCurrentAccount().doOnSuccess(account -> {
            meta.put("accountId", account.getId());
            meta.put("divisionId", account.getDivisionId());
            meta.put("terminalId", account.getTerminalId());
            meta.put("deviceId", account.getDeviceId());
            meta.put("ibrightId", account.getIbrightId());
            meta.put("authUrl", URI.create(account.getAuthUrl()).getHost());
            meta.put("accountLocale", account.getLocale());
            meta.put("accountTimeZone", account.getAdtTimeZone().getID());
        });
        // firstElement takes only the current timezone, so an ongoing observation still lets this
        // Maybe complete; it is empty if the source completes without emitting.
        Maybe<?> acquireDriverZone = eldContextDataAccess.observeEldTimezone().firstElement().doOnSuccess(eldTimezone -> {
            String copy = meta.put("userTimeZone", eldTimezone.getID());
        });
        // toList waits for the driver stream to complete; the first driver is stored as primary,
        // and an empty list adds nothing.
        Maybe<?> acquirePrimaryDriver = driverModel.getDriversData().toList().doOnSuccess(driverDetails -> {
            if(driverDetails.size() > 0){
                meta.put("primaryDriverId", driverDetails.get(0).getUserId());
                meta.put("primaryDriver", driverDetails.get(0).getName());

            }
        }).toMaybe();

        // collect the metadata first, then upload the log files of the last day
        return Maybe.merge(
                acquireAccountData,
                acquireDriverZone,
                acquirePrimaryDriver
        )
             .last(false)
                .flatMap(aBoolean -> {
                    // The merge finishes once all three lookups do, and last(false) emits false
                    // when none emitted, so the upload still runs when every lookup is empty; the
                    // Boolean itself is ignored. A set lists each path at most once.
                    Set<String> logfiles = new HashSet<>();

                    for (File logfile : LoggingHelper.LOG_DIR.listFiles()) {
                        // Directories are skipped, so files in subfolders of the log directory are
                        // not uploaded.
                        if (!logfile.isDirectory()) {
                            // Keeps files modified at or after the cutoff, e.g. a file written 25
                            // hours ago is left out.
                            if (logfile.lastModified() >= thresholdReportDate) {
                                logfiles.add(logfile.getAbsolutePath());
                            }
                        }
                    }

                    // The map is read only here, after the merge, so it holds every key the
                    // lookups added.
                    return remoteStorage.storeBlob(key, reason, meta,
                            logfiles.toArray(new String[logfiles.size()]));
                })
                .subscribeOn(scheduler.io());

    }
}
