/*
 * Holds the state of one screen that edits or creates an ELD event for one driver and day. An
 * EldEventBuilder accumulates the edit: the constructors or setOriginalEvent create it, the
 * setters write field values into it, and importPrevious/importNext overwrite most of its fields
 * from a neighbouring status-change event. The day's events are kept sorted and turned into time
 * ranges the picker must not offer. EditRule reads originalEvent and eventViewDatas to decide
 * which fields the user may change. A static map caches event lists per driver and day for reuse
 * across instances.
 */
package com.renrorel.drive.modules.eld.mvp.datas;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renrorel.drive.android.modules.shared.fragments.RangeTimePicker;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldAddress;
import com.renrorel.drive.modules.eld.data.EldAnnotation;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldPosition;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EldEventEditViewData {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(EldEventEditViewData.class);

    private static List<EldEventViewData> eventViewDatasCache =  new ArrayList<>();
    /**
     * Keyed by buildKey(driverId, dayId); the stored lists are shared by reference with whoever
     * put or fetched them.
     */
    private static Map<String,List<EldEventViewData>> mapEventViewDatasCache = new HashMap<>();



    /**
     * Used for every Timepoint and day-id conversion in createDisabledTimeRanges, so it must be
     * set before setEventViewDatas or addEventViewData runs.
     */
    private TimeZone timeZone;
    /**
     * Kept in ascending time order by setEventViewDatas; isStatusReassignable, importPrevious,
     * importNext and EditRule all read this list.
     */
    private List<EldEventViewData> eventViewDatas = new ArrayList<>();
    /**
     * Rebuilt from scratch by createDisabledTimeRanges each time the event list changes.
     */
    private List<RangeTimePicker.TimeRange> timeRangesDisabled = new ArrayList<>();
    private List<EldRuleSet.StatusDefinition> statusDefinitions = new ArrayList<>();

    private Core360User driver;
    private final String driverId;
    private Core360User driverReassign;
    private List<Core360User> driversReassign;

    /**
     * When set, the screen is editing this existing event; EditRule and isOnlyAnnotationChanged
     * compare against it.
     */
    private EldEventViewData originalEvent;
    /**
     * Receives every edit; it stays null with the one-argument constructor until setOriginalEvent
     * runs, so setDayId, setDriver, setWhenOccurredSelected and the field setters need one of the
     * other paths first.
     */
    private EldEventBuilder newEventBuilder;
    private String dayId;
    /**
     * Reference time for importPrevious and importNext, and the whenOccurred value they write into
     * the builder.
     */
    private Date whenOccurredSelected;

    /**
     * Leaves newEventBuilder null; call setOriginalEvent before any setter that writes to the
     * builder.
     */
    public EldEventEditViewData(String driverId) {
        this.driverId = driverId;
    }

    /**
     * The builder's person id is overwritten with driverId, whatever it held before.
     */
    public EldEventEditViewData(String driverId, EldEventBuilder eldEventBuilder) {
        this.driverId = driverId;
        newEventBuilder = eldEventBuilder;
        newEventBuilder.setPersonId(driverId);
    }

    /**
     * Delegates first so the builder exists before setDayId writes the day into it.
     */
    public EldEventEditViewData(String driverId,String dayId,EldEventBuilder eldEventBuilder){
        this(driverId,eldEventBuilder);
        setDayId(dayId);
    }

    /**
     * On a miss, it returns a new empty list that is not stored; on a hit, it returns the cached
     * list itself, so changes to it show up in the cache.
     */
    public static List<EldEventViewData> getEldEventsViewData(String driverId,String dayId){
        String keyId=buildKey(driverId,dayId);

        if(!mapEventViewDatasCache.containsKey(keyId)) return new ArrayList<>();
        return mapEventViewDatasCache.get(keyId);
    }

    /**
     * Plain concatenation, for example driverId "ab" and dayId "12" give the key "ab12".
     */
    private static String buildKey(String dirverId,String dayId){
        return dirverId+dayId;
    }


    /**
     * Replaces any list already cached for the same driver and day.
     */
    public static void addEldEventViewDatas(String driverId,String dayId,List<EldEventViewData> eventViewDatas){
        mapEventViewDatasCache.put(buildKey(driverId,dayId),eventViewDatas);
    }

    public static void removeEldEventViewDatas(String driverId,String dayId){
        mapEventViewDatasCache.remove(buildKey(driverId,dayId));
    }

    public EldEventViewData getOriginalEvent() {
        return originalEvent;
    }

    /**
     * Replaces any builder given to a constructor with one seeded from the original event, so
     * earlier setter calls on the old builder are lost.
     */
    public void setOriginalEvent(EldEventViewData originalEvent) {
        this.originalEvent = originalEvent;
        this.newEventBuilder = new EldEventBuilder(originalEvent.getEldEvent());
    }

    public EldEventBuilder getNewEventBuilder() {
        return newEventBuilder;
    }

    public List<RangeTimePicker.TimeRange> getTimeRangesDisabled() {
        return timeRangesDisabled;
    }

    public void setTimeRangesDisabled(List<RangeTimePicker.TimeRange> timeRangesDisabled) {
        this.timeRangesDisabled = timeRangesDisabled;
    }

    public List<EldRuleSet.StatusDefinition> getStatusDefinitions() {
        return statusDefinitions;
    }

    public void setStatusDefinitions(List<EldRuleSet.StatusDefinition> statusDefinitions) {
        this.statusDefinitions = statusDefinitions;
    }

    public String getDayId() {
        return dayId;
    }

    /**
     * newEventBuilder must already exist, or this throws.
     */
    public void setDayId(String dayId) {
        this.dayId = dayId;
        newEventBuilder.setDayId(dayId);

    }

    /**
     * Needs both a non-empty candidate list and an event that passes isStatusReassignable.
     */
    public boolean canReassign() {
        return !CollectionHelper.nullOrEmpty(driversReassign) && isStatusReassignable();
    }

    public boolean isStatusReassignable() {
        if (CollectionHelper.nullOrEmpty(eventViewDatas) || originalEvent == null) return false;

        EldEvent event = originalEvent.getEldEvent();
        // indexOf uses EldEventViewData equality; -1 when the original is not in the list, which
        // fails the range check below.
        int index = eventViewDatas.indexOf(originalEvent);

        // The index bound excludes the last event of the day: with three events, only indexes 0
        // and 1 qualify.
        return "statusChange".equals(event.getEventType())
               && event.isStatus("statusDriving")
               && "auto".equals(event.getEventOrigin())
               && index >= 0 && index < eventViewDatas.size() - 1;
    }

    public List<Core360User> getDriversReassign() {
        return driversReassign;
    }

    /**
     * Copies into a fresh list, so later changes to the caller's collection do not affect this
     * one.
     */
    public void setDriversReassign(Collection<Core360User> driverReassigns) {
        this.driversReassign = new ArrayList<>();
        this.driversReassign.addAll(driverReassigns);
    }

    public String getDriverId() {
        return driverId;
    }

    public Core360User getDriver() {
        return driver;
    }

    /**
     * Also copies the driver's ADT value into the builder; newEventBuilder must already exist.
     */
    public void setDriver(Core360User driver) {
        this.driver = driver;
        newEventBuilder.setAdt(driver.getAdt());
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public List<EldEventViewData> getEventViewDatas() {
        return eventViewDatas;
    }

    @WorkerThread
    public void setEventViewDatas(List<EldEventViewData> eventViewDatas) {
        this.eventViewDatas = eventViewDatas;

        EldEventViewData.sortAscending(this.eventViewDatas);
        createDisabledTimeRanges(this.eventViewDatas);
    }

    public Date getWhenOccurredSelected() {
        return whenOccurredSelected;
    }

    /**
     * Also writes the time into the builder; importPrevious and importNext compare against this
     * value, so set it before calling them.
     */
    public void setWhenOccurredSelected(Date whenOccurredSelected) {
        this.whenOccurredSelected = whenOccurredSelected;
        newEventBuilder.setWhenOccurred(whenOccurredSelected);
    }

    public Core360User getDriverReassign() {
        return driverReassign;
    }

    public void setDriverReassign(Core360User driverReassign) {
        this.driverReassign = driverReassign;
    }

    /**
     * Import previous status event, The events must eventually be order from mid-night first (low date), to the end of the date.
     */
    public boolean importPrevious() {


        // The null check covers only a null result; an empty collection simply leaves
        // previousEvents null and returns false below.
        Collection<EldEventViewData> previouss = CollectionHelper.filter(eventViewDatas, event -> "statusChange".equals(event.getEldEvent().getEventType()));
        if (previouss == null) return false;

        EldEventViewData previousEvents = null;

        // Walks the ascending list and keeps overwriting, so it ends on the last status change
        // strictly before the selected time; for changes at 08:00, 10:00 and 12:00 with 11:00
        // selected, it keeps 10:00 and stops at 12:00.
        for (EldEventViewData event : previouss) {
            if (event.getEldEvent().getWhenOccurred().getTime() < whenOccurredSelected.getTime()) {
                previousEvents = event;
            } else {
                break;
            }
        }

        if (previousEvents == null) return false;

        // The event is cloned through JSON before its fields go into the builder, so the builder
        // holds copies of its address, annotations and collections rather than the event's own
        // objects.
        newEventBuilder = importDataFromEventToBuilder(JsonHelper.clone(previousEvents.getEldEvent(),EldEvent.class));
        return true;
    }


    /**
     * Filters status changes, sorts a new copy by time with the given flag, and returns the first
     * one in that order whose time is strictly before whenOccurred, or null when none is.
     */
    private EldEventViewData findEarlierStatusChangeEventData(Date whenOccurred) {
        Collection<EldEventViewData> statusChangeEvents = CollectionHelper.filter(eventViewDatas, event -> "statusChange".equals(event.getEldEvent().getEventType()));
        if (CollectionHelper.nullOrEmpty(statusChangeEvents)) return null;

        statusChangeEvents = CollectionHelper.sortReturnNew(statusChangeEvents, value -> value.getEldEvent().getWhenOccurred().getTime(), false);

        EldEventViewData earlierEvent = null;
        for(EldEventViewData statusChangeEvent : statusChangeEvents) {
            if (statusChangeEvent.getEldEvent().getWhenOccurred().getTime() < whenOccurred.getTime()) {
                earlierEvent = statusChangeEvent;
                break;
            }
        }
        return earlierEvent;
    }

    /**
     * Mirror of importPrevious: takes the first status change at or after the selected time, so an
     * event exactly at that time counts as next, not previous.
     */
    public boolean importNext() {

        Collection<EldEventViewData> nextEvents =  CollectionHelper.filter(eventViewDatas,event->"statusChange".equals(event.getEldEvent().getEventType()));

        if(nextEvents == null) return false;

        EldEventViewData nextEvent=null;
        // Relies on ascending order so the first match is the nearest one; the break stops at it.
        for (EldEventViewData event : nextEvents) {
            if (event.getEldEvent().getWhenOccurred().getTime() >= whenOccurredSelected.getTime()) {
                nextEvent = event;
                break;
            }
        }
        if(nextEvent==null) return false;

        // Unlike importPrevious, the event is passed without cloning, so the builder may share the
        // event's collection and address objects.
        newEventBuilder=importDataFromEventToBuilder(nextEvent.getEldEvent());
        return true;
    }



    /**
     * Mutates the current builder and returns it, so the assignment in the callers keeps the same
     * instance; whenOccurred is set to the selected time rather than copied, so an import changes
     * the content but never the time.
     */
    private EldEventBuilder importDataFromEventToBuilder(EldEvent eldevent){
        newEventBuilder.setAdt(eldevent.getADT())
                .setPersonId(eldevent.getPersonId())
                .setDayId(eldevent.getDayId())
                .setAddress(eldevent.getAddress())
                .setAnnotations(eldevent.getAnnotations())
                .setPrimaryVehicleId(eldevent.getPrimaryVehicleId())
                .setTrailers(eldevent.getTrailers())
                .setShipments(eldevent.getShipments())
                .setVehicleTotalDistanceMeters(eldevent.getVehicleTotalDistanceMeters())
                .setVehicleTotalEngineTimeSeconds(eldevent.getVehicleTotalEngineTimeSeconds())
                .setStatus(eldevent.getStatus())
                .setPrimaryVehicleName(eldevent.getPrimaryVehicleName())
                .setWhenOccurred(whenOccurredSelected);
        return newEventBuilder;
    }

    /**
     * Always replaces any address in the builder with a new one built with the flag true;
     * isOnlyAnnotationChanged rebuilds it with false when the text is unchanged.
     */
    public void setAddress(String address) {
        newEventBuilder.setAddress(new EldAddress(address, true));
    }

    /**
     * Replaces every annotation in the builder with this single one, stamped with the current time
     * and the driver id.
     */
    public void setAnnotation(String content) {
        EldAnnotation eldAnnotation = new EldAnnotation(content, new Date(), driverId);
        ArrayList<EldAnnotation> annotations = new ArrayList<>();
        annotations.add(eldAnnotation);
        newEventBuilder.setAnnotations(annotations);
    }

    /**
     * Appends without re-sorting, so the disabled ranges are right only if the new event is not
     * earlier than the existing ones.
     */
    public void addEventViewData(EldEventViewData eventViewData) {
        this.eventViewDatas.add(eventViewData);
        this.createDisabledTimeRanges(this.eventViewDatas);
    }

    /**
     * Scans in list order, pairing each run of device-origin driving events with the next event of
     * any other kind. For example, auto driving at 08:00 and 09:00, manual on-duty at 10:00, then
     * auto driving at 14:00 give 08:00–10:00 and 14:00–23:59:59.
     */
    private void createDisabledTimeRanges(List<EldEventViewData> eventViewDatas) {
        timeRangesDisabled.clear();
        RangeTimePicker.TimeRange range = null;
        for (EldEventViewData eventViewData : eventViewDatas) {
            EldEvent eldEvent = eventViewData.getEldEvent();

            // an auto driving event opens a locked range (if none is open yet),
            // the next other event closes it
            if (eldEvent.isStatus("statusDriving") && eldEvent.isDeviceOrigin()) {
                Timepoint tp = RangeTimePicker.Helper.createTimepoint(eldEvent.getWhenOccurred(), timeZone);
                // A later auto driving event in the same run keeps the start of the first one.
                if (range == null) {
                    range = new RangeTimePicker.TimeRange(tp, tp);
                }
            } else if (range != null) {
                range.timePointEnd = RangeTimePicker.Helper.createTimepoint(eldEvent.getWhenOccurred(), timeZone);
                this.timeRangesDisabled.add(range);
                range = null;
            }
        }


        // no range left open: on the current day, lock from now on
        if (range == null) {
            // only if it this day id
            String currentDayId = EldDateHelper.convertDateToDayId(new Date(), timeZone);
            // Uses the same time zone for both day ids; on a past or future day with no open
            // range, nothing more is added.
            if (currentDayId.equals(this.dayId)) {
                Timepoint tp = RangeTimePicker.Helper.createTimepoint(new Date(), timeZone);
                range = new RangeTimePicker.TimeRange(tp, tp);
            }
        }

        // An open range runs to the end of the day, for example from now, or from the last auto
        // driving start, until 23:59:59.
        if (range != null) {
            // set end to end of day, till finality
            range.timePointEnd = new Timepoint(23, 59, 59);
            this.timeRangesDisabled.add(range);
        }
    }


    /**
     * Wraps the definition in a new CurrentEldStatus, replacing the builder's status.
     */
    public void setStatus(EldRuleSet.StatusDefinition statusDefinition) {
        newEventBuilder.setStatus(new CurrentEldStatus(statusDefinition));
    }

    public void setOdometer(Double odometerValue) {
        newEventBuilder.setVehicleTotalDistanceMeters(odometerValue);
    }

    public void setEngineHour(Double engineHourValue) {
        newEventBuilder.setVehicleTotalEngineTimeSeconds(engineHourValue);
    }

    public void setTrailer(ArrayList<EldReference> references) {
        newEventBuilder.setTrailers(references);
    }

    /**
     * Splits on commas only and keeps spaces; duplicates collapse in the set, so "A,B,A" becomes
     * {A, B}.
     */
    public void setShipment(String shipmentValue) {
        String[] shipmentIds = shipmentValue.split(",");

        HashSet<String> shipments = new HashSet<>(Arrays.asList(shipmentIds));
        newEventBuilder.setShipments(shipments);
    }

    public void setVehicle(Vehicle vehicle) {
        newEventBuilder.setPrimaryVehicleName(vehicle.getName());
        newEventBuilder.setPrimaryVehicleId(vehicle.getId());
    }


    /**
     * Builds a new rule set on every call from the current originalEvent and event list, so call
     * it again after either changes.
     */
    public EditRule getEditRule() {
        return new EditRule();
    }

    /**
     * Returns true only when every compared field matches the original except the annotations,
     * which are not compared. It also changes the builder while checking: it sets empty shipment
     * and trailer collections to null when the original had null, and rebuilds an address with
     * unchanged text with the flag false.
     */
    public boolean isOnlyAnnotationChanged() {
        if(this.originalEvent == null) return false;
        if(this.originalEvent.getEldEvent() == null) return false;
        if(this.newEventBuilder == null) return false;

        EldEvent oldEvent = this.originalEvent.getEldEvent();
        if(isValueChanged(oldEvent.getWhenOccurred(),newEventBuilder.whenOccurred())) return false;
        // Only status flags are compared, and only when the original has a status.
        if(oldEvent.getStatus() != null) {
            if (isValueChanged(oldEvent.getStatus().getFlags(), newEventBuilder.getStatus().getFlags()))
                return false;
        }
        // An empty new set against a null original counts as no change and is stored as null, so
        // the saved event matches the original.
        if(isValueChanged(oldEvent.getShipments(),newEventBuilder.getShipments())){
            if(oldEvent.getShipments() == null && newEventBuilder.getShipments() != null
                    && newEventBuilder.getShipments().isEmpty()) {
                newEventBuilder.setShipments(null);
            } else  return false;
        }
        if(isValueChanged(oldEvent.getPrimaryVehicleName(),newEventBuilder.getPrimaryVehicleName())) return false;
        if(isValueChanged(oldEvent.getVehicleTotalDistanceMeters(),newEventBuilder.getVehicleTotalDistanceMeters()))return false;
        if(isValueChanged(oldEvent.getVehicleTotalEngineTimeSeconds(),newEventBuilder.getVehicleTotalEngineTimeSeconds())) return false;
        // A new address with null or empty text against no original address does not count as a
        // change.
        if (oldEvent.getAddress() == null && newEventBuilder.getAddress() != null && !StringHelper.isNullOrEmpty(newEventBuilder.getAddress().getText())){
            return false;
        } else if(oldEvent.getAddress() != null && newEventBuilder.getAddress() != null) {
            if(isValueChanged(oldEvent.getAddress().getText(),newEventBuilder.getAddress().getText())) return false;
            else {
                // same text: re-create the address with the flag cleared
                newEventBuilder.setAddress(new EldAddress(newEventBuilder.getAddress().getText(),false));
            }
        }
        // Same empty-versus-null rule as the shipments above.
        if(isValueChanged(oldEvent.getTrailers(),newEventBuilder.getTrailers())) {
            if(oldEvent.getTrailers() == null && newEventBuilder.getTrailers() != null && newEventBuilder.getTrailers().isEmpty())
            {
                newEventBuilder.setTrailers(null);
            } else return false;
        }

        return true;
    }

    /**
     * Two nulls are equal, one null differs, and otherwise equals decides.
     */
    private boolean isValueChanged(Object obj1, Object obj2){
        if(obj1 == null && obj2 == null) return false;

        if(obj1 == null || obj2 == null) return true;

        return !obj1.equals(obj2);
    }

    /**
     * An inner class, so it reads the enclosing instance's originalEvent and eventViewDatas while
     * it is being constructed.
     */
    public class EditRule {

        private boolean canChangeAddress = true;
        private boolean canChangeTime = true;
        private boolean canChangeStatus = true;
        private boolean canChangeShipment = true;
        private boolean canChangeOdometer = true;
        private boolean canChangeEngineHours = true;
        private boolean canChangeAnnotation = true;
        private boolean isAnnotationRequired = true;
        private boolean canChangeVehicle = true;
        private boolean canChangeTrailers = true;

        private EldEvent eldEvent;

        /**
         * With no original event, every flag keeps its default of true, including
         * isAnnotationRequired.
         */
        public EditRule() {
            if (originalEvent == null || originalEvent.getEldEvent() == null) return;
            this.eldEvent = originalEvent.getEldEvent();

            // annotation has a few special rules, just decide this first since the checks below return early
            this.isAnnotationRequired = "statusChange".equals(eldEvent.getEventType());
            // Only dvirInspectionComplete events lock the annotation; shipment, vehicle and
            // trailer flags stay true in every case here.
            this.canChangeAnnotation = !"dvirInspectionComplete".equals(eldEvent.getEventType());


            // the first matching rule sets the flags
            if (checkAutoNonDrivingStatusChangeDoesNotFollowAutoDriving()) return;
            if (checkAutoNonDrivingStatusChangeFollowAutoDriving()) return;
            if (checkAutoDrivingEvent()) return;
            if (checkManualStatusChangeDoNotFollowAutoDriving()) return;
            if (checkManualStatusChangeFollowAutoDriving()) return;
            // The earlier checks handle every status change, so only non-status events reach this
            // last one, and for them it always applies.
            if (checkNotStatusEvent()) return;
        }

        // - if is auto status change non driving, and following status change is not auto driving
        // - can change time, address depends on position

        private boolean checkAutoNonDrivingStatusChangeDoesNotFollowAutoDriving() {
            if (isAutoNonDriving() && !isFollowingStatusChangeEventAutoDriving()) {
                this.checkChangeAddress();
                return true;
            }
            return false;
        }

        // - if is auto status change non driving, and following status change is auto driving
        // - can change status, but not time, address depends on position
        private boolean checkAutoNonDrivingStatusChangeFollowAutoDriving() {
            if (isAutoNonDriving() && isFollowingStatusChangeEventAutoDriving()) {
                canChangeTime = false;
                this.checkChangeAddress();
                return true;
            }
            return false;
        }

        /**
         * An auto driving event keeps its time and status; its address can be set only when it has
         * none or the text is empty.
         */
        private boolean checkAutoDrivingEvent() {
            if ("statusChange".equals(eldEvent.getEventType()) && eldEvent.isDeviceOrigin() && eldEvent.isStatus("statusDriving")) {
                canChangeTime = false;
                canChangeStatus = false;
                canChangeAddress = (eldEvent.getAddress() == null || TextUtils.isEmpty(eldEvent.getAddress().getText()));
                return true;
            }
            return false;
        }

        /**
         * A manual status change whose earlier status change is not auto driving keeps time and
         * status editable.
         */
        private boolean checkManualStatusChangeDoNotFollowAutoDriving() {
            if ("statusChange".equals(eldEvent.getEventType()) && !eldEvent.isDeviceOrigin() && !isFollowingStatusChangeEventAutoDriving()) {
                this.checkChangeAddress();
                return true;
            }
            return false;
        }

        private boolean checkManualStatusChangeFollowAutoDriving() {
            if ("statusChange".equals(eldEvent.getEventType()) && !eldEvent.isDeviceOrigin() && isFollowingStatusChangeEventAutoDriving()) {
                canChangeTime = false;
                this.checkChangeAddress();

                return true;
            }
            return false;
        }

        /**
         * For any other event type, status, odometer, engine hours, time and address are locked.
         */
        private boolean checkNotStatusEvent() {
            if ("statusChange".equals(eldEvent.getEventType())) {
                return false;
            }
            canChangeStatus = false;
            canChangeOdometer = false;
            canChangeEngineHours = false;
            canChangeTime = false;
            canChangeAddress = false;
            return true;
        }


        /**
         * Device-origin status changes other than driving.
         */
        private boolean isAutoNonDriving() {
            return "statusChange".equals(eldEvent.getEventType()) && eldEvent.isDeviceOrigin() && !eldEvent.isStatus("statusDriving");
        }

        /**
         * Despite the name, it looks at the status change occurring strictly before this event, as
         * found by findEarlierStatusChangeEventData, and checks whether that one was device-origin
         * driving.
         */
        private boolean isFollowingStatusChangeEventAutoDriving() {
            EldEventViewData earlierStatusChangeEventViewData = findEarlierStatusChangeEventData(eldEvent.getWhenOccurred());
            if (earlierStatusChangeEventViewData == null || earlierStatusChangeEventViewData.getEldEvent() == null) return false;

            EldEvent earlierStatusChangeEvent = earlierStatusChangeEventViewData.getEldEvent();

            return earlierStatusChangeEvent.isDeviceOrigin() && earlierStatusChangeEvent.isStatus("statusDriving");
        }


        /**
         * The address can be edited only when the event has no position or the position lacks
         * latitude or longitude.
         */
        private void checkChangeAddress() {
            EldPosition eldPosition = eldEvent.getPosition();
            if (eldPosition == null) {
                canChangeAddress = true;
            } else { // if got lng/lat data, lets not mess
                canChangeAddress = (eldPosition.getLatitude() == null || eldPosition.getLongitude() == null);
            }

        }

        public boolean canChangeAddress() {
            return canChangeAddress;
        }

        public boolean canChangeTime() {
            return canChangeTime;
        }

        public boolean canChangeStatus() {
            return canChangeStatus;
        }

        public boolean canChangeShipment() {
            return canChangeShipment;
        }

        public boolean canChangeOdometer() {
            return canChangeOdometer;
        }

        public boolean canChangeEngineHours() {
            return canChangeEngineHours;
        }

        public boolean canChangeAnnotation() {
            return canChangeAnnotation;
        }

        public boolean isAnnotationRequired() {
            return isAnnotationRequired;
        }

        public boolean canChangeVehicle() {
            return canChangeVehicle;
        }

        public boolean canChangeTrailers() {
            return canChangeTrailers;
        }
    }


}
