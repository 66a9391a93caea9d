package com.renrorel.drive.modules.eld;

import android.support.annotation.NonNull;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import io.reactivex.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Different helper methods for the ELD module
 *
 */
public final class EldHelpers {

    /**
     * Prevents instantiation.
     */
    private EldHelpers() {
    }

    /**
     * Dummy date which is used for the fake events
     */
    private static Date dateFakeEvent = new Date(1000L);

    /**
     * Provide a map which allow each duty status to be translated into user
     * friendly message to be placed in the grid and on the daily log
     *
     * @return the ready to use for grid translations from status ids
     */
    public static Map<String, String> createMapEldStatusIdToNameForGrid(ResourceResolverModel resourceModel) {
        // Several status ids share one label: yard move shows as on duty, while personal
        // conveyance and break show as off duty. Statuses with no entry, such as
        // STATUS_YARD_MOVE_DRIVING, return null from get.
        Map<String, String> statusIdToName = new HashMap<>();

        statusIdToName.put(EldConstants.STATUS_DRIVING, resourceModel.getString(R.string.eld_status_name_driving));

        String onDutyName = resourceModel.getString(R.string.eld_status_name_on_duty);
        statusIdToName.put(EldConstants.STATUS_YARD_MOVE, onDutyName);
        statusIdToName.put(EldConstants.STATUS_ON_DUTY_NOT_DRIVING, onDutyName);

        String offDutyName = resourceModel.getString(R.string.eld_status_name_off_duty);
        statusIdToName.put(EldConstants.STATUS_PERSONAL_CONVEYANCE, offDutyName);
        statusIdToName.put(EldConstants.STATUS_OFF_DUTY, offDutyName);
        statusIdToName.put(EldConstants.STATUS_BREAK, offDutyName);

        statusIdToName.put(EldConstants.STATUS_SLEEPER_BERTH,
                resourceModel.getString(R.string.eld_status_name_sleeper_birth));

        return statusIdToName;
    }

    /**
     * Provide a map which allow each non duty status to be translated into user
     * friendly message to be placed in the grid and on the daily log
     *
     * @return the ready to use for grid translations for ELD event types
     */
    public static Map<String, String> createMapEldEventTypeToNameForGrid(ResourceResolverModel resourceModel) {
        Map<String, String> eventIdToName = new HashMap<>();

        // Keys are event types, not statuses. Moving shows as driving; engine power up and
        // stationary show as on duty; engine power down and the record begin/end markers show as
        // off duty.
        eventIdToName.put(EldConstants.EVENT_TYPE_MOVING,
                resourceModel.getString(R.string.eld_status_name_driving));
        String onDutyName = resourceModel.getString(R.string.eld_status_name_on_duty);
        eventIdToName.put(EldConstants.EVENT_TYPE_ENGINE_POWER_UP, onDutyName);
        eventIdToName.put(EldConstants.EVENT_TYPE_STATIONARY, onDutyName);
        String offDutyName = resourceModel.getString(R.string.eld_status_name_off_duty);
        eventIdToName.put(EldConstants.EVENT_TYPE_ENGINE_POWER_DOWN, offDutyName);
        eventIdToName.put(EldConstants.EVENT_TYPE_RECORD_END, offDutyName);
        eventIdToName.put(EldConstants.EVENT_TYPE_RECORD_BEGIN, offDutyName);

        return eventIdToName;
    }

    /**
     * True if a TelematicEldEvent is either a "malfunction set" or "malfunction
     * clear" with an id that matches with the one passed as parameter.
     * Otherwise returns false.
     *
     * @param event   the event to validate
     * @param tripId  the idToCheckAgainst to match the event with
     * @return true if the event passes these validations. Otherwise returns
     * false
     */
    public static boolean isMalfunctionSetOrClearById(TelematicEldEvent event, String tripId) {
        // The event must not be null. An event without a malfunctionId never matches, and a null
        // tripId never matches either.
        return (EldConstants.EVENT_TYPE_MALFUNCTION_SET.equals(event.eventType)
                || EldConstants.EVENT_TYPE_MALFUNCTION_CLEAR.equals(event.eventType))
                && event.malfunctionId != null
                && event.malfunctionId.equals(tripId);
    }

    /**
     * True if a TelematicEldEvent is of the original type or of the clear type
     * for the same idToCheckAgainst. Otherwise returns false.
     *
     * @param event         the event to validate
     * @param setEvent      the type of the Original event is MalfunctionSet/DataDiagnosticSet
     * @param clearedEvent  the type of the Clearing event is MalfunctionClear/DataDiagnosticClear
     * @param malfuncTripId the idToCheckAgainst to match the event with
     * @return true if the event passes these validations. Otherwise returns
     * false
     */
    public static boolean isMalfuncDataEventById(
            @NonNull TelematicEldEvent event,
            @NonNull String setEvent,
            @NonNull String clearedEvent,
            @NonNull String malfuncTripId
    ) {
        // The id may match either diagnosticId or malfunctionId. Null ids on the event cause no
        // error, because equals is called on malfuncTripId.
        return (setEvent.equals(event.eventType) || clearedEvent.equals(event.eventType))
                && (malfuncTripId.equals(event.diagnosticId) || malfuncTripId.equals(event.malfunctionId));
    }

    /**
     * True if a TelematicEldEvent is of the type passed in the eventType
     * parameter and that has an id that matches with the one passed as
     * parameter.
     *
     * @param event    the event to validate
     * @param eventType type of the event to validate
     * @param tripId  the idToCheckAgainst to match the event with
     * @return true if the event passes these validations. Otherwise returns
     * false
     */
    public static boolean isSetMalfuncDataEventById(@NonNull TelematicEldEvent event, @NonNull String eventType, @NonNull String tripId) {
        // Passing the same type as both set and clear narrows the match to that single type.
        return isMalfuncDataEventById(event, eventType, eventType, tripId);
    }

    /**
     * Get date id for presenting on custom views like car selection view for ELD.
     * The date is formatted in the ELD time zone of the user.
     *
     * @param date date to convert to day id
     * @return day id for the date provided
     */
    public static Single<String> getUiDayId(Core360User user, EldDataAccess eldDataAccess, Date date) {
        // The time zone arrives asynchronously from eldDataAccess. The date, which must not be
        // null, is read only when that value arrives, and it is shown as the start of its day in
        // that zone.
        return eldDataAccess.getEldTimezone(user)
                .map(timeZone -> {
                    return EldDateHelper
                            .getNavDayFormatter(timeZone)
                            .format(EldDateHelper.getStartOfTheDay(date.getTime(), timeZone));
                });
    }

}
