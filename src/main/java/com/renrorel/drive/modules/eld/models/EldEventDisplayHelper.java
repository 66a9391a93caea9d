/*
 * Turns ELD events into localized one-line descriptions. eventDetails handles event types that
 * carry their own data, such as shipments, co-drivers, vehicles, malfunctions and violations. It
 * hands every other type to recordableDetails, which maps types to fixed strings and composes
 * status change text. getEventSecondaryDetails adds an assignment annotation from the event tags,
 * and the displayFilter value "roadInspectionLogsDisplay" changes what is shown for road
 * inspection logs.
 */
package com.renrorel.drive.modules.eld.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.data.PreviousEldStatus;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEventDisplayHelper
{
    private static final Logger log = LoggerFactory.getLogger(EldEventDisplayHelper.class);

    private final ResourceResolverModel resResolver;
    private final EldStatusHelper eldStatusHelper;

    public EldEventDisplayHelper(@NonNull DriveAppComponent appComponent)
    {
        resResolver = appComponent.resourceResolverModel();
        eldStatusHelper = appComponent.eldStatusHelper();
    }

    /**
     * Routes to eventDetails, which covers the types with event-specific data and falls back to
     * recordableDetails for the rest.
     */
    public String getEventTypeDetails(@NonNull EldEvent item, String displayFilter)
    {
        if (item instanceof EldEvent)
            return eventDetails(item, displayFilter);

        return recordableDetails(item, displayFilter);
    }

    /**
     * Returns the annotation for the first tag found, in this order: auto-assigned event, manually
     * assigned event, auto-assigned status change, manually assigned status change. It returns
     * null under the road inspection filter, when there are no tags, or when none of these tags is
     * present. Example: tags with both manuallyAssignedEvent and autoAssignedStatusChange give the
     * manual event annotation.
     */
    public String getEventSecondaryDetails(@NonNull EldEvent item, String displayFilter)
    {
        // Do not display the assignment annotations for road inspection logs
        if (!"roadInspectionLogsDisplay".equals(displayFilter)
                && !CollectionHelper.nullOrEmpty(item.getTags()))
        {
            if (item.getTags().contains("autoAssignedEvent"))
            {
                return resResolver.getString(R.string.eld_identification_annotation_auto);
            }
            if (item.getTags().contains("manuallyAssignedEvent"))
            {
                return resResolver.getString(R.string.eld_identification_annotation_manual);
            }
            if (item.getTags().contains("autoAssignedStatusChange"))
            {
                return resResolver.getString(R.string.eld_identification_status_annotation_auto);
            }
            if (item.getTags().contains("manuallyAssignedStatusChange"))
            {
                return resResolver.getString(R.string.eld_identification_status_annotation_manual);
            }
        }
        return null;
    }

    /**
     * Maps fixed event types to their resource strings and builds the text for status changes; an
     * unrecognized type is returned as its raw type string.
     */
    public String recordableDetails(@NonNull EldEvent item, String displayFilter)
    {
        switch (item.getEventType())
        {
            case "intermediateLog":
            {
                return resResolver.getString(R.string.eld_event_details_intermediate);
            }
            case "login":
            {
                return resResolver.getString(R.string.eld_event_details_login);
            }
            case "logout":
            {
                return resResolver.getString(R.string.eld_event_details_logout);
            }
            case "enginePowerUp":
            {
                return resResolver.getString(R.string.eld_event_details_engine_power_up);
            }
            case "enginePowerDown":
            {
                return resResolver.getString(R.string.eld_event_details_engine_power_down);
            }
            case "adverseConditions":
            {
                return resResolver.getString(R.string.eld_event_details_adverse_conditions);
            }
            case "eldConnected":
            {
                return resResolver.getString(R.string.eld_event_details_connected);
            }
            case "eldDisconnected":
            {
                return resResolver.getString(R.string.eld_event_details_disconnected);
            }
            case "dataOutputWeb":
            {
                return resResolver.getString(R.string.eld_event_details_data_transfer_web);
            }
            case "dataOutputEmail":
            {
                return resResolver.getString(R.string.eld_event_details_data_transfer_email);
            }
            case "moving":
            {
                return resResolver.getString(R.string.eld_event_details_moving);
            }
            case "stationary":
            {
                return resResolver.getString(R.string.eld_event_details_stationary);
            }
            case "dvir":
            {
                return resResolver.getString(R.string.eld_event_details_dvir);
            }
            case "recordBegin":
            {
                return resResolver.getString(R.string.eld_event_details_record_begin);
            }
            case "recordEnd":
            {
                return resResolver.getString(R.string.eld_event_details_record_end);
            }
            case "remark":
            {
                return resResolver.getString(R.string.eld_event_details_remark);
            }
            case "inspectionStart":
            {
                return resResolver.getString(R.string.eld_event_details_inspection_start);
            }
            case "inspectionEnd":
            {
                return resResolver.getString(R.string.eld_event_details_inspection_end);
            }
            case "applicationStart":
            {
                return resResolver.getString(R.string.eld_event_details_application_start);
            }
            case "rulesetChange":
            {
                return resResolver.getString(R.string.eld_event_details_ruleset_change);
            }
            case "yardMoveEnd":
            {
                return resResolver.getString(R.string.eld_event_details_yard_move_end);
            }
            case "personalConveyanceEnd":
            {
                return resResolver.getString(R.string.eld_event_details_personal_conveyance_end);
            }
            case "hosBigDayApplied":
            {
                return resResolver.getString(R.string.eld_event_details_short_haul_big_day_exception_applied);
            }
            case "statusChange":
            {
                CurrentEldStatus status = item.getStatus();
                // A status change without a status falls back to an unknown-status text, and one
                // without a previous status shows only the current name.
                if (status == null)
                    return resResolver.getString(R.string.eld_event_details_status_change_unknown);

                PreviousEldStatus previousStatus = status.getPreviousStatus();
                String currentStatusString = status.getName();
                if (previousStatus == null)
                    return resResolver.getString(R.string.eld_event_details_status_change_no_prev, currentStatusString);

                String prevStatusString = previousStatus.getName();
                // For road inspection logs, a status flagged as unpaid break, current or previous,
                // is shown with the off duty label.
                if ("roadInspectionLogsDisplay".equals(displayFilter))
                {
                    if (status.isFlagged(EldConstants.FLAG_SET_UNPAID_BREAK))
                    {
                        currentStatusString = resResolver.getString(R.string.label_eld_event_type_off_duty);
                    }
                    if (previousStatus.isFlagged(EldConstants.FLAG_SET_UNPAID_BREAK))
                    {
                        prevStatusString = resResolver.getString(R.string.label_eld_event_type_off_duty);
                    }
                }

                // A previous status flagged as yard move driving is shown with the yard move label
                // whatever the filter. This replaces the off duty substitution above when both
                // flags are set.
                if (item.getStatus().getPreviousStatus().isFlagged(EldConstants.FLAG_SET_YARD_MOVE_DRIVING))
                {
                    prevStatusString = resResolver.getString(R.string.eld_status_display_yard_move);
                }

                // A change between rulesets uses the ruleset status change text unless the event
                // is an edit. Example: previous ruleset A, current ruleset B and no edit status
                // give the ruleset text with both names; the same event with edit status "edit"
                // gives the plain text.
                if (!status.getRuleSetId().equals(previousStatus.getRuleSetId()) && (item.getEditStatus() == null || !"edit".equals(item.getEditStatus())))
                {
                    return resResolver.getString(R.string.eld_event_details_ruleset_status_change, prevStatusString, currentStatusString);
                }

                return resResolver.getString(R.string.eld_event_details_status_change, prevStatusString, currentStatusString);
            }
            default:
                return item.getEventType();
        }
    }

    /**
     * Formats event types whose text needs data from the event itself; any other type is passed to
     * recordableDetails with the same filter.
     */
    public String eventDetails(@NonNull EldEvent item, @Nullable String displayFilter)
    {
        switch (item.getEventType())
        {
            case "shipmentChange":
            {
                Set<String> shipments = item.getShipments();
                // A null or empty shipment set gives the no-shipments text.
                if (CollectionHelper.nullOrEmpty(shipments))
                    return resResolver.getString(R.string.eld_event_details_shipment_change_none);

                // The plural form is chosen by the number of shipments, which are joined with
                // commas. Example: two shipments A and B give the plural text with "A, B".
                return resResolver.getQuantityString(R.plurals.eld_event_details_shipment_change, shipments.size(), StringHelper.join(", ", shipments));
            }
            case "coDriverChange":
            {
                List<EldReference> coDrivers = item.getCoDrivers();
                if (CollectionHelper.nullOrEmpty(coDrivers))
                    return resResolver.getString(R.string.eld_event_details_co_drivers_change_none);

                // Co-drivers are listed by their reference names, with the plural form chosen by
                // their count.
                return resResolver.getQuantityString(R.plurals.eld_event_details_co_drivers_change, coDrivers.size(), StringHelper.join(", ", coDrivers, reference -> reference.name));
            }
            case "vehicleChange":
            {
                String primaryVehicle = item.getPrimaryVehicleName();
                // Without a primary vehicle name the no-vehicles text is shown, even when trailers
                // are present.
                if (StringHelper.isNullOrEmpty(primaryVehicle))
                    return resResolver.getString(R.string.eld_event_details_vehicles_change_none);

                List<EldReference> trailers = item.getTrailers();
                // A vehicle with no trailers uses a text holding only the vehicle name.
                if (trailers == null || trailers.size() == 0)
                    return resResolver.getString(R.string.eld_event_details_vehicles_change_no_trailers, primaryVehicle);

                // Otherwise the plural form follows the trailer count, and the text shows both the
                // vehicle and the comma-joined trailer names.
                return resResolver.getQuantityString(R.plurals.eld_event_details_vehicles_change, trailers.size(), primaryVehicle, StringHelper.join(", ", trailers, reference -> reference.name));
            }
            case "malfunctionSet":
            {
                // Malfunction and data diagnostic ids are turned into readable names by the two
                // lookup methods below, which fall back to an unknown label.
                return resResolver.getString(R.string.eld_event_details_malfunction_set, getMalfunctionName(item.getMalfunctionId()));
            }
            case "malfunctionClear":
            {
                return resResolver.getString(R.string.eld_event_details_malfunction_cleared, getMalfunctionName(item.getMalfunctionId()));
            }
            case "dataDiagnosticSet":
            {
                return resResolver.getString(R.string.eld_event_details_data_diag_set, getDataDiagnosticName(item.getDataDiagnosticId()));
            }
            case "dataDiagnosticClear":
            {
                return resResolver.getString(R.string.eld_event_details_data_diag_cleared, getDataDiagnosticName(item.getDataDiagnosticId()));
            }
            case "certified":
            {
                // Shows the certified day id as stored on the event.
                return resResolver.getString(R.string.eld_event_details_certified, item.getDayIdCertified());
            }
            case "hosViolation":
            {
                // Shows the violation description and the violation time formatted by DateHelper.
                return resResolver.getString(R.string.eld_event_details_hos_violation, item.getHosViolation().getViolationDescription(), DateHelper.toDateTimeString(item.getHosViolation().getWhenViolated()));
            }
            case "dvirInspectionComplete":
            {
                // An inspection without a vehicle shows an empty vehicle name.
                return resResolver.getString(R.string.eld_event_details_dvir_inspection_complete, (item.getDvirInspectionVehicle() == null ? "" : item.getDvirInspectionVehicle().name));
            }
            default:
                return recordableDetails(item, displayFilter);
        }
    }

    /**
     * Maps a malfunction id to its label; null and unrecognized ids both give the unknown
     * malfunction label.
     */
    public String getMalfunctionName(@Nullable String malfunction)
    {
        if (malfunction == null)
            return resResolver.getString(R.string.eld_malfunction_name_unknown);

        switch (malfunction)
        {
            case "malfunctionDataRecording":
                return resResolver.getString(R.string.eld_malfunction_name_data_recording);
            case "malfunctionDataTransfer":
                return resResolver.getString(R.string.eld_malfunction_name_data_transfer);
            case "malfunctionEngineSync":
                return resResolver.getString(R.string.eld_malfunction_name_engine_sync);
            case "malfunctionPositioning":
                return resResolver.getString(R.string.eld_malfunction_name_positioning);
            case "malfunctionPower":
                return resResolver.getString(R.string.eld_malfunction_name_power);
            case "malfunctionTiming":
                return resResolver.getString(R.string.eld_malfunction_name_timing);
            default:
                return resResolver.getString(R.string.eld_malfunction_name_unknown);
        }
    }

    /**
     * Maps a data diagnostic id to its label; null and unrecognized ids both give the unknown
     * diagnostic label.
     */
    public String getDataDiagnosticName(@Nullable String diagnostic)
    {
        if (diagnostic == null)
            return resResolver.getString(R.string.eld_data_diag_name_unknown);

        switch (diagnostic)
        {
            case "diagnosticDataRecording":
                return resResolver.getString(R.string.eld_data_diag_name_data_recording);
            case "diagnosticDataTransfer":
                return resResolver.getString(R.string.eld_data_diag_name_data_transfer);
            case "diagnosticEngineSync":
                return resResolver.getString(R.string.eld_data_diag_name_engine_sync);
            case "diagnosticMissingDataElements":
                return resResolver.getString(R.string.eld_data_diag_name_missing_data);
            case "diagnosticPower":
                return resResolver.getString(R.string.eld_data_diag_name_power);
            case "diagnosticUnidentifiedDriving":
                return resResolver.getString(R.string.eld_data_diag_name_unidentfied_driving);
            default:
                return resResolver.getString(R.string.eld_data_diag_name_unknown);
        }
    }
}
