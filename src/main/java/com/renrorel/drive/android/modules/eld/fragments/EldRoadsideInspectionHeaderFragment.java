/*
 * Fills a roadside inspection header with label-value rows for the driver, licence, carrier,
 * vehicle, ELD device, distances, engine hours, location and record counts. displayInfo hands the
 * driver, locale, time zone and day to the presenter's load. Each display method sets one row
 * found by id in the layout, and most of them substitute a none or unknown text when the input is
 * missing. Every display method reads getView(), so it may run only while the fragment's view
 * exists; display(boolean) shows or hides the whole header.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.support.annotation.NonNull;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.mvp.presenters.EldRoadInspectionHeaderPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldRoadInspectionHeaderView;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EldRoadsideInspectionHeaderFragment extends LoadingFragment<EldRoadInspectionHeaderView,
        EldRoadInspectionHeaderPresenter<EldRoadInspectionHeaderView>>
                    implements EldRoadInspectionHeaderView
{
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_road_inspec_header;
    }

    @Override
    protected int getContentViewId() {
        return R.id.content;
    }

    @NonNull
    @Override
    public EldRoadInspectionHeaderPresenter<EldRoadInspectionHeaderView> createPresenter() {
        return new EldRoadInspectionHeaderPresenter<>(DriveApplication.getAppComponent(this));
    }

    @Override
    public void displayName(String name, String surname) {
        // Name and surname are joined with the shared separator format string.
        LabelValueView label=getView().findViewById(R.id.label_value_driver);
        label.setValue(getString(R.string.format_strings_with_separator,name,surname));
    }

    @Override
    public void displayStatus(boolean eldState) {
        LabelValueView label=getView().findViewById(R.id.label_value_exempt);
        // true selects the exempted text, false the not-exempted one.
        int stringRes=(eldState)?R.string.label_eld_exempted_true:R.string.label_eld_exempted_false;
        label.setValue(getActivity().getString(stringRes));
    }

    @Override
    public void displayLicense(String licenseNumber, String licenseState) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_license));
        // A null or empty number shows the none text and ignores the state; a number with an empty
        // state is shown alone, and with a state the two are joined by the separator format,
        // number first.
        if (StringHelper.isNullOrEmpty(licenseNumber))
        {
            licenseNumber=getString(R.string.eld_header_driver_license_none);
        }
        else if (!StringHelper.isNullOrEmpty(licenseState) || StringHelper.isNullOrEmpty(licenseNumber))//skip appending if either is empty
        {
            licenseNumber=getString(R.string.format_strings_with_separator,licenseNumber,licenseState);
        }
        labelValueView.setValue(licenseNumber);
    }

    @Override
    public void displayManufacturer(String eldManufacturer, String eldModelName) {
        LabelValueView label=getView().findViewById(R.id.label_value_manufacture);
        // Manufacturer comes first, then model, joined by the separator format.
        label.setValue(getString(R.string.format_strings_with_separator,eldManufacturer,eldModelName));
    }

    @Override
    public void displayCoDrivers(List<String> strings) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_co_driver));
        // A non-null list is printed in bracketed form such as [A, B], so an empty list shows as
        // []; only null gives the none text.
        if (strings!=null)
        {
            String value=Arrays.toString(strings.toArray());
            labelValueView.setValue(value);
        }
        else
        {
            labelValueView.setValue(getString(R.string.eld_header_drivers_none));
        }
    }

    @Override
    public void displayTrailerIds(List<String> strings) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_trailer_id));
        // Same rule as for co-drivers: only null falls back to the none text.
        if (strings!=null)
        {
            String value=Arrays.toString(strings.toArray());
            labelValueView.setValue(value);
        }
        else
        {
            labelValueView.setValue(getString(R.string.eld_header_trailers_none));
        }
    }

    @Override
    public void displayUTCOffset(TimeZone timeZone) {
        // Without a time zone the row keeps whatever it showed before.
        if (timeZone==null)
            return;
        LabelValueView text=getView().findViewById(R.id.label_value_period_start_and_UTC);
        // The offset text comes from DateHelper and is put into the midnight and UTC label format.
        text.setValue(getString(R.string.label_midnight_and_utc_offset,DateHelper.getTimeZoneOffset(timeZone)));
    }

    @Override
    public void displayShipmentIds(HashSet<String> strings) {
        LabelValueView labelValue=getView().findViewById(R.id.label_value_shipping_id);
        // Here null and empty both give the none text; otherwise the set is printed in brackets in
        // its iteration order.
        if (!CollectionHelper.nullOrEmpty(strings))
        {
            String value=Arrays.toString(strings.toArray());
            labelValue.setValue(value);
        }
        else
        {
            labelValue.setValue(getString(R.string.eld_header_shipment_none));
        }
    }

    @Override
    public void displayTractorId(String s) {
        LabelValueView view=getView().findViewById(R.id.label_value_tractor_id);
        // Only null falls back to the none text; an empty string is shown as it is.
        if (s!=null)
        {
            view.setValue(s);
        }
        else
        {
            view.setValue(getString(R.string.eld_header_vehicle_none));
        }
    }

    @Override
    public void displayVIN(String s) {
        LabelValueView view=getView().findViewById(R.id.label_value_tractor_vin);
        if (s!=null)
        {
            view.setValue(s);
        }
        else
        {
            view.setValue(getString(R.string.eld_header_vehicle_none));
        }
    }

    @Override
    public void displayCarrierName(String carrierName, String carrierDot) {
        LabelValueView view=getView().findViewById(R.id.label_value_carrier_name);
        // Only the carrier name decides the fallback; when it is present, the DOT value is placed
        // first, then the name.
        if (carrierName==null)
        {
            view.setValue(getString(R.string.eld_header_vehicle_none));
        }
        else
        {
            view.setValue(getString(R.string.format_strings_with_separator,carrierDot,carrierName));
        }
    }

    @Override
    public void displayMalfunctions(HashSet<String> malfunctions) {
        LabelValueView label=((LabelValueView)getView().findViewById(R.id.label_value_malfunction));
        // Null and empty sets both count as zero, and the presenter turns the count into the shown
        // text.
        int malfunctionsSize=(CollectionHelper.nullOrEmpty(malfunctions))?0:malfunctions.size();
        label.setValue(getPresenter().getStringYesNoCount(malfunctionsSize));
    }

    @Override
    public void displayDiagnosticIndicators(HashSet<String> diagnoticIndicators) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_data_indicator));
        int indicatorSize=(CollectionHelper.nullOrEmpty(diagnoticIndicators))?0:diagnoticIndicators.size();
        labelValueView.setValue(getPresenter().getStringYesNoCount(indicatorSize));
    }

    @Override
    public void displayTotalDistanceToday(double distanceMeters) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_total_distance));
        // The input is in metres and is divided by 1000 for the kilometre formatter, so 12500 m is
        // passed as 12.5.
        labelValueView.setValue(DistanceHelper.distanceKmToString(getActivity(),distanceMeters/1000,false));
    }

    @Override
    public void displayOdometer(Double odometer) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_odometer));
        // Null or negative readings show the unknown text; other readings are divided by 1000 like
        // the total distance, so 250000 is passed as 250.0.
        String valueStr=(odometer==null || odometer<0)?getString(R.string.unknown_short):
                DistanceHelper.distanceKmToString(getActivity(),odometer/1000,true);
        labelValueView.setValue(valueStr);
    }

    @Override
    public void displayCurrentLocation(String currentLocation) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_curr_location));
        labelValueView.setValue((currentLocation==null)?getString(R.string.unknown_short):(currentLocation));
    }

    @Override
    public void displayTotalEngineHours(Double engineHours) {
        LabelValueView labelValueView=((LabelValueView)getView().findViewById(R.id.label_value_total_hours));
        // Null or negative hours show the unknown text; other values get one decimal in the
        // default locale, so 1234.56 becomes 1234.6, with a comma as decimal mark in some locales.
        String valueStr=(engineHours==null || engineHours<0)?getString(R.string.unknown_short)
                :String.format("%.1f",engineHours);
        labelValueView.setValue(valueStr);
    }

    /**
     * The count goes straight to the presenter's text, as for malfunctions and indicators.
     */
    @Override
    public void displayUnidentifiedDriverRecords(int unidentifiedRecords) {
        ((LabelValueView)getView().findViewById(R.id.label_value_unidentified)).setValue(getPresenter().getStringYesNoCount(unidentifiedRecords));
    }

    public void display(boolean data)
    {
        View view=getView();
        // GONE also frees the header's space in the layout, which INVISIBLE would keep.
        int visibility=(data)?View.VISIBLE:View.GONE;
        view.setVisibility(visibility);
    }

    @Override
    public void displayInfo(Core360User driver,Locale locale,TimeZone timeZone,String dayId)
    {
        // Loading is left to the presenter; this fragment only shows the values it is given.
        getPresenter().executeLoadData(driver,locale,timeZone,dayId);
    }
}
