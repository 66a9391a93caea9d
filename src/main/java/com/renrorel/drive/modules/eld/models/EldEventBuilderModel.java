/*
 * Builds, validates and persists ELD events using RxJava chains. Most public save or create
 * methods start from initBuilder, which stamps the account adt, a sequence number, a random id and
 * the device id onto a fresh EldEventBuilder. The builder then passes through private feed steps
 * that fill in the day id, vehicle readings, trailers, position and address, shipments,
 * malfunctions, diagnostics, checksum, time-zone offset, co-drivers and status. Most chains then
 * call sanitizeBuilder to fill defaults, validate and apply privacy rules, and end in
 * saveEldEventDatabase and saveThenSyncEldEvent, which upsert the event and, for events marked for
 * upsert, uncertify the day and request a sync. driverLogContext is shared state read by many
 * steps: the adt, the account, the vehicle assignment and the logged-in user ids. Order matters:
 * whenOccurred must be settled before feedDayId and the location checks, and feedChecksum must
 * follow feedDayId because it needs the dayId.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.location.Location;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldAddress;
import com.renrorel.drive.modules.eld.data.EldAnnotation;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.data.EldPosition;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.PreviousEldStatus;
import com.renrorel.drive.modules.eld.data.Sequence;
import com.renrorel.drive.modules.eld.data.monitor.EldMalData;
import com.renrorel.drive.modules.eld.data.monitor.EldMalDataVehicle;
import com.renrorel.drive.modules.eld.data.monitor.EldPositionMalfunction;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModelImpl;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.PairFlatMap;
import com.norlebex.drive.lib.helpers.ChecksumHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.lambda.Action1;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The EldEventBuilderModel facilitates the creation of valid EldEvents with all the data they require.
 * Methods in the form saveEldEvent... persist the new event to the database, while the feed... methods
 * inject data into the event builder.
 * Internally, the access to the database happens thru an EldDataAccess module.
 */
public class EldEventBuilderModel {


    private static final Logger log = LoggerFactory.getLogger(EldEventBuilderModel.class);

    private final LocationModel                  locationModel;
    private final TelematicModel                 telematicModel;
    private final VehicleModel                   vehicleModel;
    private final UserModel                      userModel;
    private final DatabaseFactory                databaseFactory;
    private final EldDataAccess                  eldDataAccess;
    private final SyncModuleClient               syncModuleClient;
    private final Application                    context;
    private final EldContextDataAccess           eldContextDataAccess;
    private final EldMonitorModel                eldMonitorModel;
    private final EldPosMalfuncMonitorModel      locationMonitorModel;
    private final SchedulerProvider              schedulerProvider;
    private final ResourceResolverModel          resResolver;
    private final EldDataValidationHelper        eldDataValidationHelper;
    private final EldDataPrivacyHelper           eldDataPrivacyHelper;
    private final EldDataChangeModel             eldDataChangeModel;
    /**
     * Shared context read on almost every path: adt gates initBuilder, account supplies the device
     * id and the telematics and user lookups, assignment supplies the primary vehicle and
     * trailers, and userIds drives the all-driver methods and the co-driver list.
     */
    private       DriverLogContextModel          driverLogContext;
    /**
     * Five minutes, that is 300,000 ms. It is the maximum gap between a location or telematic
     * reading and the event time in isLocationTimeWithinMandateThreshold,
     * sanitizeTelematicLocation and provideTelematic. sanitizeTelematicLocation also uses it as
     * the age after which an event counts as old.
     */
    final         long                           LOCATION_TIME_RELEVANCE_THRESHOLD              = 5 * 60 * 1000;
    /**
     * Value written to metersSinceValid in sanitizeTelematicLocation for old events, unless a
     * matching position malfunction supplies a real odometer difference.
     */
    private final int                            LOCATION_METERS_SINCE_VALID_OVERRIDE           = 0;

    /**
     * Source label placed in every Sequence that initBuilder creates, paired with the sequence
     * number.
     */
    private static final String SEQUENCE_SOURCE             = "android";
    private final        int    METERS_PER_KILOMETER        = 1000;
    private final        DriverModel                  driverModel;

    public EldEventBuilderModel(LocationModel locationModel,
                                DriverLogContextModel driverLogContext,
                                TelematicModel telematicModel,
                                VehicleModel vehicleModel,
                                UserModel userModel,
                                KeyValueStoreModel keyValueStoreModel,
                                DatabaseFactory databaseFactory,
                                EldDataAccess eldDataAccess,
                                SyncModuleClient syncModuleClient,
                                Application context,
                                EldContextDataAccess eldContextDataAccess,
                                EldPosMalfuncMonitorModel locationMonitorModel,
                                EldMonitorModel eldMonitorModel,
                                SchedulerProvider schedulerProvider,
                                ResourceResolverModel resResolver,
                                DriverModel driverModel,
                                EldDataChangeModel eldDataChangeModel) {
        this.locationModel            = locationModel;
        this.driverLogContext         = driverLogContext;
        this.telematicModel           = telematicModel;
        this.vehicleModel             = vehicleModel;
        this.userModel                = userModel;
        this.databaseFactory          = databaseFactory;
        this.eldDataAccess            = eldDataAccess;
        this.syncModuleClient         = syncModuleClient;
        this.context                  = context;
        this.eldContextDataAccess     = eldContextDataAccess;
        this.locationMonitorModel     = locationMonitorModel;
        this.eldMonitorModel          = eldMonitorModel;
        this.schedulerProvider        = schedulerProvider;
        this.resResolver              = resResolver;
        // Both helpers are created here rather than injected, so validation and privacy sanitising
        // cannot be swapped through the constructor.
        this.eldDataValidationHelper  = new EldDataValidationHelper();
        this.eldDataPrivacyHelper     = new EldDataPrivacyHelper();
        this.driverModel              = driverModel;
        this.eldDataChangeModel       = eldDataChangeModel;
    }

    /**
     * Saves an EldEvent for the given driver, recording the status matching {@code statusId} as current status.
     *
     * @param user             The user of which we'll write out the data to the new event
     * @param eventType        The string value of the enum constant of EldEventType
     * @param statusId         The id of the status to record, or null to record no status
     * @param eventOrigin      The origin of the request for creating the new event, e.g. "driver" or "auto".
     * @param annotations      The annotations to add to that event.
     * @param whenOccurred     A custom timestamp for when the event took place.
     * @return                 The newly created event
     */
    public Single<EldEvent> saveEldEventForDriver(Core360User user,
                                                  String eventType,
                                                  String statusId,
                                                  String eventOrigin,
                                                  ArrayList<EldAnnotation> annotations,
                                                  Date whenOccurred) {
        // The order of the chain matters: whenOccurred is set first, so feedDayId and
        // feedLocation's freshness check use the custom time. feedChecksum follows feedDayId
        // because it needs the dayId. feedCurrentEldStatus runs last among the feeds, so the
        // previous status it records is read from the event store just before this event is saved.
        return initBuilder()
            .map((EldEventBuilder builder) -> {
                // With a null whenOccurred the builder keeps its own value, and sanitizeBuilder
                // later replaces a null with the current time.
                if (whenOccurred != null)
                    builder.setWhenOccurred(whenOccurred);
                // personId must be set before feedMalfunctions and feedDataDiagnostics, which read
                // per-person monitor state through getPersonId.
                return builder.setPersonId(user.getUserId());
            })
            .flatMap((EldEventBuilder builder) -> feedDayId(builder, user))
            .flatMap(this::feedPrimaryVehicle)
            .flatMap(this::feedTrailers)
            .flatMap(this::feedLocation)
            .flatMap(this::feedShipment)
            .flatMap(this::feedMalfunctions)
            .flatMap(this::feedDataDiagnostics)
            .flatMap((EldEventBuilder builder) -> feedChecksum(builder, user.getName()))
            .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, user.getUserId()))
            .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, user.getUserId(), (List<Core360User>) null))
            .flatMap((EldEventBuilder builder) -> feedCurrentEldStatus(builder, user, statusId))
            .flatMap((EldEventBuilder builder) -> {
                // Origin, type and annotations are assigned after every feed step, so feedChecksum
                // has already run by the time these fields are filled.
                builder.eventOrigin  = eventOrigin;
                builder.eventType    = eventType;
                builder.setAnnotations(annotations);
                // Runs before saveEldEventDatabase because that method rejects builders without
                // whenOccurred, or with a personId but no dayId, and sanitizeBuilder fills both.
                this.sanitizeBuilder(builder);
                return saveEldEventDatabase(builder);
            });
    }

    /**
     * Saves an EldEvent for the given driver without a checksum.
     *
     * @param user             The user of which we'll write out the data to the new event
     * @param eventType        The string value of the enum constant of EldEventType
     * @param eventOrigin      The origin of the request for creating the new event, e.g. "driver" or "auto".
     * @param annotations      The annotations to add to that event.
     * @param whenOccurred     A custom timestamp for when the event took place.
     * @return                 The newly created event
     */
    public Single<EldEvent> saveEldEventForDriver(Core360User user,
                                                  String eventType,
                                                  String eventOrigin,
                                                  ArrayList<EldAnnotation> annotations,
                                                  Date whenOccurred) {
        // Same pipeline as the statusId overload, minus feedChecksum and feedCurrentEldStatus, so
        // the saved event carries no checksum from this path and no status unless the builder has
        // one by default.
        return initBuilder()
            .map((EldEventBuilder builder) -> {
                if (whenOccurred != null)
                    builder.setWhenOccurred(whenOccurred);
                return builder.setPersonId(user.getUserId());
            })
            .flatMap((EldEventBuilder builder) -> feedDayId(builder, user))
            .flatMap(this::feedPrimaryVehicle)
            .flatMap(this::feedTrailers)
            .flatMap(this::feedLocation)
            .flatMap(this::feedShipment)
            .flatMap(this::feedMalfunctions)
            .flatMap(this::feedDataDiagnostics)
            .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, user.getUserId()))
            .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, user.getUserId(), (List<Core360User>) null))
            .flatMap((EldEventBuilder builder) -> {
                // A custom whenOccurred is already set before feedDayId and feedLocation run. A
                // null is replaced by the current time in sanitizeBuilder.
                builder.setWhenOccurred(whenOccurred);
                // As in the other overloads, these three fields are assigned only after all feed
                // steps.
                builder.eventOrigin  = eventOrigin;
                builder.eventType    = eventType;
                builder.setAnnotations(annotations);
                this.sanitizeBuilder(builder);
                return saveEldEventDatabase(builder);
            });
    }

    /**
     * If no driver is in charge, the Maybe is empty and toSingle makes the returned Single fail
     * with NoSuchElementException instead of emitting an event.
     */
    public Single<EldEvent> submitEldEventForDriverInCharge(String eventType, EldRuleSet.StatusDefinition status, String eventOrigin, String annotationText, Date whenOccurred, Location location) {
        // The location argument goes through to the overload that records it as the event position
        // only when it lies within five minutes of whenOccurred.
        return driverModel.mayDriverInCharge()
            .flatMap((Core360User user) -> submitEldEventForDriver(user, eventType, status, eventOrigin, annotationText, whenOccurred, location).toMaybe())
            .toSingle();
    }

    /**
     * Records the status with no annotations, the current time and no explicit location, so
     * feedLocation falls back to the last known location.
     */
    public Single<EldEvent> submitEldEventForDriverInCharge(String eventType, EldRuleSet.StatusDefinition status, String eventOrigin) {
        // Same empty-driver behaviour as the other overload: with no driver in charge the Single
        // fails with NoSuchElementException.
        return driverModel.mayDriverInCharge()
            .flatMap((Core360User user) -> saveEldEventForDriver(user, eventType, status, eventOrigin, null, new Date(), null).toMaybe())
            .toSingle();
    }

    /**
     * Resolves the user id within the current account. A missing user is logged to Crashlytics,
     * and flatMapSingle on the empty Maybe then makes the Single fail with NoSuchElementException.
     */
    public Single<EldEvent> submitEldEventForDriver(String userId, String eventType, EldRuleSet.StatusDefinition status, String eventOrigin, String annotationText, Date whenOccurred) {
        // doOnComplete fires only when the Maybe is empty, because a Maybe that emits a user
        // completes through success instead.
        return userModel.mayUserFromCurrentAccount(userId)
            .doOnComplete(() -> Crashlytics.logException(new Exception("No user found for " + userId)))
            .flatMapSingle((Core360User user) -> submitEldEventForDriver(user, eventType, status, eventOrigin, annotationText, whenOccurred, null));
    }

    /**
     * Wraps annotationText in a one-element annotation list before delegating, so even a null text
     * produces one annotation.
     */
    public Single<EldEvent> submitEldEventForDriver(Core360User user,
                                                    String eventType,
                                                    EldRuleSet.StatusDefinition status,
                                                    String eventOrigin,
                                                    String annotationText,
                                                    Date whenOccurred,
                                                    Location location) {
        // The annotation is stamped with the current time and authored by the same user the event
        // is for, independent of whenOccurred.
        EldAnnotation annotation = new EldAnnotation(annotationText, new Date(), user.getUserId());
        ArrayList<EldAnnotation> annotations = new ArrayList<>();
        annotations.add(annotation);
        // A null location means only feedLocation's last-known-location lookup can supply the
        // position.
        return saveEldEventForDriver(user, eventType, status, eventOrigin, annotations, whenOccurred, location);
    }

    /**
     * Saves an EldEvent for the given driver, recording {@code definition} as current status.
     * @param user The user of which we'll write out the data to the new event
     * @param eventType The string value of the enum constant of EldEventType
     * @param definition The status to record, or null to record no status
     * @param eventOrigin The origin of the request for creating the new event, e.g. "driver" or "auto".
     * @param annotations The annotations to add to that event.
     * @param whenOccurred A custom timestamp for when the event took place.
     * @param location A location to record as the position of the new event if it is recent enough
     * @return The newly created event
     */
    public Single<EldEvent> saveEldEventForDriver(Core360User user,
                                                  String eventType,
                                                  EldRuleSet.StatusDefinition definition,
                                                  String eventOrigin,
                                                  ArrayList<EldAnnotation> annotations,
                                                  Date whenOccurred,
                                                  Location location) {
        // This overload differs from the statusId one only in how the status is resolved and in
        // accepting a caller-provided location.
        return initBuilder()
                .map((EldEventBuilder builder) -> {
                    if (whenOccurred != null)
                        builder.setWhenOccurred(whenOccurred);
                    // A caller location is used only if its fix time is within five minutes of the
                    // event time. Example: a fix taken 4 minutes before whenOccurred is kept,
                    // while one taken 6 minutes before is dropped and feedLocation looks up the
                    // last known location instead.
                    if (location != null && this.isLocationTimeWithinMandateThreshold(location, builder.whenOccurred()))
                        builder.setPosition(new EldPosition(location, builder.whenOccurred()));
                    // Because position may already be set here, feedLocation will skip its own
                    // lookup and only attach an address through generateAddress.
                    return builder.setPersonId(user.getUserId());
                })
                .flatMap((EldEventBuilder builder) -> feedDayId(builder, user))
                .flatMap(this::feedPrimaryVehicle)
                .flatMap(this::feedTrailers)
                .flatMap(this::feedLocation)
                .flatMap(this::feedShipment)
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap((EldEventBuilder builder) -> feedChecksum(builder, user.getName()))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, user.getUserId()))
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, user.getUserId(), (List<Core360User>) null))
                .flatMap((EldEventBuilder builder) -> feedCurrentEldStatus(builder, user, definition))
                .flatMap((EldEventBuilder builder) -> {
                    builder.eventOrigin  = eventOrigin;
                    builder.eventType    = eventType;
                    builder.setAnnotations(annotations);
                    this.sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }

    /**
     * Delegates with a null co-driver list, so co-drivers are taken from driverLogContext.userIds.
     */
    public Single<EldEvent> saveEldEventForDriver(Core360User user, String eventType, String eventOrigin) {
        return saveEldEventForDriver(user, eventType, eventOrigin, null);
    }

    //
    // Saves a new EldEvent without status for the driver; a non-null coDrivers list overrides the co-drivers.
    //
    public Single<EldEvent> saveEldEventForDriver(Core360User user, String eventType, String eventOrigin, List<Core360User> coDrivers) {
        // Status-less variant. feedShipment runs before feedLocation here, which makes no
        // difference because neither step reads what the other writes.
        return initBuilder()
                .map(((EldEventBuilder builder) -> builder.setPersonId(user.getUserId())))
                .flatMap((EldEventBuilder builder)-> feedDayId(builder, user))
                .flatMap(this::feedPrimaryVehicle)
                .flatMap(this::feedTrailers)
                .flatMap(this::feedShipment)
                .flatMap(this::feedLocation)
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap((EldEventBuilder builder) -> feedChecksum(builder, user.getName()))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, user.getUserId()))
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, user.getUserId(), coDrivers))
                .flatMap((EldEventBuilder builder) -> {
                    // Any status is cleared explicitly so the saved event never carries one from
                    // this path.
                    builder.setStatus(null);
                    builder.eventOrigin = eventOrigin;
                    builder.eventType   = eventType;
                    this.sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }

    /**
     * Skips feedPrimaryVehicle, feedTrailers and feedShipment, so the event has no vehicle,
     * odometer, engine time, trailer or shipment data.
     */
    public Single<EldEvent> saveEldEventForDriverNoVehicles(Core360User user, String eventType, String eventOrigin) {
        // The checksum is still computed, after feedDayId, from whatever the reduced builder
        // holds.
        return initBuilder()
                .map(((EldEventBuilder builder) -> builder.setPersonId(user.getUserId())))
                .flatMap((EldEventBuilder builder)-> feedDayId(builder, user))
                .flatMap(this::feedLocation)
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap((EldEventBuilder builder) -> feedChecksum(builder, user.getName()))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, user.getUserId()))
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, user.getUserId(), (List<Core360User>) null))
                .flatMap((EldEventBuilder builder) -> {
                    // Cleared status for the same reason as the other status-less saves.
                    builder.setStatus(null);
                    builder.eventOrigin = eventOrigin;
                    builder.eventType   = eventType;
                    this.sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }


    //
    // Like saveEldEventForDriver, but lets the caller modify the builder before the event is saved
    //
    public Single<EldEvent> saveEldEventForDriverWithBuilderAction(Core360User user, String eventType, String eventOrigin, List<Core360User> coDrivers, Action1<EldEventBuilder> action) {
        // Same pipeline as the co-driver overload of saveEldEventForDriver, with a hook just
        // before sanitizing.
        return initBuilder()
                .map(((EldEventBuilder builder) -> builder.setPersonId(user.getUserId())))
                .flatMap((EldEventBuilder builder)-> feedDayId(builder, user))
                .flatMap(this::feedPrimaryVehicle)
                .flatMap(this::feedTrailers)
                .flatMap(this::feedShipment)
                .flatMap(this::feedLocation)
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap((EldEventBuilder builder) -> feedChecksum(builder, user.getName()))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, user.getUserId()))
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, user.getUserId(), coDrivers))
                .flatMap((EldEventBuilder builder) -> {
                    // Status is cleared before the action runs, so the action can still set a
                    // status deliberately.
                    builder.setStatus(null);
                    // The action runs after feedChecksum, so anything it sets is not part of the
                    // checksum input. It also runs before eventOrigin and eventType are assigned,
                    // so it cannot override those two fields.
                    if (action != null) action.act(builder);
                    builder.eventOrigin = eventOrigin;
                    builder.eventType   = eventType;
                    this.sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }

    /**
     * Records an emailLogs event of driver origin that carries the requested day range in two
     * dedicated builder fields.
     */
    public Single<EldEvent> saveEmailLogsEvent(Core360User user, String dayIdFrom, String dayIdTo){
        // A null co-driver list means co-drivers come from driverLogContext.userIds.
        return saveEldEventForDriverWithBuilderAction(user, "emailLogs", "driver", null, builder -> {
            builder.dayIdEmailLogsFrom = dayIdFrom;
            builder.dayIdEmailLogsTo   = dayIdTo;
        });
    }

    /**
     * Delegates with a null co-driver list, falling back to driverLogContext.userIds for
     * co-drivers.
     */
    public Single<EldEvent> saveEldEventForDriver(String userId, String eventType, String eventOrigin, String specificDayId) {
        return saveEldEventForDriver(userId, eventType, eventOrigin, specificDayId, (List<Core360User>)null);
    }

    /**
     * Takes a user id instead of a user. The user is resolved synchronously, only to get the name
     * for the checksum.
     */
    public Single<EldEvent> saveEldEventForDriver(String userId, String eventType, String eventOrigin, String specificDayId, List<Core360User> coDrivers) {
        // blockingGet runs on the calling thread before the chain is built. It returns null when
        // no user matches, which makes feedChecksum skip. If the lookup fails, the error is logged
        // and then rethrown by blockingGet.
        Core360User user = userModel.mayUserFromCurrentAccount(userId)
                .doOnError((Throwable t) -> log.error("get user error {}", t))
                .blockingGet();
        // Here feedDayId runs after the vehicle and location steps, but still before feedChecksum,
        // which needs the dayId.
        return initBuilder()
                .map(((EldEventBuilder builder) -> builder.setPersonId(userId)))
                .flatMap(this::feedPrimaryVehicle)
                .flatMap(this::feedTrailers)
                .flatMap(this::feedLocation)
                .flatMap(this::feedShipment)
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap((EldEventBuilder builder) -> feedDayId(builder, userId))
                .flatMap((EldEventBuilder builder) -> feedChecksum(builder, user == null ? null : user.getName()))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, userId))
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, userId, coDrivers))
                .flatMap((EldEventBuilder builder) -> {
                    // The override replaces the dayId after feedChecksum has run, so the checksum
                    // input holds the dayId derived from whenOccurred.
                    if (specificDayId != null) builder.setDayId(specificDayId);
                    builder.setStatus(null);
                    builder.eventOrigin = eventOrigin;
                    builder.eventType   = eventType;
                    sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }

    /**
     * Records a certification for specificDayId while the event itself is filed under the day of
     * its own whenOccurred.
     */
    public Single<EldEvent> saveCertifyEldEvent(String userId, String eventType, String eventOrigin, String specificDayId) {
        // Same synchronous user lookup as saveEldEventForDriver with a user id: a missing user
        // leaves the checksum unset.
        Core360User user = userModel.mayUserFromCurrentAccount(userId)
                .doOnError((Throwable t) -> log.error("get user error {}", t))
                .blockingGet();
        // Only location, day, checksum, time zone and co-drivers are fed: no vehicle, trailers,
        // shipments, malfunctions or diagnostics.
        return initBuilder()
                .map(((EldEventBuilder builder) -> builder.setPersonId(userId)))
                .flatMap(this::feedLocation)
                .flatMap((EldEventBuilder builder) -> feedDayId(builder, userId))
                .flatMap((EldEventBuilder builder) -> feedChecksum(builder, user == null ? null : user.getName()))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, userId))
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, userId , (List<Core360User>)null ))
                .flatMap((EldEventBuilder builder) -> {
                    // dayIdCertified is separate from dayId, so certifying an earlier day does not
                    // move the event out of today's log.
                    builder.dayIdCertified = specificDayId;
                    builder.setStatus(null);
                    builder.eventOrigin = eventOrigin;
                    builder.eventType   = eventType;
                    sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }

    /**
     * Use when recording an EldEvent representing a change in the driver's ruleSet and/or carrierSettings
     * or in other words a change to the driver's compliance rules.
     * @param user The driver whose lawful jurisdiction has changed
     * @param status The full currentEldStatus containing the new jurisdiction's ruleSet
     * @param eventType The string value of the enum constant of EldEventType
     * @param eventOrigin What is responsible for this change of jurisdiction, "driver" when null
     * @return The new ELD event
     */
    public Single<EldEvent> saveEldEventRuleSetChange(Core360User user, CurrentEldStatus status, String eventType, String eventOrigin) {
        // No feedDayId step runs here, so unless the new builder already has a dayId, feedChecksum
        // skips. sanitizeBuilder then derives the dayId from whenOccurred because personId is set.
        return initBuilder()
                .map(((EldEventBuilder builder) -> builder.setPersonId(user.getUserId())))
                .flatMap(this::feedPrimaryVehicle)
                .flatMap(this::feedTrailers)
                .flatMap(this::feedLocation)
                .flatMap(this::feedShipment)
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap((EldEventBuilder builder)-> feedChecksum(builder, user == null ? null : user.getName()))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, user.getUserId()))
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, user.getUserId(), (List<Core360User>) null))
                .flatMap((EldEventBuilder builder) -> {
                    // Clearing the dayId forces sanitizeBuilder to recompute it for the driver.
                    builder.setDayId(null);
                    builder.setStatus(null);
                    // Defaults the origin to "driver" when the caller passes none.
                    builder.eventOrigin = eventOrigin == null ? "driver" : eventOrigin;
                    builder.eventType   = eventType;
                    // The caller's CurrentEldStatus is stored as given; unlike the status
                    // overloads, no previous status is looked up from the event store.
                    builder.setStatus(status);
                    sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }

    /**
     * Records a malfunction or data diagnostic set or clear for one user, always with auto origin.
     */
    public Single<EldEvent> saveEldEventMonitorData(String userId, String eventType, String monitorId, EldMalData diagPayloadBase) {
        // Rejects null and any other type before any work is done. Because of && precedence, a
        // non-null type must differ from all four names to be rejected.
        if (eventType == null || !eventType.equals("malfunctionClear") &&
                !eventType.equals("malfunctionSet") &&
                !eventType.equals("dataDiagnosticSet") &&
                !eventType.equals("dataDiagnosticClear"))
        {
            // java.lang.Error escapes ordinary Exception handlers, so this is thrown synchronously
            // to the caller rather than delivered through the Single.
            throw new Error("saveEldEventMonitorData expects event type of malfunctionClear or malfunctionSet but received: " + eventType);
        }
        // The primary driver is fetched once, synchronously, and its name feeds the checksum for
        // whichever userId this event is for.
        Core360User user = driverModel.mayPrimaryDriver().blockingGet();

        // feedTimeZoneOffset runs before feedChecksum here, and no feedDayId step runs, so the
        // checksum depends on the builder already having a dayId.
        return initBuilder()
                .map(((EldEventBuilder builder) -> builder.setPersonId(userId)))
                .flatMap(this::feedPrimaryVehicle)
                .flatMap(this::feedLocation)
                .flatMap(this::feedShipment)
                .flatMap((EldEventBuilder builder) -> feedCoDrivers(builder, userId, (List<Core360User>) null))
                .flatMap((EldEventBuilder builder) -> feedTimeZoneOffset(builder, userId))
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap((EldEventBuilder builder)-> feedChecksum(builder, user.getName()))
                .flatMap((EldEventBuilder builder) -> {
                    // monitorId is matched by substring: an id containing "diagnostic" sets the
                    // data diagnostic id, otherwise one containing "malfunction" sets the
                    // malfunction id, and an id containing neither sets nothing.
                    if (monitorId.contains("diagnostic")) {builder.setDataDiagnosticId(monitorId);}
                    else if (monitorId.contains("malfunction")) {builder.setMalfunctionId(monitorId);}
                    builder.setStatus(null);
                    // Monitor events are always automatic, regardless of what triggered them.
                    builder.eventOrigin = "auto";
                    builder.eventType   = eventType;

                    // For vehicle-specific payloads only the vehicle id is replaced; odometer and
                    // engine values from feedPrimaryVehicle still describe the assignment's
                    // primary vehicle.
                    if (diagPayloadBase instanceof EldMalDataVehicle) {
                        EldMalDataVehicle vehicleMalData = (EldMalDataVehicle) diagPayloadBase;
                        builder.primaryVehicleId = vehicleMalData.getVehicleId();
                    }

                    sanitizeBuilder(builder);
                    return saveEldEventDatabase(builder);
                });
    }

    public Observable<EldEvent> saveEldEventMonitorDataAll(String eventType, String monitorId, EldMalData diagPayloadBase) {
        // Produces one monitor event per logged-in user id, subscribing on the io scheduler
        // because saveEldEventMonitorData blocks on the primary-driver lookup. flatMapSingle may
        // emit the results in any order, and a failure for any user fails the whole stream.
        return Observable.fromIterable(driverLogContext.userIds)
            .subscribeOn(schedulerProvider.io())
            .flatMapSingle(userId ->
                saveEldEventMonitorData(userId, eventType, monitorId, diagPayloadBase));
    }

    public Observable<EldEvent> saveEldEventExcludingDriver(String excludedUserId, String eventType, String eventOrigin) {
        // Saves the event for every logged-in user except excludedUserId, using the String-userId
        // overload with no specific day.
        return Observable.fromIterable(driverLogContext.userIds)
            .filter(userId -> !excludedUserId.equals(userId))
            .flatMapSingle(userId -> saveEldEventForDriver(userId, eventType, eventOrigin, (String) null));
    }

    public Observable<EldEvent> saveEldEventForAllDrivers(String eventType, String eventOrigin) {
        // One event per user id in driverLogContext.userIds, each with co-drivers derived from the
        // same list minus that user.
        return Observable.fromIterable(driverLogContext.userIds)
                .flatMapSingle(userId -> saveEldEventForDriver(userId,  eventType, eventOrigin, (String) null));
    }

    public Observable<EldEvent> saveEldEventForAllDrivers(String eventType, String eventOrigin, List<Core360User> coDrivers) {
        // Same as the two-argument form, but each event gets the supplied co-driver list, minus
        // the user it is saved for.
        return Observable.fromIterable(driverLogContext.userIds)
                .flatMapSingle(userId -> saveEldEventForDriver(userId,  eventType, eventOrigin, (String) null, coDrivers));
    }

    public Single<EldEvent> saveUnidentifiedTelematicEldEvent(TelematicEldEvent eldEvent) {
        // Builds the unidentified event and stores it locally only. LOCAL_DATA_ONLY makes
        // saveThenSyncEldEvent return before it uncertifies any day, requests a sync or registers
        // the change.
        return createUnidentifiedTelematicEldEvent(eldEvent)
            .flatMap(event -> {
                log.info("EldTelematicEvent save then syncUnidentifiedTelematicEldEvent");
                // Must be set before saving, because saveThenSyncEldEvent branches on the event's
                // data sync state.
                event.setDataSyncState(Core360Data.LOCAL_DATA_ONLY);
                return EldEventBuilderModel.this.saveThenSyncEldEvent(event);
            });
    }

    public Single<EldEvent> createUnidentifiedTelematicEldEvent(TelematicEldEvent eldEvent){
        // Throws synchronously instead of returning an error Single, so the caller sees the
        // exception at call time.
        if (eldEvent.isIdentified) throw new RuntimeException("saveUnidentifiedTelematicEldEvent for an identified event is not OK");
        return feedTelematicEvent(eldEvent, null)
                .flatMap(builder -> "genx".equals(eldEvent.telematicDeviceOrigin) ? sanitiseEngineRunningTimeProgression(builder) : Single.just(builder))
                .map((EldEventBuilder builder) -> {
                    // Origin is forced to "unidentified" whatever the telematic event carried.
                    // With no personId, feedTelematicEvent skipped dayId and time-zone lookup.
                    builder.setEventOrigin("unidentified");
                    // Position and address must be settled before sanitizeBuilder, which validates
                    // the builder and returns the built event without saving it.
                    this.sanitizeTelematicLocation(builder);
                    sanitizeBuilder(builder);
                    return builder.build();
                });
    }

    public Single<EldEvent> createStatusChangeFromEldEvent(EldEvent baseEvent, String userId, CurrentEldStatus eldStatus, String tag) {
        // The builder is a copy of baseEvent, so vehicle, position and other data carry over and
        // only the fields below change.
        return Single.just(new EldEventBuilder(baseEvent))
                .map(builder -> {
                    // Place the status change just after the base event
                    builder.setWhenOccurred(new Date(builder.whenOccurred().getTime() + 1));
                    builder.setEventType("statusChange");
                    builder.setEventOrigin("unidentified");
                    builder.setPersonId(userId);
                    builder.clearTags();
                    builder.addTag(tag);
                    builder.setStatus(eldStatus);
                    return builder;
                })
                .flatMap((EldEventBuilder builder) -> { sanitizeBuilder(builder); return saveEldEventDatabase(builder); });
    }

    /**
     * Unlike the other overload, whenOccurred is left as in baseEvent, and the status is assembled
     * from a ruleset status definition plus the supplied previous status.
     */
    public Single<EldEvent> createStatusChangeFromEldEvent(EldEvent baseEvent, String userId, EldRuleSet.StatusDefinition definition, PreviousEldStatus previous, String tag) {
        // The copied builder's tags are replaced by the single tag given, and the person becomes
        // userId.
        return Single.just(new EldEventBuilder(baseEvent))
            .map(builder -> {
                builder.setEventType("statusChange");
                builder.setEventOrigin("unidentified");
                builder.setPersonId(userId);
                builder.clearTags();
                builder.addTag(tag);
                // The ruleSet id comes from the previous status rather than from the driver's
                // active ruleset.
                CurrentEldStatus eldStatus = new CurrentEldStatus();
                eldStatus.setRuleSetId(previous.getRuleSetId());
                eldStatus.setId(definition.getId());
                eldStatus.setName(definition.getName());
                eldStatus.setFlags(definition.getActiveStatusFlags());
                eldStatus.setPreviousStatus(previous);
                builder.setStatus(eldStatus);
                return builder;
            })
            .flatMap((EldEventBuilder builder) -> { sanitizeBuilder(builder); return saveEldEventDatabase(builder); });
    }

    /**
     * concatMapEager runs up to 10 events at a time with a prefetch of 1, yet emits results in the
     * order of unidentifiedEvents. Assigning passes a userId and rejecting passes null.
     */
    public Observable<EldEvent> assignUnidentifiedEldEvent(List<EldEvent> unidentifiedEvents, String userId, boolean autoAssigned) {
        return Observable.fromIterable(unidentifiedEvents)
                .concatMapEager(event -> {
                    // Only events with no personId may be processed, and this error ends the whole
                    // Observable.
                    if (event.getPersonId() != null) throw new RuntimeException("Cannot identify an identified EldEvent");
                    // When assigning, the event's tags are replaced, not extended, by a single tag
                    // recording whether the assignment was automatic or manual.
                    if (userId != null) {
                        String assignTag = autoAssigned ? "autoAssignedEvent" : "manuallyAssignedEvent";
                        event.setTags(CollectionHelper.toHashSet(new String[]{assignTag}));
                    }
                    // Local-only events are changed in place and upserted, while events that were
                    // already synced are replaced by a new identified copy.
                    if (event.getDataSyncState() == EldEvent.LOCAL_DATA_ONLY) {
                        // A local-only event being rejected keeps no person but is now marked for
                        // upsert, so it gets synced.
                        if (userId == null) {
                            event.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
                            return EldEventBuilderModel.this.saveThenSyncEldEvent(event).toObservable();
                        } else {
                            // The dayId is derived from the driver's time zone at the event's own
                            // whenOccurred, not from the current day.
                            return eldDataAccess.getEldTimezone(userId)
                                .map(zone -> {
                                    // identifyEvent receives both the dayId and the user, so
                                    // saveThenSyncEldEvent's rule that a person requires a dayId
                                    // holds.
                                    String dayId = EldDateHelper.convertDateToDayId(event.getWhenOccurred(), zone);
                                    event.identifyEvent(dayId, userId);
                                    return event;
                                })
                                .flatMapMaybe(adjustedEvent -> userModel.mayUserFromCurrentAccount(adjustedEvent.getUserId())
                                        .map(user -> {
                                            // Copies the user's adt onto the event when the user
                                            // is found in the current account; otherwise
                                            // defaultIfEmpty keeps the event unchanged.
                                            adjustedEvent.setADT(user.getAdt());
                                            return adjustedEvent;
                                        })
                                        .defaultIfEmpty(adjustedEvent))
                                .flatMapObservable(adjustedEvent -> {
                                    // event and adjustedEvent are the same object here because the
                                    // earlier map returns event, so this marks the saved event for
                                    // upsert.
                                    event.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
                                    return saveThenSyncEldEvent(adjustedEvent).toObservable();
                                });
                        }
                    } else {
                        // A synced event cannot be rejected locally, so nothing is emitted for it.
                        if (userId == null) {
                            log.error("Trying to reject an synced unidentified EldEvent which is not possible");
                            return Observable.empty();
                        }
                        // Save an identified copy and mark the synced unidentified event as replaced
                        return Observable.merge(
                            Single.just(new EldEventBuilder(event))
                                .subscribeOn(schedulerProvider.io())
                                .flatMap(builder -> {
                                    // Only the person changes on the copy. sanitizeBuilder then
                                    // derives a dayId if the copy has none, and validates it.
                                    builder.setPersonId(userId);
                                    // Both halves of the merge are subscribed on the io scheduler,
                                    // so the copy and the replaced original are saved concurrently
                                    // and may emit in either order.
                                    this.sanitizeBuilder(builder);
                                    return saveEldEventDatabase(builder);
                                }).toObservable(),
                            Single.just(event).subscribeOn(schedulerProvider.io())
                                .flatMap(updatedEvent -> {
                                    // The original stays in the store, flagged as replaced and
                                    // stamped with the current time.
                                    updatedEvent.setRecordStatus("replaced");
                                    updatedEvent.setWhenReplaced(new Date());
                                    return EldEventBuilderModel.this.saveThenSyncEldEvent(updatedEvent);
                                }).toObservable());
                    }
                }, 10, 1);
    }

    /**
     * The telematic event's own vehicle id, odometer and engine hours replace the assignment-based
     * values, and its position replaces feedLocation. A null personId skips the dayId and
     * time-zone steps.
     */
    private Single<EldEventBuilder> feedTelematicEvent(TelematicEldEvent eldTelematicEvent, final String personId) {
        return initBuilder()
                .flatMap(builder ->
                        feedPrimaryVehicle(builder, eldTelematicEvent.vehicleId, eldTelematicEvent.ecmDistance, eldTelematicEvent.engineHours)
                            .map(b -> {
                                // Location injection here will include only the injected EldTelematicEvent; it will NOT auto-gather location
                                b.setPosition(new EldPosition(eldTelematicEvent));
                                return b;
                            }))
                .map((EldEventBuilder builder) -> {
                    // Origin falls back to "auto" when the telematic event has none.
                    builder.eventType = eldTelematicEvent.eventType;
                    builder.eventOrigin = eldTelematicEvent.eventOrigin != null ? eldTelematicEvent.eventOrigin : "auto";
                    builder.setStatus(null);
                    // Because this throws inside map, it becomes the Single's error and nothing is
                    // saved.
                    if (eldTelematicEvent.whenOccurred <= 0) throw new IllegalArgumentException("TelematicEldEvent " + eldTelematicEvent + "received without whenOccurred at engineHours=" + eldTelematicEvent.engineHours);
                    builder.setWhenOccurred(new Date(eldTelematicEvent.whenOccurred));
                    // personId is set after the vehicle step, so the following two flatMaps are
                    // the only places that read it in this method.
                    builder.setPersonId(personId);
                    builder.setMalfunctionId(eldTelematicEvent.malfunctionId);
                    builder.setDataDiagnosticId(eldTelematicEvent.diagnosticId);
                    return builder;
                })
                .flatMap(builder -> builder.getPersonId() != null ? feedDayId(builder, builder.getPersonId()) : Single.just(builder))
                .flatMap(builder -> builder.getPersonId() != null ? feedTimeZoneOffset(builder, builder.getPersonId()) : Single.just(builder));
    }

    /**
     * Fails with IllegalArgumentException when an event with the same time, type, odometer and
     * engine seconds already exists; otherwise emits the builder unchanged.
     */
    public Single<EldEventBuilder> errorIfDuplicate(EldEventBuilder builder) {
        // An empty search result reaches toSingle(builder), which lets the chain continue.
        return eldDataAccess.searchEventByData(
            builder.whenOccurred(), builder.eventType,
            builder.vehicleTotalDistanceMeters, builder.vehicleTotalEngineTimeSeconds)
            .flatMap(e -> Maybe.error(new IllegalArgumentException("errorIfDuplicate for " + builder))).map(eldEvent -> builder)
            .toSingle(builder);
    }

    /**
     * Checks that the builder's engine running time does not go backward compared to the latest auto event
     * of the same vehicle that occurred before it.
     * @param builder A just-built EldEventBuilder we're about to finalize into an EldEvent
     * @return The original builder, with its engine running time cleared if it went backward
     */
    public Single<EldEventBuilder> sanitiseEngineRunningTimeProgression(EldEventBuilder builder) {
        // The check runs only when engine time, event time and primary vehicle are all present;
        // otherwise the builder passes through unchanged.
        if (builder.getVehicleTotalEngineTimeSeconds() != null && builder.whenOccurred() != null && builder.getPrimaryVehicleId() != null) {
           return eldDataAccess.mayAutoEventWithEngineRunningTimeBefore(builder.getPrimaryVehicleId(), builder.whenOccurred())
               .map(latestAutoEvent -> {
                   // Example: the builder reads 5,000 s while the latest earlier auto event for
                   // the vehicle reads 5,400 s, so the builder's engine time is set to null
                   // instead of saving a backward value.
                   if (builder.getVehicleTotalEngineTimeSeconds() < latestAutoEvent.getVehicleTotalEngineTimeSeconds()) {
                       log.warn("sanitiseEngineRunningTimeProgression encountered backward reading for builder at {}", builder.whenOccurred().getTime());
                       builder.setVehicleTotalEngineTimeSeconds(null);
                   }
                   return builder;
               })
               .toSingle(builder);
        } else {
            return Single.just(builder);
        }
    }

    /**
     * Identified telematic path: requires a driver in charge, enriches the builder, fixes
     * position, sanitizes, rejects duplicates and saves.
     */
    public Single<EldEvent> saveTelematicEldEvent(final TelematicEldEvent eldTelematicEvent){
        // Events older than two minutes (120,000 ms) are still saved. Only a warning is logged,
        // because the feed steps read present-day state.
        if (System.currentTimeMillis() - eldTelematicEvent.whenOccurred > 2 * 60 * 1000){
            log.warn("Receive an old identified Telematic eld event. Contextual data won't be accurate for '{}'", eldTelematicEvent);
        }
        // With no driver in charge the Maybe is empty and toSingle fails the whole Single with
        // NoSuchElementException, after the debug log.
        return driverModel.mayDriverInCharge()
                .doOnSuccess((Core360User user) -> log.debug("feedTelematicEldEvent for driver in charge: {}", user))
                .doOnComplete(() -> log.debug("saveTelematicEldEvent without a driver in charge"))
                .flatMap(user -> feedTelematicEvent(eldTelematicEvent, user.getUserId()).toMaybe())
                .toSingle()
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .flatMap(this::feedShipment)
                .flatMap(this::feedTrailers)
                .flatMap(builder -> "genx".equals(eldTelematicEvent.telematicDeviceOrigin) ? sanitiseEngineRunningTimeProgression(builder) : Single.just(builder))
                .doOnSuccess((EldEventBuilder builder) -> {
                    // Position is completed before sanitizeBuilder, so validation sees the final
                    // position and address.
                    this.sanitizeTelematicLocation(builder);
                    this.sanitizeBuilder(builder);
                })
                .flatMap(this::errorIfDuplicate)
                .flatMap((EldEventBuilder builder) -> saveEldEventDatabase(builder));
    }

    /**
     * Builds a dataTransferTest event without saving it, with no person, so no dayId, checksum,
     * data diagnostics or privacy rules apply.
     */
    public Single<EldEvent> createTestEldEvent() {
        // Sequence number 0 is fixed, so eldDataAccess.nextSequenceNumber is not called for test
        // events.
        return initBuilder(0)
                .map(((EldEventBuilder builder) -> builder.setPersonId(null)))
                .flatMap(this::feedPrimaryVehicle)
                .flatMap(this::feedLocation)
                .flatMap(this::feedShipment)
                .flatMap(this::feedMalfunctions)
                .flatMap(this::feedDataDiagnostics)
                .map((EldEventBuilder builder) -> {
                    builder.setStatus(null);
                    builder.eventOrigin = "auto";
                    builder.eventType   = "dataTransferTest";
                    sanitizeBuilder(builder);
                    return builder.build();
                });
    }

    /**
     * Injects location data using whatever is the most recent location available.
     * @param builder The builder transmitting data to the EldEvent we are about to persist
     * @return The builder with modifications
     */
    private Single<EldEventBuilder> feedLocation(EldEventBuilder builder) {
        // Only fills a position when none is set. A position already present only gets an address
        // through generateAddress.
        if (builder.position == null) {
            // Without a running position malfunction monitor, the valid position is treated as not
            // lost.
            EldPosMalfuncMonitorModel positionMalfunctionModel = eldMonitorModel.getSubMalFuncModel(EldPosMalfuncMonitorModelImpl.class);
            boolean isValidPositionLost = false;
            if (positionMalfunctionModel == null){
              log.warn("Position malfunction monitor is not running.");
            } else {
              isValidPositionLost = positionMalfunctionModel.isValidPositionLost();
              if (isValidPositionLost) log.info("feedLocation isValidPositionLost: Valid Position Lost Active");
            }
            // A final copy is needed because the lambda below captures it.
            final boolean finalIsValidPositionLost = isValidPositionLost;
            // An empty last-known location, or one more than five minutes from whenOccurred,
            // leaves the builder unchanged through toSingle(builder).
            return (locationModel.getLastKnownLocationMaybe())
                    .filter(location -> this.isLocationTimeWithinMandateThreshold(location, builder.whenOccurred()))
                    .map(location -> {
                        String address = locationModel.getGnisAddressText(location)
                                .doOnError(e -> log.error("feed location getGnisAddress error: ", e))
                                .blockingGet();
                        // The address is fetched synchronously and attached even when the valid
                        // position is lost and the position below ends up null.
                        builder.setAddress(new EldAddress(address, false));
                        return new EldPosition(location, builder.whenOccurred());
                    })
                    .map(pos -> builder.setPosition(
                        finalIsValidPositionLost ? null : pos
                    ))
                    .toSingle(builder);
        }// Else if we don't have an address attached, then try to get one from the location model
        else if (builder.getAddress() == null) {
            // Covers a position supplied earlier, for example by the location overload of
            // saveEldEventForDriver, that has no address yet.
            return generateAddress(builder);
        }
        return Single.just(builder);
    }

    /**
     * Records the {@param status} as the current eldStatus in the {@param builder} while also recording the
     * previous status in the same builder. The previous status will draw its fields based on the most recent
     * statusChange event data currently visible in the database.
     * @param builder The base EldEventBuilder derived form its predecessor event
     * @param user The driver performing the EldEvent recording
     * @param status The status to be recorded as newEvent.status.currentEldStatus
     * @return The EldEventBuilder with updated data
     */
    private Single<EldEventBuilder> feedCurrentEldStatus(EldEventBuilder builder, Core360User user, EldRuleSet.StatusDefinition status) {
        // A null status skips both status and previous status.
        if (status == null) { return Single.just(builder); }

        CurrentEldStatus eldStatus = new CurrentEldStatus();
        // The ruleSet id comes from the driver's active or default ruleset. If none exists, the
        // builder passes on without a status and feedPreviousEldStatus still runs.
        return eldDataAccess.mayActiveOrDefaultRuleSet(user)
            .map(ruleSet -> {
                eldStatus.setRuleSetId(ruleSet.getId());
                eldStatus.setId(status.getId());
                eldStatus.setName(status.getName());
                eldStatus.setFlags(status.getActiveStatusFlags());
                builder.setStatus(eldStatus);
                return builder;
            })
            .toSingle(builder)
            .flatMap(updatedBuilder -> feedPreviousEldStatus(updatedBuilder, user));
    }

    /**
     * Inject a pair of currentEldStatus and previousEldStatus derived based on the matching the {@param statusId}
     * a status in the active ruleSet and observing what is the most up-to-date activeStatus according to
     * the internal event store.
     * @param builder The builder with data currently loaded
     * @param user The driver for which the new EldEvent is recorded
     * @param statusId The status id that should be converted into eldStatus into the new EldEvent
     * @return The builder with updated data
     */
    private Single<EldEventBuilder> feedCurrentEldStatus(EldEventBuilder builder, Core360User user, String statusId) {
        // A null statusId records no status.
        if (statusId == null) { return Single.just(builder); }
        CurrentEldStatus eldStatus = new CurrentEldStatus();
        // The status must be found among the statuses of the driver's active or default ruleset.
        // If it is missing, or there is no ruleset, firstOrError fails with NoSuchElementException
        // and the save fails.
        return eldDataAccess.mayActiveOrDefaultRuleSet(user)
            .map(ruleSet -> {
                eldStatus.setRuleSetId(ruleSet.getId());
                return ruleSet;
            })
            .flatMapObservable(ruleSet -> Observable.fromIterable(ruleSet.getStatuses()))
                .filter(status -> statusId.equals(status.getId()))
                    .firstOrError()
                    .map(status -> {
                        eldStatus.setId(status.getId());
                        eldStatus.setName(status.getName());
                        eldStatus.setFlags(status.getActiveStatusFlags());
                        builder.setStatus(eldStatus);
                        return builder;
                    })
                .flatMap(updatedBuilder -> feedPreviousEldStatus(updatedBuilder, user));
    }

    /**
     * Secondary method which extracts previousStatus data form the persistent EldEvent store to be
     * included directly in the eldStatus field to include in the main builder. The previous status is used
     * to indicate what was the current status of the driver prior to the one included in the main builder.
     * Falls back to the ruleSet's default status when no previous status change is found.
     * @param builder The main builder derived from the previous main builder with most of its data already included
     * @param user The driver for which accompanies the new EldEvent
     * @return The builder with updated data
     */
    private Single<EldEventBuilder> feedPreviousEldStatus(EldEventBuilder builder, Core360User user) {
        // Uses the latest status change stored for the user. Fake entries are skipped, and when
        // nothing real remains the ruleset's default status is recorded as the previous status.
        return eldDataAccess.mayLatestStatusChangeEvent(user)
            .filter(restored -> !restored.isFake())
                .map(last -> {
                    builder.status.setPreviousStatus(new PreviousEldStatus(last.getStatus(),
                            last.getWhenOccurred(), last.getId()));
                    return builder;
                })
                .switchIfEmpty(feedDefaultEldStatus(builder, user).toMaybe()).toSingle(builder);
    }

    /**
     * Union of account-wide malfunctions and those for the builder's person, collected in a new
     * HashSet, so duplicates collapse.
     */
    private Single<EldEventBuilder> feedMalfunctions(EldEventBuilder builder){
        // Replacing the set instead of adding to an existing one keeps a reused builder from
        // accumulating stale malfunctions.
        builder.setCurrentMalfunctions(new HashSet<>());
        builder.currentMalfunctions.addAll(this.eldMonitorModel.getExistingMalfunctions());
        builder.currentMalfunctions.addAll(this.eldMonitorModel.getExistingMalfunctions(builder.getPersonId()));
        return Single.just(builder);
    }

    /**
     * Uses the current shipments, falling back to the default shipments when the list is empty,
     * and to an empty list when there are no defaults either.
     */
    private Single<EldEventBuilder> feedShipment(EldEventBuilder builder) {
        return eldContextDataAccess.getEldShipments()
            .flatMap(shipments -> shipments.size() == 0
                ? eldContextDataAccess.getDefaultEldShipments().toSingle(new ArrayList<>())
                : Single.just(shipments))
            .map(shipments -> {
                // Wrapped in a HashSet, so duplicate shipments collapse and order is not kept.
                builder.setShipments(new HashSet<>(shipments));
                return builder;
            });
    }

    /**
     * Resolves the person id to a user in the current account. A missing user is logged and then
     * fails the Single through toSingle.
     */
    private Single<EldEventBuilder> feedDayId(EldEventBuilder builder, String personId) {
        return userModel.mayUserFromCurrentAccount(personId)
            .doOnComplete(() -> log.error("feedDayId found no user for {}", personId))
            .toSingle()
            .flatMap(user -> feedDayId(builder, user));
    }

    /**
     * The dayId depends on builder.whenOccurred, so this step must run after any custom event time
     * has been set.
     */
    private Single<EldEventBuilder> feedDayId(EldEventBuilder builder, Core360User user) {
        return eldDataAccess.getEldTimezone(user)
            .map(utcOffsetHours -> {
                // The day is computed in the driver's ELD time zone, so the same instant can fall
                // on different days for drivers in different zones.
                builder.setDayId(builder.whenOccurred(), utcOffsetHours);
                return builder;
            });
    }

    /**
     * Diagnostics are only attached when a person is set, yet both lookups run in every case.
     */
    private Single<EldEventBuilder> feedDataDiagnostics(EldEventBuilder builder){
        List<String> eldDataDiagnostics = eldMonitorModel.getExistingDataDiags();
        // Adds the per-person diagnostics directly to the list returned by getExistingDataDiags
        // before it is copied into a HashSet.
        eldDataDiagnostics.addAll(eldMonitorModel.getExistingDataDiags(builder.getPersonId()));
        // The HashSet collapses diagnostics reported both account-wide and per person.
        if (builder.personId != null) {builder.setCurrentDataDiagnostics(new HashSet<>(eldDataDiagnostics));}
        return Single.just(builder);
    }

    /**
     * Computes the checksum only when both a dayId and a driver name exist, from the builder as it
     * stands at this point plus the EldEventDay record.
     */
    private Single<EldEventBuilder> feedChecksum(EldEventBuilder builder, String driverName) {
        if (builder.getDayId() != null && driverName != null) {
            // A missing day record is logged, and an empty EldEventDay is used so the checksum can
            // still be computed.
            return eldDataAccess.mayEldEventDay(builder.getPersonId(), builder.getDayId())
                .doOnComplete(() -> log.warn("No EldEvent Day found when feedChecksum was called for dayId: {}", builder.getDayId()))
                .subscribeOn(schedulerProvider.io())
                .toSingle(new EldEventDay())
                    .map(day -> {
                        // Any field assigned after this step is not part of
                        // getDataInputForChecksum's input for this event.
                        builder.checksum = ChecksumHelper.computeChecksum(
                            builder.getDataInputForChecksum(driverName, day)
                        );
                        return builder;
                    });
        }
        return Single.just(builder);
    }

    /**
     * Fallback for feedPreviousEldStatus: marks the ruleset's default status as the previous
     * status, timed at this event's own whenOccurred.
     */
    private Single<EldEventBuilder> feedDefaultEldStatus(EldEventBuilder builder, Core360User user) {
        PreviousEldStatus status = new PreviousEldStatus();
        status.setWhenOccurred(builder.whenOccurred());
        // With no ruleset the Maybe is empty, the warning below is logged, and the builder is
        // returned without a previous status.
        return eldDataAccess.mayActiveOrDefaultRuleSet(user)
            .map(ruleSet -> {
                status.setRuleSetId(ruleSet.getId());
                status.setId(ruleSet.getDefaultStatusId());
                log.info("feedPreviousStatus No last status found, Reverting to default status: {}", ruleSet.getDefaultStatusId());
                return ruleSet;
            })
            .flatMap(ruleSet -> Observable.fromIterable(ruleSet.getStatuses())
                .filter(status_ -> StringHelper.equals(status_.getId(), ruleSet.getDefaultStatusId()))
                .firstElement()
                .switchIfEmpty(Maybe.error(new NoSuchElementException("feedDefaultStatus no default definition found"))))
            .map(statusDefinition -> {
                // Flags and name come from the status definition whose id equals the default
                // status id. A ruleset without such a definition fails with
                // NoSuchElementException.
                status.setFlags(statusDefinition.getActiveStatusFlags());
                status.setName(statusDefinition.getName());
                return status;
            })
            .map(previousStatus -> {
                // Writes into builder.status, so it relies on feedCurrentEldStatus having set a
                // status first.
                builder.status.setPreviousStatus(previousStatus);
                return builder;
            })
            .doOnComplete(() -> log.warn("feedDefaultEldStatus could find any previous status"))
            .toSingle(builder);
    }

    //Populate the engine time and distance accumulated since the latest enginePowerUp of the primary vehicle
    private Single<EldEventBuilder> feedAccumulatedSincePowerUp(EldEventBuilder builder) {
        // Both lookups block the current thread. blockingGet returns null when the vehicle has no
        // event of that type.
        EldEvent lastPowerUp   = eldDataAccess.mayVehicleLatestEventWithType(builder.getPrimaryVehicleId(), "enginePowerUp").blockingGet();
        EldEvent lastPowerDown = eldDataAccess.mayVehicleLatestEventWithType(builder.getPrimaryVehicleId(), "enginePowerDown").blockingGet();

        // Without any power-up event there is no base to subtract from, so nothing is accumulated.
        if (lastPowerUp == null) {
            log.warn("feedAccumulatedSincePowerUp: no last enginePowerUp found {}", builder);
            return Single.just(builder);
        } else if (lastPowerDown != null && lastPowerDown.getWhenOccurred().after(lastPowerUp.getWhenOccurred())) {  //Only gather engine accumulation if the engine is currently running, meaning if there is not a more recent enginePowerDown
            log.debug("feedAccumulatedSincePowerUp: vehicle is already powered down");
            return Single.just(builder);
        } else if (builder.getVehicleTotalEngineTimeSeconds() != null && lastPowerUp.getVehicleTotalEngineTimeSeconds() != null) {
            // Example: the builder reads 36,000 s of engine time and the last power-up recorded
            // 32,400 s, so the elapsed engine time is 3,600 s.
            builder.vehicleElapsedEngineTimeSeconds = builder.getVehicleTotalEngineTimeSeconds() - lastPowerUp.getVehicleTotalEngineTimeSeconds();
        } else {
            log.warn("feedAccumulatedSincePowerUp: no engineHour {}", builder);
        }

        if (builder.getVehicleTotalDistanceMeters() != null && lastPowerUp.getVehicleTotalDistanceMeters() != null) {
            // Example: 150,000 m now minus 140,000 m at power-up gives 10,000 m accumulated.
            // Distance is handled even when engine time is missing.
            builder.vehicleAccumulatedDistanceMeters = builder.getVehicleTotalDistanceMeters() - lastPowerUp.getVehicleTotalDistanceMeters();
        } else {
            log.warn("feedAccumulatedSincePowerUp: no distanceMeters {}", builder);
        }

        return Single.just(builder);
    }

    /**
     * A non-null list replaces the lookup entirely, even when it is empty. A null list means the
     * co-drivers are all logged-in users other than the driver.
     */
    private Single<EldEventBuilder> feedCoDrivers(EldEventBuilder builder, String driverUserId, List<Core360User> coDrivers) {
        // An empty list reaches overrideCoDrivers, adds nobody, and is returned as the builder
        // through last(builder).
        if (coDrivers != null) {
            return overrideCoDrivers(builder, driverUserId, coDrivers);
        } else {
            // Each co-driver is looked up by account and id. last(builder) emits the builder even
            // when no co-driver exists, for example for a single logged-in driver.
            return Observable.fromIterable(driverLogContext.userIds)
                    .filter(userId -> !driverUserId.equals(userId))
                        .flatMap(coDriverUserId -> userModel.getUser(driverLogContext.account, coDriverUserId).toObservable())
                        .doOnNext(coDriverUser -> builder.addCoDrivers(new EldReference(coDriverUser.getUserId(), coDriverUser.getName())))
                        .map(coDriver -> builder)
                    .last(builder);
        }
    }

    /**
     * Adds a reference for each supplied user whose getId differs from driverUserId, keeping the
     * order of the list.
     */
    private Single<EldEventBuilder> overrideCoDrivers(EldEventBuilder builder, String driverUserId, List<Core360User> coDrivers) {
        return Observable.fromIterable(coDrivers)
                    .filter(user -> !driverUserId.equals(user.getId()))
                    .doOnNext(coDriver -> builder.addCoDrivers(new EldReference(coDriver.getUserId(), coDriver.getName())))
                    .map(coDriver -> builder)
                .last(builder);
    }

    private Single<EldEventBuilder> generateAddress(EldEventBuilder builder){
        /* Attempt to pull address data from the location model */
        if (builder.hasLocation() && builder.address == null) {
            // A null address text leaves the builder without an address rather than storing an
            // empty one.
            return locationModel.getGnisAddressText(builder.getAndroidLocation()).map(address -> {
                if (address != null)
                    builder.setAddress(new EldAddress(address, false));
               return builder;
            });
        } else
            return Single.just(builder);
    }

    /**
     * Public entry that always takes the next sequence number from the data access layer.
     */
    public Single<EldEventBuilder> initBuilder() {
        return initBuilder(null);
    }

    /**
     * Creates a new builder with its account, sequence, id and device id set.
     * @param mySequenceNumber The sequence number to use, or null for the next one
     * @return The new builder
     */
    private Single<EldEventBuilder> initBuilder(Integer mySequenceNumber) {
        // Without an adt no event can be saved, so the Single fails at once with an Error.
        if (driverLogContext.adt == null) return Single.error(new Error("initBuilder no account provided to build the event"));

        // The sequence number is computed when initBuilder is called, not when the returned Single
        // is subscribed.
        final int nextSequenceNumber = (mySequenceNumber == null)
            ? eldDataAccess.nextSequenceNumber() : mySequenceNumber;

        EldEventBuilder builder = new EldEventBuilder();
        builder.setAdt(driverLogContext.adt);
        builder.setSequence(new Sequence(SEQUENCE_SOURCE, nextSequenceNumber));
        // A random UUID gives each new event a unique id, which saveEldEventDatabase and
        // saveThenSyncEldEvent both require.
        builder.id = UUID.randomUUID().toString();

        // Dereferences driverLogContext.account without a check, so the account must be set
        // whenever the adt is.
        builder.eldDeviceId = driverLogContext.account.getDeviceId();
        // subscribeOn moves the whole downstream chain, including its blockingGet calls, onto the
        // io scheduler.
        return Single.just(builder).subscribeOn(schedulerProvider.io());
    }

    /**
     * Final validations before the EldEvent is saved to the database.
     * Fills in missing whenOccurred, whenCreated, dayId and recordStatus, then validates the builder
     * and enforces recording privacy.
     * @param builder The semi-constructed EldEventBuilder
     */
    public void sanitizeBuilder(EldEventBuilder builder) {
        // whenOccurred is settled first because the dayId lookup below derives the day from it.
        builder.setWhenOccurred(builder.whenOccurred() != null ? builder.whenOccurred() : new Date());
        if (builder.whenCreated == null) builder.whenCreated = new Date();
        // A dayId is required for every event with a person. It is derived synchronously here if
        // no earlier step set it, and a missing user makes blockingGet throw.
        if (builder.getDayId() == null && builder.getPersonId() != null) {
            // The result is ignored: feedDayId writes the dayId into the same builder instance.
            feedDayId(builder, builder.getPersonId()).blockingGet();
        }
        if (builder.recordStatus == null) {
            builder.recordStatus = "active";
        }
        // Validation runs after all defaults have been filled, so it sees the final whenOccurred,
        // dayId and recordStatus.
        this.validateBuilder(builder);

        // Privacy runs last, so validation sees the data at full precision.
        this.enforceRecordingPrivacy(builder);
    }

    /**
     * For events with a person, reduces data precision when the driver's latest status definition
     * has enforceFmcsaPrivacy set. Lookup errors are only logged and never fail the save.
     */
    private void enforceRecordingPrivacy(EldEventBuilder builder) {
        if (builder.personId != null) {
            // The subscription returns immediately, and the builder is modified inside the success
            // callback.
            eldDataAccess.mayLatestStatusDefinition(builder.personId)
            .filter(definition -> definition.getEnforceFmcsaPrivacy())
            .subscribe(
                privacySensitiveStatus -> {
                    log.info("enforceRecordingPrivacy detected status {} requiring privacy preservation, sanitising data", privacySensitiveStatus.getName());
                    this.eldDataPrivacyHelper.sanitiseDataPrecision(builder);
                },
                exception -> log.error("enforceRecordingPrivacy mayLatestStatusChangeEvent error: {}", exception)
            );
        }
    }

    public void validateBuilder(EldEventBuilder builder) {
        this.eldDataValidationHelper.validateEvent(builder);
    }

    /**
     * Blocks on the location and address lookups, so it must not run on the main thread.
     */
    @WorkerThread
    private void sanitizeTelematicLocation(EldEventBuilder builder) {
        // Only inject the most recent location, if the position is not already valid
        if (builder.position == null || !builder.position.isValid()) {
            // blockingGet returns null when no last-known location exists, which the check below
            // handles.
            Location telematicLocation = locationModel.getLastKnownLocationMaybe().blockingGet();
            // Make sure that location is relevant for this event
            if (telematicLocation != null && builder.whenOccurred() != null &&
                    Math.abs(telematicLocation.getTime() - builder.whenOccurred().getTime()) <= LOCATION_TIME_RELEVANCE_THRESHOLD) {
                log.debug("sanitizeTelematicLocation: relevant tablet location found, feeding to event builder");
                // Accuracy is truncated to whole units, and the seconds since the fix are measured
                // from the fix to the event time. The last argument is 0.
                builder.setPosition(new EldPosition(telematicLocation.getLatitude(),
                        telematicLocation.getLongitude(),
                        (int)telematicLocation.getAccuracy(),
                        getSecondsSinceGPSLocation(builder, telematicLocation),
                        0));
            }
        }

        // Attach address and distance since last valid position if the position is valid
        if (builder.position != null && builder.position.isValid()) {
            // The address is looked up synchronously only when none is present. A failed lookup is
            // logged and then rethrown by blockingGet.
            if (builder.address == null) {
                String address = locationModel.getGnisAddressText(builder.getAndroidLocation())
                        .doOnError(e -> log.error("feed location getGnisAddress error: ", e))
                        .blockingGet();
                builder.setAddress(new EldAddress(address, false));
            }


            // Set distanceSinceLastValid as 0 unless we are sure that we have a valid, fresh
            // odometer reading to offer
            if (System.currentTimeMillis() - builder.whenOccurred().getTime() > LOCATION_TIME_RELEVANCE_THRESHOLD) {
                // Example: an event from 10 minutes ago exceeds the 300,000 ms limit, so
                // metersSinceValid is reset to 0 unless the malfunction data below applies.
                builder.position.setMetersSinceValid(LOCATION_METERS_SINCE_VALID_OVERRIDE);
                // Used only for the same vehicle, with a positive total distance and a stored last
                // valid odometer reading.
                EldPositionMalfunction lastPosMalfunction = locationMonitorModel.getLastPosMalfunction();
                if (lastPosMalfunction != null &&
                    lastPosMalfunction.getLastValidOdometerReading() != null &&
                    lastPosMalfunction.getVehicleId() != null &&
                    lastPosMalfunction.getVehicleId().equals(builder.primaryVehicleId) &&
                    builder.vehicleTotalDistanceMeters != null &&
                    builder.vehicleTotalDistanceMeters > 0.0) {
                    log.debug("sanitizeTelematicLocation: location malfunction found, using data for distanceSinceValid");
                    // Example: a total distance of 205,000 m and a last valid reading of 200,000 m
                    // give 5,000 m since the last valid position. The result is truncated to int.
                    builder.position.setMetersSinceValid(
                        (int) (builder.vehicleTotalDistanceMeters - lastPosMalfunction.getLastValidOdometerReading())
                    );
                }
            }
        }
    }

    /**
     * Checks the builder's required fields, then builds and persists the event. A failure is
     * reported to Crashlytics and returned as an error Single.
     */
    public Single<EldEvent> saveEldEventDatabase(EldEventBuilder builder) {
        // A person-bound event must carry a dayId. Events without a person, such as unidentified
        // ones, may omit it.
        if (builder.id == null ||
            builder.whenOccurred() == null ||
            builder.adt == null ||
            builder.eventType == null ||
            builder.getPersonId() != null && builder.getDayId() == null
        ) {
            Exception exception = new Exception("Fields required to build a new ELD event have not been satisfied " + builder);
            Crashlytics.logException(exception);
            return Single.error(exception);
        }
        // Delegates to the path also used for externally built events, which repeats the field
        // checks on the built event.
        return saveThenSyncEldEvent(builder.build());
    }

    /**
     * Saves an externally instantiated EldEvent. This method is mostly free of upstream logic so it can
     * happily save the event without refusing for too many reasons.
     * @param event A full EldEvent object instantiated externally to the EldEventBuilderModel
     * @return The saved EldEvent object
     */
    public Single<EldEvent> saveThenSyncEldEvent(EldEvent event) {
        // Same required fields as saveEldEventDatabase, but the id must also be non-empty, not
        // just non-null.
        if (StringHelper.isNullOrEmpty(event.getId()) ||
            event.getWhenOccurred() == null ||
            event.getADT() == null ||
            event.getEventType() == null ||
            event.getPersonId() != null && event.getDayId() == null
        ) {
            IllegalArgumentException exception = new IllegalArgumentException("Save a new ELD event with wrong data " + event);
            // Logs to Crashlytics only when Fabric has been initialized, so this path also works
            // where crash reporting is not set up.
            if (Fabric.isInitialized()) {
                Crashlytics.logException(exception);
            }
            return Single.error(exception);
        }

        // Upserts through the app database. Everything after depends on the data sync state of the
        // event that was passed in, not on the saved copy.
        return databaseFactory.usingSingleAppDatabase(db -> db.upsert(event))
            .doOnSuccess((EldEvent savedEvent) -> {
                log.info("Eld event saved {}", savedEvent);
                // Throwing inside doOnSuccess turns into an error of the returned Single.
                if (StringHelper.isNullOrEmpty(savedEvent.getId()))
                    throw new IllegalStateException("saveEldEventDatabase for event without id: CRASH AND FIX for " + savedEvent);
                else {
                    // Only events marked LOCAL_DATA_TO_UPSERT uncertify their day and request a
                    // sync; for example, LOCAL_DATA_ONLY events stay on the device.
                    if (event.getDataSyncState() != Core360Data.LOCAL_DATA_TO_UPSERT) return;
                    // Active, person-bound events revoke their day's certification because the
                    // day's log has changed.
                    if (event.getRecordStatus().equals("active")
                    && event.getPersonId() != null) {
                        this.uncertifyEvent(event);
                    }
                    // Requests a sync of EldEvent data after each upsert-marked save.
                    syncModuleClient.requestSyncCore360(EldEvent.class);
                }
            })
            .map((EldEvent savedEvent) -> {
                // Change listeners hear only about active events marked for upsert, matching the
                // sync condition above.
                if (event.getRecordStatus().equals("active")
                && event.getDataSyncState() == Core360Data.LOCAL_DATA_TO_UPSERT) {
                    this.eldDataChangeModel.registerEventSaved(savedEvent);
                }
                return savedEvent;
            });
    }

    // Revokes the certification of the event's day, unless the event type is excluded from uncertifying.
    // Errors are only logged.
    private void uncertifyEvent(EldEvent event) {
        // Event types listed in EldConstants.UNCERTIFY_EXCLUDED_EVENTS, and events without a
        // dayId, leave certification unchanged.
        if (!EldConstants.UNCERTIFY_EXCLUDED_EVENTS.contains(event.getEventType()) && event.getDayId() != null) {
            // The uncertify runs on the io scheduler without being awaited, so the saved event is
            // emitted whether or not the day update succeeds.
            eldDataAccess.uncertifyEldEventDay(event.getPersonId(), event.getDayId())
                .subscribeOn(schedulerProvider.io())
                .doOnComplete(() -> syncModuleClient.requestSyncCore360(EldEventDay.class))
                .subscribe(
                    uncertifiedEvent -> {
                        syncModuleClient.requestSyncCore360(EldEventDay.class);
                        eldDataChangeModel.registerEventDaySaved(uncertifiedEvent);
                    },
                    error -> log.error("uncertify event error: ", error)
                );
        }
    }

    /**
     * Stores the driver's current UTC offset in hours. A missing user is logged to Crashlytics and
     * fails the Single through flatMapSingle on the empty Maybe.
     */
    private Single<EldEventBuilder> feedTimeZoneOffset(EldEventBuilder builder, String driverUserId) {
        // The offset is taken at the current system time, not at whenOccurred. Example: getOffset
        // returning -18,000,000 ms divided by 3,600,000 gives -5.0 hours, and a null time zone
        // stores null.
        return userModel.mayUserFromCurrentAccount(driverUserId)
                .doOnComplete(() -> Crashlytics.logException(new Exception("No user found for " + driverUserId)))
                .flatMapSingle(user -> eldDataAccess.getEldTimezone(user))
                .flatMap(timeZone -> Single.just(builder.setDriverTimeZoneOffset(
                        (timeZone == null)
                            ? null
                            : Double.valueOf(timeZone.getOffset(System.currentTimeMillis()) / 3.6E06)
                    )));
    }

    /**
     * Reads the primary vehicle from the current assignment. Without an assignment the builder
     * keeps no vehicle data.
     */
    private Single<EldEventBuilder> feedPrimaryVehicle(EldEventBuilder builder) {
        Assignment assignment = driverLogContext.assignment;
        if (assignment == null) {
            log.warn("feedPrimaryVehicle, no assignment found for creating eldEvent");
            return Single.just(builder);
        }

        // Null readings tell the overload to read odometer and engine hours from the telematics
        // channels.
        return feedPrimaryVehicle(builder, assignment.primaryVehicleId, null, null);
    }

    /**
     * Inject primary vehicle data from telematics if such data exists
     *
     * @param builder        A new instance of EldEventBuilder
     * @param vehicleId      The current primary vehicle as defined in the assignment record
     * @param telematicDistanceMeters An optional telematics device's distance reading, read from the telematics channels when null
     * @param telematicEngineHours An optional telematics device's engine hours reading, read from the telematics channels when null
     * @return A Single emitting the builder with the vehicle data injected
     */
    private Single<EldEventBuilder> feedPrimaryVehicle(EldEventBuilder builder, String vehicleId,
                                                       Double telematicDistanceMeters, Double telematicEngineHours) {
        // Assigned before the null check, so a null vehicleId also clears any earlier
        // primaryVehicleId.
        builder.primaryVehicleId   = vehicleId;
        // Without a vehicle id there is nothing to read, so name, VIN, odometer and accumulation
        // are all skipped.
        if (builder.primaryVehicleId == null)                                       return Single.just(builder);
        // The display name is set only when the vehicle is known, while the VIN lookup below runs
        // either way.
        Vehicle vehicle            = this.vehicleModel.getVehicleLegacy(vehicleId);
        if (vehicle != null) { builder.primaryVehicleName = vehicle.getDisplay(); }
        // VIN is looked up by id separately from the Vehicle object.
        builder.VIN = vehicleModel.getVIN(builder.primaryVehicleId);

        // Distance, then engine time, then accumulation: feedAccumulatedSincePowerUp subtracts
        // power-up values from the totals set by the first two steps.
        return Single.just(builder)
                // Get the TotalVehicleDistance using your Vehicle and Builder instances
                .flatMap(step -> {
                    // Without a supplied reading, the Odometer channel is preferred and
                    // OdometerDerived is the fallback. Either way the raw reading passes through
                    // VehicleData.getDistanceMeter with the vehicle, which may be null.
                    if (telematicDistanceMeters == null)
                        return provideTelematicPreferred(builder,
                                vehicleId,
                                "Odometer",
                                "OdometerDerived",
                                (Double odometer) -> builder.setVehicleTotalDistanceMeters(VehicleData.getDistanceMeter(vehicle, odometer)));
                    else {
                        // A supplied telematic distance is converted with the same
                        // VehicleData.getDistanceMeter call as channel readings.
                        builder.setVehicleTotalDistanceMeters(VehicleData.getDistanceMeter(vehicle, telematicDistanceMeters));
                    }
                    return Single.just(builder);
                })
                // Get the TotalEngineTimeSeconds from engine hours
                .flatMap(step -> {
                    // Engine hours become seconds. Example: 1,234.5 h times 3,600 gives 4,444,200
                    // s, and a channel without a usable value stores null.
                    if (telematicEngineHours == null)
                        return provideTelematic(builder, vehicleId, "EngineHours",
                                (Double engineHours) -> builder.setVehicleTotalEngineTimeSeconds(engineHours != null ? Double.valueOf(engineHours * 3600.0) : null));
                    else
                        builder.setVehicleTotalEngineTimeSeconds(telematicEngineHours * 3600.0);
                    return Single.just(builder);
                })
                .flatMap(this::feedAccumulatedSincePowerUp);
    }

    /**
     * Builds trailer references from the assignment's trailer ids. Without trailer ids the
     * builder's trailers are left untouched.
     */
    private Single<EldEventBuilder> feedTrailers(EldEventBuilder builder) {
        final Assignment assignment = driverLogContext.assignment;
        if (assignment == null || assignment.trailerIds == null
                || CollectionHelper.nullOrEmpty(Arrays.asList(assignment.trailerIds))) return Single.just(builder);
        // A fresh list is created for each call, so trailers are never appended to a previous
        // event's list.
        builder.trailers            = new ArrayList<>();

        if (assignment != null && assignment.trailerIds != null) {
            for (String trailerId : assignment.trailerIds) {
                // Each trailer is fetched synchronously, and a trailer that resolves to null is
                // skipped.
                Vehicle trailerVehicle = this.vehicleModel.getVehicle(trailerId).blockingGet();
                if (trailerVehicle != null) {
                    EldReference trailerRef = new EldReference(trailerVehicle.getId(), trailerVehicle.getDisplay());
                    builder.trailers.add(trailerRef);
                }
            }
        } else {
            return Single.just(builder);
        }

        return Single.just(builder);
    }

    /**
     * Inject telematics device data residing at the named channel to the builder
     * @param builder A new instance of the EldEventBuilder
     * @param vehicleId The vehicle ID associated to this telematics query
     * @param channel The data channel name form which we are looking for data
     * @param afterProvideAction Receives the channel value, or null when the channel has no usable value
     * @return A Single emitting the builder after the action has been applied
     */
    private Single<EldEventBuilder> provideTelematic(EldEventBuilder builder, String vehicleId, String channel, com.norlebex.drive.lib.lambda.Action1<Double> afterProvideAction) {
       // An empty Maybe leaves the builder unchanged without calling the action, while a value the
       // code cannot use calls the action with null.
       return telematicModel.getTelematicDataMaybe(driverLogContext.account, vehicleId, channel)
            .map((TelematicData d) -> {
                // Null, NaN and exactly 0.0 are all treated as no value, so a zero reading clears
                // the field instead of storing zero.
                if (d == null ||
                    d.getDouble() == null ||
                    d.getDouble().isNaN() ||
                    0.0 == d.getDouble())
                {
                    log.error("provideTelematic channel {}, without value", channel);
                    afterProvideAction.act(null);
                } else {
                    // A stale reading is still used, with a warning. Example: updated 6 minutes,
                    // or 360,000 ms, away from whenOccurred, which exceeds the 300,000 ms limit.
                    long timeDiffWarnMilli = Math.abs(d.whenUpdated.getTime() - builder.whenOccurred().getTime());
                    if (timeDiffWarnMilli > LOCATION_TIME_RELEVANCE_THRESHOLD){
                        log.warn("provideTelematic channel {}, might be too old by {} ms", channel, timeDiffWarnMilli);
                    }
                    afterProvideAction.act(d.getDouble());
                }
                return builder;
            })
            .toSingle(builder);
    }

    /*
     * Like provideTelematic, but reads a primary and a fallback channel. A non-zero primary value is preferred;
     * otherwise the fallback value is used, unless the vehicle's cached odometer source is the bus odometer.
     */
    private Single<EldEventBuilder> provideTelematicPreferred(EldEventBuilder builder, String vehicleId, String primaryChannel, String preferredChannel, com.norlebex.drive.lib.lambda.Action1<Double> afterProvideAction) {
        // Maybe.zip completes empty if either side is empty. The second channel falls back to the
        // first when it has no data, so the result is empty only when the first channel has none.
        return Maybe.zip(
                telematicModel.getTelematicDataMaybe(driverLogContext.account, vehicleId, primaryChannel),
                telematicModel.getTelematicDataMaybe(driverLogContext.account, vehicleId, preferredChannel)
                .switchIfEmpty(telematicModel.getTelematicDataMaybe(driverLogContext.account, vehicleId, primaryChannel)),
                PairFlatMap::new
            )
            .map(pair -> {
                // Either item may be null, so the values are extracted defensively before
                // deciding.
                Double odometerPrimary = (pair.item != null) ? pair.item.getDouble() : null;
                Double odometerSecondary = (pair.mappedItem != null) ? pair.mappedItem.getDouble() : null;

                // With both values null the action is never called, so the builder keeps any
                // earlier distance.
                if (odometerPrimary == null && odometerSecondary == null) {
                    // we got no data on a given channel for a given vehicle so take no action
                    return builder;
                }

                // The cached odometer source decides whether the fallback channel may be used when
                // the primary reading is missing or zero.
                String cachedOdometerSource = eldDataChangeModel.getCachedOdometerSource(vehicleId);
                boolean hasCachedOdometerSource = !StringHelper.isNullOrEmpty(cachedOdometerSource);
                // Any non-null, non-zero primary reading wins.
                if (odometerPrimary != null && 0 != odometerPrimary) {
                    afterProvideAction.act(odometerPrimary);
                }
                else if (hasCachedOdometerSource && "busOdometer".equals(cachedOdometerSource)) {
                    // For a vehicle whose cached source is the bus odometer, the fallback is
                    // refused and the distance is cleared.
                    log.warn("Invalid odometer detected from primary channel source for BUS-preference vehicle");
                    afterProvideAction.act(null);
                } else {
                    // Example: the primary channel reads 0.0, OdometerDerived reads 123,456.7 and
                    // no source is cached, so 123,456.7 is used. A null fallback clears the
                    // distance.
                    afterProvideAction.act(odometerSecondary);
                }

                return builder;
            })
            .toSingle(builder);
    }

    /**
     * Seconds from the GPS fix to the event time, positive when the fix precedes the event.
     */
    private int getSecondsSinceGPSLocation(EldEventBuilder builder, Location location){
        // Integer division truncates before rounding. Example: 1,999 ms gives 1 second, and a fix
        // after the event gives a negative number.
        return Math.round((builder.whenOccurred().getTime() - location.getTime()) / 1000);
    }

    //Whether a current location is accurate enough to use as a 'fresh' location in an ELD Event (For instance in EldPosition or Address)
    private boolean isLocationTimeWithinMandateThreshold(Location currentLocation, Date eventTime){
        // Symmetric window: a fix up to 300,000 ms before or after the event counts as fresh.
        // Example: 4 minutes passes and 6 minutes fails.
        return Math.abs((currentLocation.getTime() - eventTime.getTime())) <= LOCATION_TIME_RELEVANCE_THRESHOLD;
    }
}
