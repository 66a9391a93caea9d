package com.renrorel.drive.modules.eld.models;

import android.support.annotation.WorkerThread;
import android.util.Pair;

import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.norlebex.drive.modules.eld.EldDataAccessLegacy;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface EldDataAccess extends EldDataAccessLegacy {

    /**
     * sort result ASC by (observedTimeStamp, sequenceId)
     */
    @WorkerThread
    Observable<EldEvent> getEldEvents(Core360User activeDriver);

    /**
     * Returns a Single, so each call gives exactly one answer or an error, unlike the Maybe
     * lookups that can complete empty.
     */
    @WorkerThread
    Single<Boolean> hasEldEventsByDayId(String driverId, String dayId);

    /**
     * sort result ASC by (observedTimeStamp, sequenceId)
     */
    @WorkerThread
    Observable<EldEvent> getEldEventsByDayId(Core360User driver, String dayId, boolean excludeDeleted);

    /**
     * sort result ASC by (observedTimeStamp, sequenceId)
     */
    @WorkerThread
    Observable<EldEvent> getEldEventsByDayId(String driverId, String dayId, boolean excludeDeleted);

    @WorkerThread
    Observable<EldEvent> getDiagnoseEldEvents(String vehicleId, int dayLimit, long todayPlus);

    @WorkerThread
    Observable<EldEvent> getUnidentifiedEldEvents(String vehicleId, int dayLimit, long todayPlus);

    /**
     * Completes empty when no status change follows the given date.
     */
    @WorkerThread
    Maybe<EldEvent> mayFirstStatusChangeEventAfter(String driverId, Date date);

    @WorkerThread
    Observable<EldEventDay> getEldEventDays(Core360User driver);

    @WorkerThread
    Observable<EldEventDay> getEldEventDays(String driverId);

    @WorkerThread
    Observable<EldEventDay> getUncertifiedDays(Core360User activeDriver);

    /**
     * Get EldEventDays where ReferencedEventId != null
     */
    @WorkerThread
    Observable<EldEventDay> getEldEventDaysWithProposals(Core360User driver);

    @WorkerThread
    Observable<EldEvent> getEldEventProposal(Core360User driver, String dayId);

    @WorkerThread
    Observable<EldEvent> getEldEventWithProposal(Core360User driver, String dayId);

    @WorkerThread
    Maybe<EldEventDay> getEldEventDay(String userId, String dayId);

    @WorkerThread
    Maybe<EldEventDay> mayEldEventDay(Core360User driver, String dayId);

    @WorkerThread
    Maybe<EldEventDay> mayEldEventDay(String driverId, String dayId);

    /**
     * Returns a Single, unlike mayEldEventDay, so callers always get true, false or an error.
     */
    @WorkerThread
    Single<Boolean> isEldEventDayCertified(String driverId, String dayId);

    @WorkerThread
    Maybe<EldEventDay> uncertifyEldEventDay(String userId, String dayId);

    @WorkerThread
    Observable<EldEvent> getEldEventsRulesEngineRelevant(String userId);

    @WorkerThread
    Observable<EldEvent> getFirstEventsAfter(String driverId, List<String> types, Date after);

    @WorkerThread
    Observable<EldEvent> getLatestEventsBefore(String driverId, List<String> types, Date before);

    @WorkerThread
    Maybe<EldEvent> getEldEventById(String eventId);

    /**
     * updated date when event was saved, edit or delete (sort ASC)
     */
    @WorkerThread
    Observable<Date> getEventEditProposalDates(String driverId);

    /**
     * Per the parameter names, the start bound is inclusive (Gte) and the end bound exclusive
     * (Lt).
     */
    @WorkerThread
    Observable<EldEvent> getEldEventsInDateRange(Core360User user, Date startTimeStampGte, Date endTimeStampLt, String vehicleId);

    @WorkerThread
    Observable<EldEvent> getEldEventsStatusChange(String driverId, String dayId);

    @WorkerThread
    Observable<EldEvent> getEldEventsOfEventTypes(String driverId, String dayId, List<String> eventTypes);

    /**
     * get last event latest=true before end of day (if such exists) else latest=true of day (if such exists) else in which status event driver is inactive
     * if no latest event exists than return empty
     */
    @WorkerThread
    Maybe<EldRuleSet.StatusDefinition> mayLatestStatusDefinition(String driverId);

    /**
     * Get last EldEvent with Status change event. If event can not be found maybe inactive status will be returned with rule engine of default ruleSet
     */
    @WorkerThread
    Maybe<EldEvent> mayLatestStatusChangeEvent(Core360User driver);

    @WorkerThread
    Maybe<EldEvent> mayLatestStatusChangeEvent(String driverId);

    @WorkerThread
    Maybe<EldEvent> mayLatestStatusChangeEventBefore(String driverId, Date date);

    @WorkerThread
    Maybe<EldEvent> mayLatestStatusChangeEventTill(String driverId, Date date);

    /**
     * @param dayId first check this dayId till check whole day in database for vehicleId
     */
    @WorkerThread
    Maybe<EldEvent> getLatestEventOfTypes(String driverId, String dayId, String type1, String type2, String type3);

    /**
     * Overload without a day limit; the next overload documents the search order.
     */
    @WorkerThread
    Maybe<EldEvent> mayLatestEventOfTypes(Map<String, String> types, String driverId, String dayId);

    /**
     * This method will take whole day before dayId check. If in that interval will not be found than it will give a look in endOfDay + 2h because designed of {@link #mayLatestStatusDefinition(String)}
     *
     * @param dayId first check this dayId till check whole day in database for vehicleId
     * @param limit max days to go back
     */
    @WorkerThread
    Maybe<EldEvent> mayLatestEventOfTypes(Map<String, String> types, int limit, String driverId, String dayId);

    @WorkerThread
    Maybe<EldEvent> mayVehicleLatestEventWithType(String vehicleId, String type);

    @WorkerThread
    Maybe<EldEvent> mayLatestEventWithType(String driverId, String type);

    @WorkerThread
    Maybe<EldEvent> mayLatestEventWithEngineHoursAndDistance(String driver, String daysId);

    @WorkerThread
    Maybe<EldEvent> mayLatestEventWithMinimumVehicleDistance(String vehicleId, double minimumStartDistance);

    /**
     * @param filePath file path so that it can be found
     */
    @WorkerThread
    Maybe<EldRuleSet> mayRuleSet(String filePath);

    @WorkerThread
    Maybe<EldRuleSet> mayDefaultRuleSet(Core360User driver);

    @WorkerThread
    Maybe<EldRuleSet> mayActiveOrDefaultRuleSet(Core360User driver);

    @WorkerThread
    Maybe<EldRuleSet> mayActiveOrDefaultRuleSet(String driverId);

    @WorkerThread
    Maybe<EldRuleSet> mayActiveRuleSet(String driverId);

    @WorkerThread
    Observable<EldEvent> getUnidentifiedInRecord(UnidentifiedEldRecord unidentifiedEldRecord);

    /**
     * Paged by pageIndex with pageSize entries per page; the next overload restricts the result to
     * one day id instead.
     */
    @WorkerThread
    Single<List<UnidentifiedEldRecord>> getUnidentifiedRecords(UnidentifiedType unidentifiedType, String source, int pageSize, int pageIndex, TimeZone timeZone);

    @WorkerThread
    Single<List<UnidentifiedEldRecord>> getUnidentifiedRecords(UnidentifiedType unidentifiedType, String source, String dayId, int pageSize, TimeZone timeZone);

    /**
     * Determine all records which needs to be claimed
     *
     * @param unidentifiedType type of unidentified ACTIVE records to search for
     * @param vehicleId        (can be empty)
     */
    @WorkerThread
    Single<Integer> getAllUnidentifiedRecords(Core360User activeDriver, UnidentifiedType unidentifiedType, List<String> vehicleId);

    Single<Integer> getDayUnidentifiedRecords(Core360User activeDriver, UnidentifiedType unidentifiedType, List<String> vehicleId, String dayId);

    @WorkerThread
    Maybe<List<String>> getVehicleIds(List<EldEvent> events);

    /**
     * Determine last active unidentified source in Auto EldEvents.
     */
    @WorkerThread
    Maybe<UnidentifiedEldRecord> getLastTelematicRecord(UnidentifiedType unidentifiedType, String vehicleId);

    @WorkerThread
    Observable<EldEvent> getUnidentifiedEvent(UnidentifiedType unidentifiedType, String dayId, String vehicleId,
                                              TimeZone timeZone);

    /**
     * Returns a plain value, so it computes on the caller's thread from the given list.
     */
    double getTotalDistance(List<EldEvent> events);

    double getTotalEngineSeconds(List<EldEvent> events);

    /**
     * This will be only taken into account if every event double has EldDevice and EngineHours
     *
     * @param vehicleId If empty null or vehicleId contains null then only record with vehicleId == null will be took into account
     */
    double getTotalDistanceForVehicle(String vehicleId, List<EldEvent> events);

    // Pair.first - total distance
    // Pair.second - total engine seconds
    Pair<Double, Double> getTotalDistanceAndEngineSecondsAccumulated(List<EldEvent> events, String vehicleId, boolean takeWhenValuesNotAvaibility);

    int nextSequenceNumber();

    /**
     * If current record status has different status update is and mark current vehicle id as unidentified
     */
    void saveRecordStatus(EldEvent eldEvent, String unidentifiedSource);

    Single<Date> getStartOfTheDay(Core360User user);

    Single<Date> getStartOfTheDay(Core360User user, Date compareTime);

    /**
     * EldContextDataAccessImpl.observeDayIdChange compares this instant with
     * System.currentTimeMillis() and schedules its first day-id tick 1 to 120 ms after it.
     */
    Single<Date> getEndOfTheDay(Core360User driver);

    Single<Date> getEndOfTheDay(Core360User driver, Date compareTime);

    Single<Date> getStartOfTheDay(Core360User user, int offset);

    /**
     * Takes timeZoneOffset explicitly, unlike getTodayDayId, which takes only the driver.
     */
    Single<String> getDayId(Core360User driver, Date time, int timeZoneOffset);

    Single<String> getTodayDayId(Core360User driver);

    @WorkerThread
    Single<Long> getTimeToMidnight(Core360User driver, long from);

    /**
     * The flag here is includeDeleted, but getEldEventsByDayId takes excludeDeleted, so true means
     * opposite things.
     */
    @WorkerThread
    Single<Long> countEldEvent(boolean includeDeleted);

    Single<Integer> hardDeleteData(Collection<String> driverId);

    Maybe<EldEvent> searchEventByData(Date eventTimeStamp, String dayId, Double lat, Double lon);

    @WorkerThread
    Single<Boolean> hasEventEditProposal(String driverId, Date fromTime);

    Maybe<EldEvent> mayAutoEventWithEngineRunningTimeBefore(String vehicleId, Date date);

    @WorkerThread
    Single<Boolean> areAllEventsValid(String activeDriverId, String dayId);

    Single<Integer> getDaysOfHistoryRequired(String userId);

    @WorkerThread
    Single<Integer> getDaysOfHistoryRequired(Core360User user);

}
