/*
 * Header view contract for a roadside inspection screen, adding to the driver-logs header view. A
 * presenter pushes each header field through its own display method, so name, co-drivers, license,
 * vehicle, carrier, time zone, location, indicators, odometer and shipments can be filled or
 * refreshed independently and in any order. Malfunctions, diagnostic indicators and shipment ids
 * arrive as HashSets, so they carry distinct values with no defined order. The odometer is a boxed
 * Double, so a view implementation must accept a null value.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public interface EldRoadInspectionHeaderView extends EldDriverLogsInfoHeaderView {

    void displayName(String firstName, String lastName);

    void displayCoDrivers(List<String> coDrivers);

    void displayLicense(String licenseNumber, String licenseState);

    void displayManufacturer(String make, String model);

    void displayVIN(String vin);

    void displayTractorId(String tractorId);

    void displayTrailerIds(List<String> trailerIds);

    void displayCarrierName(String carrierName, String carrierOfficialLine);

    void displayUTCOffset(TimeZone timeZone);

    void displayCurrentLocation(String location);

    void displayMalfunctions(HashSet<String> malfunctions);

    void displayDiagnosticIndicators(HashSet<String> diagnosticIndicators);

    void displayOdometer(Double odometer);

    void displayShipmentIds(HashSet<String> shipmentIds);

    void displayStatus(boolean unidentifiedSelected);

}
