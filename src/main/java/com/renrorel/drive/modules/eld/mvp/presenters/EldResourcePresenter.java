/*
 * Builds a timeline of the resources a driver had during one log day: vehicle, trailers,
 * co-drivers and shipments, each with the time it started and stopped. It first loads the driver's
 * ELD time zone to set the day's start and end. It then merges three queries over the resource
 * event types: events inside the day, the latest ones before it, and the first ones after it. The
 * merged list is processed four times, once per category: filter to the relevant types, sort by
 * occurrence time, then replay the events to open and close entries. The four results are appended
 * in a fixed order and displayed. startTimeOfTheDay and endTimeOfTheDay are set in the first step
 * and read later by getResourceData.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.mvp.datas.eldResource.EldResourceData;
import com.renrorel.drive.modules.eld.mvp.datas.eldResource.EldResourceEntry;
import com.renrorel.drive.modules.eld.mvp.datas.eldResource.EldResourceHeader;
import com.renrorel.drive.modules.eld.mvp.views.EldResourceView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.norlebex.drive.lib.lambda.Func1;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldResourcePresenter extends LoadingPresenter<EldResourceView> {
    private final static Logger log = LoggerFactory.getLogger(EldResourcePresenter.class);

    /**
     * These event types are used both in the three queries and as the set that the per-category
     * filters choose from.
     */
    private static final List<String> EVENT_TYPES_RESOURCE = CollectionHelper.toArrayList(new String[]{
            "vehicleChange",
            "coDriverChange",
            "shipmentChange",
            "logout",
            "login"
    });

    private final EldDataAccess eldDataAccess;
    private final EldModel eldModel;
    private final DatabaseFactory databaseFactory;
    private final ResourceResolverModel resResolver;

    private final String dayId;
    private final String driverId;

    /**
     * These are written in startLoadingData once the time zone arrives. getResourceData compares
     * event times against them, so it depends on that step having run first.
     */
    private Date startTimeOfTheDay;
    private Date endTimeOfTheDay;

    public EldResourcePresenter(DriveAppComponent appComponent, String driverId, String dayId) {
        super(appComponent);
        this.eldDataAccess = appComponent.eldDataAccess();
        this.eldModel = appComponent.eldModel();
        this.databaseFactory = appComponent.databaseFactory();
        this.resResolver = appComponent.resourceResolverModel();
        this.dayId = dayId;
        this.driverId = driverId;
    }

    @Override
    public void startLoadingData() {
        // Each load makes a new list, which the chained lambdas fill in this order: vehicle,
        // trailer, co-driver, shipment.
        List<EldResourceData> list = new ArrayList<>();

        actionDisposables.add(prepare(
                    eldDataAccess.getEldTimezone(driverId).flatMapObservable(timezone -> {
                            // The bounds come from the driver's ELD time zone, so the day edges
                            // match the day given by dayId in that zone.
                            this.startTimeOfTheDay = EldDateHelper.getStartOfTheDay(dayId, timezone);
                            this.endTimeOfTheDay = EldDateHelper.getEndOfTheDay(dayId, timezone);

                            // The query before the day supplies the resources carried into it, and
                            // the query after it supplies the change that ends them. Without
                            // these, entries could not open before the day begins or close after
                            // it ends.
                            return Observable.merge(
                                    eldDataAccess.getEldEventsOfEventTypes(driverId, dayId, EVENT_TYPES_RESOURCE),
                                    eldDataAccess.getLatestEventsBefore(driverId, EVENT_TYPES_RESOURCE, startTimeOfTheDay),
                                    eldDataAccess.getFirstEventsAfter(driverId, EVENT_TYPES_RESOURCE, endTimeOfTheDay)
                            );

                    })
                ).toList()
                .flatMapMaybe(events -> {
                    // With no events the Maybe completes empty. The subscriber handles only
                    // success and error, so display is not called and the view keeps what it had.
                    if (CollectionHelper.nullOrEmpty(events)) {
                        return Maybe.empty();
                    }

                    // Each flatMap appends the previous category's rows and then requests the next
                    // category. All four steps see the same events list.
                    // eldEventsToEldResourceData wraps a Maybe.just, so the chain reaches the
                    // final map that returns the filled list.
                    return eldEventsToEldResourceData(events, "vehicle")
                            .flatMap(d -> {
                                list.addAll(d);
                                return eldEventsToEldResourceData(events, "trailer");
                            }).flatMap(d -> {
                                list.addAll(d);
                                return eldEventsToEldResourceData(events, "co-driver");
                            }).flatMap(d -> {
                                list.addAll(d);
                                return eldEventsToEldResourceData(events, "shipment");
                            }).map(d -> {
                                list.addAll(d);
                                return list;
                            });
                })
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(d ->
                    getView().display(d)
                , e ->
                    log.error("load and show resrouce data error. ", e)
            )
        );
    }

    /**
     * Chooses the event filter for the category. Vehicle and trailer share one filter:
     * vehicleChange, login and logout. Shipment uses shipmentChange and logout. Co-driver uses
     * only coDriverChange, so a logout never closes a co-driver entry. Any other category throws
     * IllegalArgumentException here, before the Maybe is built.
     */
    private Maybe<List<EldResourceData>> eldEventsToEldResourceData(List<EldEvent> events, String category) {
        Func1<EldEvent, Boolean> mapFunction;

        switch (category) {
            case "vehicle":
            case "trailer":
                mapFunction = event -> ("vehicleChange".equals(event.getEventType()) ||
                        "logout".equals(event.getEventType()) ||
                        "login".equals(event.getEventType()));
                break;
            case "shipment":
                mapFunction = event -> ("shipmentChange".equals(event.getEventType()) ||
                        "logout".equals(event.getEventType()));
                break;
            case "co-driver":
                mapFunction = event -> ("coDriverChange".equals(event.getEventType()));
                break;
            default:
                throw new IllegalArgumentException("Invalid eld resource data category: " + category);
        }

        return Maybe.just(events)
                .map(eventList ->
                        CollectionHelper.pureFilter(eventList, mapFunction)
                ).map(eventList ->
                    CollectionHelper.sort(eventList, event ->
                            event.getWhenOccurred(), true)
                ).map(eventList ->
                    getResourceData(eventList, category)
                );
    }

    /**
     * Turns one category's time-ordered events into a header followed by entries. Each entry has a
     * start time and, once closed, an end time. The list is empty when no entry is produced.
     */
    private List<EldResourceData> getResourceData(List<EldEvent> events, String category) {
        List<EldResourceData> result = new ArrayList<>();
        EventsToResourecDataProcessor eventToResourceDataProcessor = new EventsToResourecDataProcessor();

        // Only events from other days can be dropped. An event before the day start that carries
        // no ids would only close entries before the day. An event after the day end that carries
        // ids would only open entries after it. What survives is earlier events with ids, which
        // open entries that carry into the day, and later events with no ids, which close them.
        CollectionHelper.removeByPredicate(events, event -> {
            if (!dayId.equals(event.getDayId())) {
                List<String> ids = eventToResourceDataProcessor.getResourceDataIds(category, event);

                if (event.getWhenOccurred().getTime() < startTimeOfTheDay.getTime() && CollectionHelper.nullOrEmpty(ids)) {
                    return true;
                }

                if (event.getWhenOccurred().getTime() > endTimeOfTheDay.getTime() && !CollectionHelper.nullOrEmpty(ids)) {
                    return true;
                }
            }

            return false;
        });

        if (CollectionHelper.nullOrEmpty(events)) {
            return result;
        }

        // The reducer walks the events in list order and accumulates into result. At each step, an
        // entry that has timeFrom but no timeTo counts as still open.
        CollectionHelper.reduce(events, (event, entries) -> {
            List<String> ids = eventToResourceDataProcessor.getResourceDataIds(category, event);

            List<EldResourceData> filteredEntries = CollectionHelper.pureFilter(entries, d ->{
                if (!(d instanceof EldResourceEntry)) {
                    return false;
                }

                EldResourceEntry entry = (EldResourceEntry) d;
                return entry.getTimeTo() == null && entry.getTimeFrom() != null;
            });

            List<String> idsPresent = CollectionHelper.map(filteredEntries, d -> {
                if (!(d instanceof EldResourceEntry)) {
                    return null;
                }

                return ((EldResourceEntry) d).getId();
            });

            // An event that carries no ids, such as a logout for vehicle, trailer or shipment,
            // closes every open entry at that event's time.
            if (CollectionHelper.nullOrEmpty(ids)) {
                CollectionHelper.each(filteredEntries, d -> ((EldResourceEntry) d).setTimeTo(event.getWhenOccurred()));
            } else if (!CollectionHelper.nullOrEmpty(ids)){
                CollectionHelper.each(filteredEntries, d -> {
                    EldResourceEntry entry = (EldResourceEntry) d;

                    // An entry with a null id is never closed by an event that carries ids; only
                    // an event with no ids ends it.
                    if (entry.getId() == null)  {
                        return;
                    }

                    if (!ids.contains(entry.getId())) {
                        entry.setTimeTo(event.getWhenOccurred());
                    }
                });

                CollectionHelper.each(ids, id -> {
                    if (!idsPresent.contains(id)) {
                        entries.add(eventToResourceDataProcessor.createEldResourceEntry(id, 1, category, event));
                    }
                });
            }

            return entries;
        }, result);

        // A category with no entries gets no header, so it adds nothing to the displayed list.
        if (CollectionHelper.nullOrEmpty(result)) {
            return result;
        }

        // The header goes in front at level 0, and the entries below it were created at level 1.
        result.add(0, eventToResourceDataProcessor.createEldResourceHeader(resResolver, category));

        return result;
    }

    private static class EventsToResourecDataProcessor {
        private HashMap<String, Function<EldEvent, Object>> propertyExtractorMap = new HashMap<>();

        EventsToResourecDataProcessor() {
        }

        /**
         * Returns the resource ids an event carries for the category. Vehicle gives at most one
         * id. Logout gives an empty list for vehicle, trailer and shipment, which makes it close
         * their open entries. Co-driver takes the ids whatever the event type is.
         */
        List<String> getResourceDataIds(String category, EldEvent event) {
            List<String> d;

            switch (category) {
                case "vehicle":
                    d = new ArrayList<>();

                    if (event.getPrimaryVehicleId() != null && !"logout".equals(event.getEventType())) {
                        d.addAll(CollectionHelper.itemToList(event.getPrimaryVehicleId()));
                    }
                    break;
                case "trailer":
                    ArrayList<EldReference> trailors = event.getTrailers();

                    d = new ArrayList<>();
                    if (!CollectionHelper.nullOrEmpty(trailors) && !"logout".equals(event.getEventType())) {
                        d.addAll(CollectionHelper.map(trailors, trailor -> trailor.id));
                    }
                    break;
                case "shipment":
                    HashSet<String> shipments = event.getShipments();

                    d = new ArrayList<>();

                    if (!CollectionHelper.nullOrEmpty(shipments) && !"logout".equals(event.getEventType())) {
                        d.addAll(CollectionHelper.toList(shipments));
                    }
                    break;
                case "co-driver":
                    d = CollectionHelper.nullOrEmpty(event.getCoDrivers()) ?
                            new ArrayList<>() : CollectionHelper.map(event.getCoDrivers(), coDriver -> coDriver.id);
                    break;
                default:
                    throw new IllegalArgumentException("invalid EldResourceData category " + category);
            }

            return d;
        }


        /**
         * Maps the category to its label string. getResourceData passes only the four categories
         * that eldEventsToEldResourceData accepts, so each call here gets a label resource.
         */
        EldResourceHeader createEldResourceHeader(ResourceResolverModel resolverModel, String category) {
            Integer labelResId;

            switch (category) {
                case "vehicle":
                    labelResId = R.string.label_eld_resource_vehicle;
                    break;
                case "trailer":
                    labelResId = R.string.label_eld_resource_trailer;
                    break;
                case "shipment":
                    labelResId = R.string.label_eld_resource_shipment;
                    break;
                case "co-driver":
                    labelResId = R.string.label_eld_resource_co_driver;
                    break;
                default:
                    labelResId = null;
                    break;
            }

            return new EldResourceHeader(resolverModel.getString(labelResId.intValue()), 0, category);
        }

        /**
         * Vehicle entries use the event's primary vehicle name whatever the id is. A shipment uses
         * its id as the label. Trailers and co-drivers are looked up by id and get a null label
         * when there is no match. timeTo is null, so the new entry starts out open.
         */
        EldResourceEntry createEldResourceEntry(String id, int level, String category, EldEvent event) {
            String label = null;

            switch (category) {
                case "trailer":
                    EldReference trailer = CollectionHelper.findItemByPredicate(event.getTrailers(), d -> d.id.equals(id));
                    label = trailer == null ? null : trailer.name;
                    break;
                case "vehicle":
                    label = event.getPrimaryVehicleName();
                    break;
                case "co-driver":
                    EldReference coDriver = CollectionHelper.findItemByPredicate(event.getCoDrivers(), d -> d.id.equals(id));
                    label = coDriver == null ? null : coDriver.name;
                    break;

                case "shipment":
                    label = id;
                    break;
                default:
                    break;
            }

            return new EldResourceEntry(id, label, level, category, event.getWhenOccurred(), null);
        }
    }
}
