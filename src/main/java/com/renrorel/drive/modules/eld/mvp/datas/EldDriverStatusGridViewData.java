package com.renrorel.drive.modules.eld.mvp.datas;

import com.renrorel.drive.R;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.EldHelpers;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.drew.lang.annotations.NotNull;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data holder for ELD statuses, ELD events
 */
public class EldDriverStatusGridViewData {

    private static final Logger log = LoggerFactory.getLogger(
            EldDriverStatusGridViewData.class);

    private final long startTimeEldEventDay;
    /**
     * Preceding event to one when day start - for easy values calculation
     */
    private EldEvent eldEventPrevious;
    private List<EldEvent> eldEventList;
    private Map<String, Long> statusDuration;
    private final List<String> statusNameToShow;
    private final Map<String, String> mapStatusIdToName;
    /**
     * List of statuses that should be highlighted in UI
     */
    private List<String> statusIdsToHighlight;
    /**
     * Mapping of the event types of events without status to names for presentation.
     * Kept apart from {@link #mapStatusIdToName}, which is looked up by status id.
     */
    private Map<String, String> mapEventTypeIdToName;

    @NotNull
    public EldDriverStatusGridViewData(Map<String, String> mapStatusIdToName, long startTimeEldEventDay,
                                       List<String> statusNameToShow, Map<String, String> mapEventTypeIdName) {
        mapEventTypeIdToName = mapEventTypeIdName;
        this.statusNameToShow = statusNameToShow;
        this.mapStatusIdToName = mapStatusIdToName;
        this.startTimeEldEventDay = startTimeEldEventDay;
        // Every shown status starts at zero, so each row has a duration even when no event of that
        // status occurs in the day.
        this.statusDuration = new HashMap<>();

        for (String statusNameTmp : statusNameToShow) {
            this.statusDuration.put(statusNameTmp, 0L);
        }
    }

    public EldEvent getEldEventPrevious() {
        return eldEventPrevious;
    }

    public void setEldEventPrevious(EldEvent eldEventPrevious) {
        this.eldEventPrevious = eldEventPrevious;
    }

    public List<EldEvent> getEldEventList() {
        return eldEventList;
    }

    public void setEldEventList(List<EldEvent> eldEventList) {
        this.eldEventList = eldEventList;
    }

    public Map<String, Long> getStatusDuration() {
        return statusDuration;
    }

    public Map<String, String> getMapStatusIdToName() {
        return mapStatusIdToName;
    }

    public Long getStartTimeEldEventDay() {
        return startTimeEldEventDay;
    }

    public long getTimeForStatusName(String statusName) {
        Long value = statusDuration.get(statusName);
        // Names never seen give 0 instead of null.
        return value == null ? 0 : value;
    }

    public List<String> getStatusIdsToHighlight() {
        return statusIdsToHighlight;
    }

    public void setStatusIdsToHighlight(List<String> statusIdsToHighlight) {
        this.statusIdsToHighlight = statusIdsToHighlight;
    }

    /**
     * @return get list of status to show in UI as ordered collection
     */
    public List<String> getStatusNameToShow() {
        return statusNameToShow;
    }

    /**
     * @param event {@link EldEvent} for which y level is required
     * @return value of y level for drawing
     */
    public int getYLevelForStatus(EldEvent event) {
        // The y level is the index in statusNameToShow. An unmapped event, or a name not in that
        // list, gives -1.
        return statusNameToShow.indexOf(getStatusName(event));
    }

    @Override
    public String toString() {
        return "EldDriverStatusGridViewData{" +
                "startTimeEldEventDay=" + startTimeEldEventDay +
                ", eldEventPrevious=" + eldEventPrevious +
                ", eldEventList=" + eldEventList +
                '}';
    }

    /**
     * Calculate duration spent in each state in ms according to {@link #eldEventPrevious}
     * {@link #eldEventList}.
     */
    public void calculateTimeSpentStatus() {
        if (CollectionHelper.nullOrEmpty(eldEventList)
                && eldEventPrevious == null) {
            return;
        }

        String previousNameConstant = null;
        // Time before the first event of the day is charged to the preceding event's status.
        // Without one, it goes under the null key.
        long previousEventTime = startTimeEldEventDay;

        if (eldEventPrevious != null) {
            previousNameConstant = getStatusName(eldEventPrevious); //init name
            if (previousNameConstant != null) {
                // Only this status is reset to zero. The entry also appears for a name outside the
                // shown list.
                statusDuration.put(previousNameConstant, 0L); //set duration to zero
            }
        }

        for (EldEvent eldEventTmp : eldEventList) {
            // Skipped events don't move previousEventTime, so their time is charged to the status
            // in force before them.
            if (eldEventTmp.getWhenOccurred() == null) {
                continue;
            }

            String statusNameConstant = getStatusName(eldEventTmp);
            if (statusNameConstant == null) {
                continue;
            }

            long currentEventTimeDuration =
                    eldEventTmp.getWhenOccurred().getTime() -
                            previousEventTime;
            Long duration = statusDuration.get(previousNameConstant);
            if (duration == null) {
                duration = 0L;
            }
            duration += currentEventTimeDuration;
            statusDuration.put(previousNameConstant, duration);

            //put values
            previousEventTime = eldEventTmp.getWhenOccurred().getTime();
            previousNameConstant = statusNameConstant;
        }
    }

    /**
     * Method create list of status names sorted in predefined order for displaying in UI.
     *
     * @param resolver currently used resolver
     * @return list of status names sorted in predefined order
     */
    public static List<String> createStatusNameToShow(ResourceResolverModel resolver) {
        // The list order sets the y levels: on duty 0, driving 1, sleeper berth 2, off duty 3.
        // Arrays.asList gives a fixed-size list.
        return Arrays.asList(
                resolver.getString(R.string.eld_status_name_on_duty),
                resolver.getString(R.string.eld_status_name_driving),
                resolver.getString(R.string.eld_status_name_sleeper_birth),
                resolver.getString(R.string.eld_status_name_off_duty));
    }

    /**
     * Get name of the status / non status event by finding it in the {@link #mapEventTypeIdToName}
     * or in the second mapping {@link #mapStatusIdToName}
     *
     * @param eldEvent ELD event to return the name for
     * @return name, or <code>null</code> when it is not mapped
     */
    public String getStatusName(EldEvent eldEvent) {
        // Events without a status are named by event type, all others by status id.
        if (eldEvent.getStatus() == null) {
            return mapEventTypeIdToName.get(eldEvent.getEventType());
        }

        return mapStatusIdToName.get(eldEvent.getStatusId());
    }

    /**
     * Create transformer for creating {@link EldDriverStatusGridViewData}. Events with a status
     * are named through the status map, events without a status through the event type map.
     */
    public static class EventGridViewDataTransformer implements SingleTransformer<List<EldEvent>,
            EldDriverStatusGridViewData> {

        /**
         * String ID of the day
         */
        private String dayId;
        private TimeZone timeZone;
        /**
         * Start time of the {#dayId}
         */
        private long timeStartEldEventDay;
        private ResourceResolverModel resResolver;
        private EldDataAccess eldDataAccess;
        private Core360User driver;

        /**
         * Mapping <statusId, nameToPresent>
         */
        private final Map<String, String> mapStatus;
        /**
         * Mapping <eventType, nameToPresent> for eventType that have no status and are presented
         * as a status.
         */
        private final Map<String, String> mapEventType;
        /**
         * List of statuses to be plotted in UI
         */
        private final List<String> statusNameUi;
        /**
         * List of statuses that should be highlighted in UI
         */
        private final List<String> highlightStatuses;
        /**
         * Allow previous event detection
         */
        private final boolean allowPreviousvent;
        /**
         * Source of the statuses to highlight
         */
        private final EldStatusHelper eldStatusHelper;

        /**
         * @param dayId              string ID of the day
         * @param timeZone           timezone of the day
         * @param resResolver        model for accessing resources
         * @param eldDataAccess      access to the stored ELD events
         * @param driver             driver whose events are shown
         * @param eldStatusHelper    source of the statuses to highlight
         * @param allowPreviousEvent whether the event preceding the day is looked up
         */
        public EventGridViewDataTransformer(
                String dayId,
                TimeZone timeZone,
                ResourceResolverModel resResolver,
                EldDataAccess eldDataAccess,
                Core360User driver,
                EldStatusHelper eldStatusHelper,
                boolean allowPreviousEvent) {
            this.dayId = dayId;
            this.timeZone = timeZone;
            this.resResolver = resResolver;
            this.eldDataAccess = eldDataAccess;
            this.driver = driver;
            // The day start is computed once from dayId and timeZone. Every grid built by this
            // transformer uses it as the start of its first interval.
            timeStartEldEventDay = EldDateHelper.getStartOfTheDay(dayId, timeZone).getTime();
            this.eldStatusHelper = eldStatusHelper;
            this.allowPreviousvent = allowPreviousEvent;
            // The maps and lists are built once here and shared by all grid data this transformer
            // creates.
            mapStatus = EldHelpers.createMapEldStatusIdToNameForGrid(resResolver);
            statusNameUi = EldDriverStatusGridViewData.createStatusNameToShow(resResolver);
            highlightStatuses = eldStatusHelper.getHighlightStatuses();
            mapEventType = EldHelpers.createMapEldEventTypeToNameForGrid(resResolver);
        }

        @Override
        public SingleSource<EldDriverStatusGridViewData> apply(@NonNull Single<List<EldEvent>> eldEventSingle) {

            return eldEventSingle.map(new Function<List<EldEvent>, EldDriverStatusGridViewData>() {
                @NonNull
                @Override
                public EldDriverStatusGridViewData
                apply(
                        @NonNull List<EldEvent> eldEvents)
                        throws Exception {

                    final EldDriverStatusGridViewData eventGridData =
                            new EldDriverStatusGridViewData(mapStatus,
                                    timeStartEldEventDay,
                                    statusNameUi,
                                    mapEventType);

                    //create an object with held data
                    eventGridData.setEldEventList(EldEvent.sortList(eldEvents, true));
                    eventGridData.setStatusIdsToHighlight(highlightStatuses);
                    return eventGridData;
                }
            }).flatMap(new Function<EldDriverStatusGridViewData, SingleSource<EldDriverStatusGridViewData>>() {
                @Override
                public SingleSource<EldDriverStatusGridViewData>
                apply(
                        @NonNull final EldDriverStatusGridViewData eventGridData)
                        throws Exception {

                    //finding out previous event is optional
                    if (!allowPreviousvent) {
                        return Single.just(eventGridData);
                    }

                    // The lookup is for the latest status change up to the day start. When none
                    // exists, toSingle passes on the grid data without a previous event.
                    return eldDataAccess
                            .mayLatestStatusChangeEventTill(driver.getUserId(),
                                    new Date(timeStartEldEventDay))
                            .doOnSuccess(new Consumer<EldEvent>() {
                                @Override
                                public void accept(@NonNull EldEvent eldEventSingle) {
                                    eventGridData.setEldEventPrevious(eldEventSingle);
                                }
                            })
                            .map(new Function<EldEvent, EldDriverStatusGridViewData>() {
                                @Override
                                public EldDriverStatusGridViewData apply(@NonNull EldEvent eldEvent) {
                                    return eventGridData;
                                }
                            }).toSingle(eventGridData);
                }
            })
                    .map(new Function<EldDriverStatusGridViewData, EldDriverStatusGridViewData>() {
                        @Override
                        public EldDriverStatusGridViewData
                        apply(
                                @NonNull EldDriverStatusGridViewData eventGridData)
                                throws Exception {
                            // This runs after the previous event is set, because the time before
                            // the first event of the day depends on it.
                            eventGridData.calculateTimeSpentStatus();
                            return eventGridData;
                        }
                    });
        }
    }
}
