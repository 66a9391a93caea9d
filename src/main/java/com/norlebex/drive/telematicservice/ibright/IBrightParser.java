/*
 * Turns element bundles built by the XML handler into telematic readings and ELD events, and hands
 * each one to the TelematicService. processReceivedElement is the entry point: it strips an "ibd_"
 * prefix from the element name, then picks a helper that builds a TelematicData or a
 * TelematicEldEvent. Log records go through processEldChange, which fills the shared fields
 * (driver, time, engine hours, distance, position) and then picks the event type from the record
 * name. For some record names it also sends diagnostic and malfunction events, but only when a
 * state held in three Boolean fields changes between calls. setConnectName and parseReply must run
 * before a notify-queue element can match: setConnectName makes an instance name, parseReply
 * stores the queue id from a reply carrying that name, and a later notify-queue element with that
 * queue id yields an unidentified-empty event.
 */
package com.norlebex.drive.telematicservice.ibright;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.drew.lang.annotations.NotNull;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.helpers.DoubleHelper;
import com.norlebex.drive.lib.helpers.FloatHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.logging.DiagnosticLogging;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.telematicservice.TelematicEldEvent;
import com.norlebex.drive.telematicservice.TelematicService;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Parses ibright messages
 */

public class IBrightParser {
    private static final String TAG = IBrightParser.class.getName();

    private final Context context;
    private final Core360Account account;
    private final String vehicleId;
    /**
     * Set by parseReply from a notify-queue reply addressed to this instance. It stays null until
     * that reply arrives, so no notify-queue element matches before then.
     */
    private String notifyQueueId;
    /**
     * Set by setConnectName; parseReply accepts a notify-queue reply only when the reply id equals
     * this name.
     */
    private String connectInstanceName;
    private final TelematicService telematicService;
    /**
     * Null turns the check off, so any non-empty driver id marks an ELD event identified; once a
     * list is set, ids not in it are treated as unidentified.
     */
    private List<Core360User> signedDrivers = null;

    public IBrightParser(Context context, Core360Account account, String vehicleId, TelematicService telematicService) {
        this.context = context;
        this.account = account;
        this.vehicleId = vehicleId;
        this.telematicService = telematicService;
    }

    /**
     * Maps a comma-separated list of geofence ids to site ids by querying the account's site
     * content provider on the ibrightGeofenceId column. Null input or a null cursor gives null,
     * and an empty string gives an empty array. Rows come back sorted by site id, not in input
     * order, and ids with no matching site are simply absent.
     */
    public String[] parseSiteIds(ContextWrapper contextWrapper, Core360Account account, String ids) {
        if (ids == null) return null;
        if (ids.isEmpty()) return new String[]{};

        // Splitting on a comma plus any following whitespace turns "12, 7,9" into "12", "7" and
        // "9" for the IN clause.
        BuiltQuery query = Sql.in("ibrightGeofenceId", ids.split(",\\s*")).build();
        Uri uri = ContentUri.getSiteUri(account);
        Cursor cursor = contextWrapper.getContentResolver().query(uri, new String[]{"id"}, query.query(), query.queryArgs(), "id");
        if (cursor == null) {
            logW("Cursor is null for " + uri);
            return null;
        }
        try {
            // The array is sized from the row count, so each row fills the next slot in turn.
            String[] returnSiteIds = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                returnSiteIds[i] = cursor.getString(0);
            }
            return returnSiteIds;
        } finally {
            cursor.close();
        }
    }

    /**
     * Any value other than the exact string "true", including a missing key, is sent as false.
     */
    private void processBooleanChange(String name, String key, Bundle bundle) {
        String value = IbrightXmlHandler.getBundleValue(key, bundle);
        TelematicData telematicData = new TelematicData(account, vehicleId, name, "true".equals(value), new Date());
        telematicService.onTelematicDataReceived(telematicData);
    }

    /**
     * A missing key yields null from getBundleDouble, and a TelematicData is still sent with that
     * null value.
     */
    private void processDoubleChange(String name, String key, Bundle bundle) {
        Double value = IbrightXmlHandler.getBundleDouble(key, bundle);
        TelematicData telematicData = new TelematicData(account, vehicleId, name, value, new Date());
        telematicService.onTelematicDataReceived(telematicData);
    }

    /**
     * Last diagnostic and malfunction state sent, one field per kind; null means nothing has been
     * sent yet, so the first report of each kind is always forwarded.
     */
    private Boolean isEnginesynchDiagSet = null;
    private Boolean isEnginesynchcomplmalfnSet = null;
    private Boolean isPowercomplmalfnSet = null;

    /**
     * Location is sent as latitude, longitude and hdop times 5, joined by tabs; with hdop 2.0 the
     * last part is "10.0". If either coordinate is missing or hdop is NaN, a null location is sent
     * instead.
     */
    private void processPositionLog(Bundle bundle) {
        String lat = bundle.getString("@latitude");
        String lon = bundle.getString("@longitude");
        Float hdop = FloatHelper.parseFloat(bundle.getString("@gps.hdop"));
        String position;
        if (lat != null && lon != null && !Float.isNaN(hdop)) {
            position = StringHelper.join("\t", lat, lon, (hdop * 5) + "");
        } else position = null;
        TelematicData telematicData = new TelematicData(account, vehicleId, "Location", position, new Date());
        telematicService.onTelematicDataReceived(telematicData);
    }

    /**
     * Sends the site ids of the geofences the vehicle is inside as one comma-separated string; no
     * names, no matches or a failed query all give an empty string.
     */
    private void processGeofenceLog(Bundle bundle) {
        String geofenceIds = bundle.getString("@geofence.inside.names");
        String[] siteIds = parseSiteIds(new ContextWrapper(context), account, geofenceIds);
        String joinedSiteIds = siteIds != null && siteIds.length > 0 ? StringHelper.join(", ", siteIds) : "";
        TelematicData telematicData = new TelematicData(account, vehicleId, "SiteIds", joinedSiteIds, new Date());
        telematicService.onTelematicDataReceived(telematicData);
    }

    /**
     * The Dallas id is reported only when the signed-on flag is exactly "true"; otherwise null is
     * sent.
     */
    private void processDallasIdLog(Bundle bundle) {
        String dallasId = bundle.getString("@driver.id");
        String signedOn = bundle.getString("@driver.signedon");
        String dallasIdValue = "true".equals(signedOn) ? dallasId : null;
        TelematicData telematicData = new TelematicData(account, vehicleId, "DallasId", dallasIdValue, new Date());
        telematicService.onTelematicDataReceived(telematicData);
    }

    /**
     * Forwards the whole element, converted to JSON, as a TmuNotification reading.
     */
    private void processNotification(Bundle bundle) {
        TelematicData telematicData = new TelematicData(account, vehicleId, "TmuNotification", JsonHelper.fromBundle(bundle), new Date());
        telematicService.onTelematicDataReceived(telematicData);
    }

    // Parses a UTC time in the form yyyyMMddHHmmss; other lengths give 0.
    public long getTime(String eventTime) {
        // The length check runs before any parsing; a 14-character string with non-digits throws
        // NumberFormatException from parseInt.
        if (eventTime.length() != 14) return 0;
        // A UTC calendar makes the fields read as UTC, whatever the device time zone.
        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, Integer.parseInt(eventTime.substring(0, 4)));
        // Calendar months count from zero, so the two-digit month is reduced by one, e.g. "03"
        // becomes 2.
        calendar.set(Calendar.MONTH, Integer.parseInt(eventTime.substring(4, 6)) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(eventTime.substring(6, 8)));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(eventTime.substring(8, 10)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(eventTime.substring(10, 12)));
        calendar.set(Calendar.SECOND, Integer.parseInt(eventTime.substring(12, 14)));
        return calendar.getTime().getTime();
    }

    /**
     * Runs all three change checks for one record. Each check builds its own event from the base
     * event, so the ids and types it sets stay off the base event.
     */
    private void setMalfunctionAndDiag(TelematicEldEvent eldEvent, Bundle bundle) {
        setEnginesynchDiag(eldEvent, bundle);
        setEngineSynchComplMalfn(eldEvent, bundle);
        setPowerComplMalfn(eldEvent, bundle);
    }

    /*
        Sends an engine sync diagnostic set or clear event only when
        the reported state differs from the last one sent.
     */
    private void setEnginesynchDiag(TelematicEldEvent eldEvent, Bundle bundle) {
        String value = IbrightXmlHandler.getBundleValue("@eld.enginesynchlost", bundle);
        boolean isSet = "true".equals(value);
        // The null check must come first, because the comparison unboxes the stored Boolean.
        if (isEnginesynchDiagSet != null && isEnginesynchDiagSet == isSet) return;

        // Built from the base event and then given its own id and type, leaving the base event's
        // type as it was.
        TelematicEldEvent telematicEvent = new TelematicEldEvent(eldEvent);
        telematicEvent.diagnosticId = "diagnosticEngineSync";
        telematicEvent.eventType = isSet ? "dataDiagnosticSet" : "dataDiagnosticClear";
        telematicService.onTelematicEldDataReceived(telematicEvent);

        // Recorded only after sending, so the next record with the same state is suppressed.
        isEnginesynchDiagSet = isSet;
    }

    /**
     * Same change-only rule as setEnginesynchDiag, applied to the engine sync compliance
     * malfunction flag.
     */
    private void setEngineSynchComplMalfn(TelematicEldEvent eldEvent, Bundle bundle) {
        String value = IbrightXmlHandler.getBundleValue("@eld.enginesynchcomplmalfn", bundle);
        boolean isSet = "true".equals(value);
        if (isEnginesynchcomplmalfnSet != null && isEnginesynchcomplmalfnSet == isSet) return;

        TelematicEldEvent telematicEvent = new TelematicEldEvent(eldEvent);
        telematicEvent.malfunctionId = "malfunctionEngineSync";
        telematicEvent.eventType = isSet ? "malfunctionSet" : "malfunctionClear";
        telematicService.onTelematicEldDataReceived(telematicEvent);

        isEnginesynchcomplmalfnSet = isSet;
    }

    /**
     * Same change-only rule, applied to the power compliance malfunction flag.
     */
    private void setPowerComplMalfn(TelematicEldEvent eldEvent, Bundle bundle) {
        String value = IbrightXmlHandler.getBundleValue("@eld.powercomplmalfn", bundle);
        boolean isSet = "true".equals(value);
        if (isPowercomplmalfnSet != null && isPowercomplmalfnSet == isSet) return;

        TelematicEldEvent telematicEvent = new TelematicEldEvent(eldEvent);
        telematicEvent.malfunctionId = "malfunctionPower";
        telematicEvent.eventType = isSet ? "malfunctionSet" : "malfunctionClear";
        telematicService.onTelematicEldDataReceived(telematicEvent);

        isPowercomplmalfnSet = isSet;
    }

    /**
     * Handles a reply element. If its first child is a notify-queue and the reply id equals this
     * instance's name, that queue's id is kept for processReceivedElement; a reply with no child
     * element is ignored.
     */
    public void parseReply(Bundle bundle) {
        String id = IbrightXmlHandler.getBundleValue("@id", bundle);
        Pair<String, Bundle> innerBundle = IbrightXmlHandler.getFirstInnerBundle(bundle);
        if (innerBundle == null || innerBundle.first == null) return;

        switch (innerBundle.first) {
            case "notify-queue":
                // A reply meant for another instance leaves notifyQueueId as it was.
                if (id.equals(connectInstanceName)) {
                    notifyQueueId = innerBundle.second.getString("@id");
                }
                break;
        }
    }

    /**
     * Entry point for one top-level element bundle. The element name picks the handler, and any
     * name without a case is forwarded whole, as JSON, under that name.
     */
    public void processReceivedElement(Bundle bundle) {
        String name = bundle.getString("@@name");
        // Writing the short name back into the bundle means "ibd_position" is both logged and
        // handled as "position".
        if (name.startsWith("ibd_")) {
            name = name.substring(4);
            bundle.putString("@@name", name);
        }

        logD("processReceivedElement: " + IbrightXmlHandler.bundleToXMLString(bundle));

        switch (name) {
            case "position":
                processPositionLog(bundle);
                break;
            case "geofence":
                processGeofenceLog(bundle);
                break;
            case "ibutton":
                processDallasIdLog(bundle);
                break;
            case "motion":
                processBooleanChange("IsMoving", "@motion.moving", bundle);
                break;
            case "engine_running":
                processBooleanChange("IsEngineRunning", "@engine.running", bundle);
                break;
            case "vehicle_speed":
                processDoubleChange("VehicleSpeed", "@speed.kmph", bundle);
                break;
            case "enginehours":
                processDoubleChange("EngineHours", "@engine.hours", bundle);
                break;
            case "engine_speed":
                processDoubleChange("EngineSpeed", "@rpm", bundle);
                break;
            case "odometer":
                processDoubleChange("Odometer", "@odometer", bundle);
                break;
            case "fuel_level":
                processDoubleChange("FuelLevel", "@fuel.level", bundle);
                break;
            case "edr_distance":
                processDoubleChange("EDRValue", "@edr.distance", bundle);
                break;
            case "ignition_on":
                processBooleanChange("IsIgnitionOn", "@ignitionOn.active", bundle);
                break;
            case "eld_notification":
                processNotification(bundle);
                break;
            // Only a notify-queue whose id matches the queue id stored by parseReply yields an
            // unidentified-empty ELD event; any other is dropped.
            case "notify-queue":
                String id = IbrightXmlHandler.getBundleValue("@id", bundle);
                logD("notify-queue of id " + id + " - waiting for id: " + notifyQueueId);
                if (id != null && id.equals(notifyQueueId)) {
                    TelematicEldEvent telematicEvent = new TelematicEldEvent();
                    telematicEvent.adt = account.getADT();
                    telematicEvent.vehicleId = vehicleId;
                    telematicEvent.eventType = "EVENT_TYPE_UNIDENTIFIED_EMPTY";
                    telematicService.onTelematicEldDataReceived(telematicEvent);
                    break;
                } else return;
            // The initial-state element is itself the record, so it is passed with its own name.
            // processEldChange has no case that sets a type for this name, so the null check
            // decides whether it goes out.
            case "eld_initial_state":
                TelematicEldEvent initialStateEvent = processEldChange(name, bundle);
                if (initialStateEvent.eventType != null)
                    telematicService.onTelematicEldDataReceived(initialStateEvent);
                break;
            // A log element wraps one record, and the child's tag (e.g. "eld_motion") picks the
            // event type. Records that get no type, such as eld_enginehours, are not forwarded
            // here, though their side effects have already been sent.
            case "log":
                Pair<String, Bundle> log = IbrightXmlHandler.getFirstInnerBundle(bundle);
                TelematicEldEvent telematicEvent = processEldChange(log.first, log.second);
                if (telematicEvent.eventType != null)
                    telematicService.onTelematicEldDataReceived(telematicEvent);
                break;
            default:
                TelematicData telematicData = new TelematicData(account, vehicleId, name, JsonHelper.fromBundle(bundle), new Date());
                telematicService.onTelematicDataReceived(telematicData);
        }
    }

    /**
     * Builds an ELD event from one record: account, vehicle, driver, time, engine hours, distance
     * and position first, then the event type picked from the record name. Along the way it also
     * sends an EngineHours reading, passes on the VIN and, for some names, sends diagnostic or
     * malfunction change events. For unknown names it logs the name and returns without setting a
     * type.
     */
    public TelematicEldEvent processEldChange(String name, @NotNull Bundle bundle) {
        TelematicEldEvent eldEvent = new TelematicEldEvent();
        eldEvent.adt = account.getADT();
        eldEvent.vehicleId = vehicleId;

        String driverId = IbrightXmlHandler.getBundleValue("@driver.id", bundle);
        // An empty or missing driver id marks the event unidentified.
        eldEvent.isIdentified = !StringHelper.isNullOrEmpty(driverId);
        if (eldEvent.isIdentified && signedDrivers != null) {
            if (!isSignedDriver(driverId)) {
                logW("Received the eld event '{}' of driver '{}' who is not signed-in", eldEvent, driverId);
                eldEvent.isIdentified = false;
            }
        }

        // Falls back from @time to @pos.time; with neither, whenOccurred is 0, and a string that
        // is not 14 characters long also gives 0 through getTime.
        String timeString = IbrightXmlHandler.getBundleValue("@time", bundle);
        if (timeString == null) timeString = IbrightXmlHandler.getBundleValue("@pos.time", bundle);
        eldEvent.whenOccurred = timeString == null ? 0 : getTime(timeString);

        eldEvent.engineHours = IbrightXmlHandler.getBundleDouble("@eld.enginehours", bundle);
        // Engine hours found on the record are also sent as a plain EngineHours reading.
        if (eldEvent.engineHours != null)
            processDoubleChange("EngineHours", "@eld.enginehours", bundle);

        eldEvent.ecmDistance = IbrightXmlHandler.getBundleDouble("@eld.distance", bundle);

        // Called for every record; when @eld.vin is absent, setVIN receives null.
        telematicService.setVIN(vehicleId, bundle.getString("@eld.vin"));
        String latitudeString = bundle.getString("@pos.latitude");
        String longitudeString = bundle.getString("@pos.longitude");
        // Position is set only when both coordinates are non-empty; hdop may still be null.
        if (!StringHelper.isNullOrEmpty(latitudeString) && !StringHelper.isNullOrEmpty(longitudeString)) {
            eldEvent.position = new TelematicEldEvent.TelematicPosition();
            eldEvent.position.lat = DoubleHelper.parseDouble(latitudeString);
            eldEvent.position.lon = DoubleHelper.parseDouble(longitudeString);
            eldEvent.position.hdop = IbrightXmlHandler.getBundleDouble("@pos.hdop", bundle);
        }

        // Intermediate, engine-running, motion and engine-hours records first run the change-only
        // checks. The start and stop records set the id and type directly, without reading or
        // updating the tracked flags.
        switch (name) {
            case "eld_intermediate":
                setMalfunctionAndDiag(eldEvent, bundle);
                eldEvent.eventType = "intermediateLog";
                break;

            case "eld_enginerunning":
                setMalfunctionAndDiag(eldEvent, bundle);
                eldEvent.eventType = "true".equals(IbrightXmlHandler.getBundleValue("@eld.enginerunning", bundle)) ? "enginePowerUp" : "enginePowerDown";
                break;

            case "eld_motion":
                setMalfunctionAndDiag(eldEvent, bundle);
                eldEvent.eventType = "true".equals(IbrightXmlHandler.getBundleValue("@eld.motion", bundle)) ? "moving" : "stationary";
                break;

            // This case sets no event type, so the caller's null check decides whether the event
            // itself goes out.
            case "eld_enginehours":
                processDoubleChange("EngineHours", "@eld.enginehours", bundle);
                setMalfunctionAndDiag(eldEvent, bundle);
                break;

            case "eld_enginesynchloststart":
                eldEvent.eventType = "dataDiagnosticSet";
                eldEvent.diagnosticId = "diagnosticEngineSync";
                break;
            case "eld_enginesynchloststop":
                eldEvent.eventType = "dataDiagnosticClear";
                eldEvent.diagnosticId = "diagnosticEngineSync";
                break;
            case "eld_enginesynchcomplmalfnstart":
                eldEvent.eventType = "malfunctionSet";
                eldEvent.malfunctionId = "malfunctionEngineSync";
                break;
            case "eld_enginesynchcomplmalfnstop":
                eldEvent.eventType = "malfunctionClear";
                eldEvent.malfunctionId = "malfunctionEngineSync";
                break;
            case "eld_powercomplmalfnstart":
                eldEvent.eventType = "malfunctionSet";
                eldEvent.malfunctionId = "malfunctionPower";
                break;
            case "eld_powercomplmalfnstop":
                eldEvent.eventType = "malfunctionClear";
                eldEvent.malfunctionId = "malfunctionPower";
                break;
            case "eld_lostpower":
                eldEvent.eventType = "dataDiagnosticSet";
                eldEvent.diagnosticId = "diagnosticPower";
                break;

            default:
                logD("Invalid Telematic Event received '{}'", name);
        }

        return eldEvent;
    }

    /**
     * Each level helper forwards to DiagnosticLogging with this class's tag; logE passes a
     * throwable in place of format arguments.
     */
    private void logV(String msg, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.VERBOSE, TAG, msg, args);
    }

    private void logD(String msg, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.DEBUG, TAG, msg, args);
    }

    private void logE(String msg, Throwable throwable) {
        DiagnosticLogging.logDiagnostics(context, Log.ERROR, TAG, msg, throwable);
    }

    private void logI(String msg, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.INFO, TAG, msg, args);
    }

    private void logW(String msg, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.WARN, TAG, msg, args);
    }

    /**
     * Joins the current thread name with a random int, e.g. thread "main" and 42 give "main42"; a
     * negative int gives something like "main-17".
     */
    public void setConnectName() {
        this.connectInstanceName = Thread.currentThread().getName() + new Random().nextInt();
    }

    public String getConnectInstanceName() {
        return connectInstanceName;
    }

    /**
     * Linear search by user id; it is called only after signedDrivers has been checked for null.
     */
    private boolean isSignedDriver(String driverId) {
        for (Core360User driver : signedDrivers) {
            if (driverId.equals(driver.getUserId())) return true;
        }
        return false;
    }

    /**
     * Stores the list as given; passing null turns the signed-in check off.
     */
    public void setSignedDrivers(List<Core360User> signedDrivers) {
        this.signedDrivers = signedDrivers;
    }
}
