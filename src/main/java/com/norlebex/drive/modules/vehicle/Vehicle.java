/*
 * Describes a fleet vehicle record: identifiers such as the QR code id and per-source ids,
 * descriptive fields, group, division and terminal placement, telematics data, and a last-attached
 * date, which is the only value with a setter. The type string constants are the values that
 * getType is compared with here and in VehicleHelper.
 */
package com.norlebex.drive.modules.vehicle;

import com.renrorel.drive.modules.masterdata.data.IdProvider;
import com.norlebex.drive.modules.account.OriginSourceConstants;

import java.util.Date;

import org.json.JSONObject;

public interface Vehicle extends IdProvider {

  String TYPE_BUS = "bus";
  String TYPE_CAR = "car";
  String TYPE_CONCRETE_MIXER = "concrete-mixer";
  String TYPE_FLAT_DECK_TRAILER = "trailer_flat_deck";
  String TYPE_REFRIGERATED_TRAILER = "refrigerated-trailer";
  String TYPE_REFRIGERATED_TRUCK = "refrigerated-truck";
  String TYPE_TRACTOR = "tractor";
  String TYPE_TRAILER = "trailer";
  String TYPE_TRUCK = "truck";
  String TYPE_UTILITY = "utility";
  String TYPE_VAN = "van";

  String getQrCodeId();

  String getName();

  String getType();

  String getMake();

  String getModel();

  String getVehicleGroupId();

  String getDivisionId();

  String getTerminalId();

  Date getLastAttached();

  void setLastAttached(Date lastAttached);

  String getTelematicType();

  String getIcon();

  JSONObject getTelematicConnection();

  String getIdBySource(OriginSourceConstants.ORIGIN_TYPE source);

  String getDisplay();

  String toFullString();

  /**
   * True only for the eight powered types listed below. The trailer types and any unknown string
   * give false. Expects getType() to be non-null, because equals is called on its result.
   */
  static boolean isMainVehicle(Vehicle vehicle) {
    return vehicle.getType().equals(Vehicle.TYPE_TRUCK)
      || vehicle.getType().equals(Vehicle.TYPE_REFRIGERATED_TRUCK)
      || vehicle.getType().equals(Vehicle.TYPE_VAN)
      || vehicle.getType().equals(Vehicle.TYPE_TRACTOR)
      || vehicle.getType().equals(Vehicle.TYPE_UTILITY)
      || vehicle.getType().equals(Vehicle.TYPE_CONCRETE_MIXER)
      || vehicle.getType().equals(Vehicle.TYPE_CAR)
      || vehicle.getType().equals(Vehicle.TYPE_BUS);
  }
}
