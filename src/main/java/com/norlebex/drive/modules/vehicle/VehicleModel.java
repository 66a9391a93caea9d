/*
 * Data access for vehicles. Reactive lookups return Maybe for a single vehicle, Observable for
 * lists and paged search, and Single for the last-attached update. Alongside them sit blocking
 * "Legacy" variants that return values directly, such as the getVehicleLegacy call VehicleHelper
 * makes, and VIN read and write.
 */
package com.norlebex.drive.modules.vehicle;

import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.models.VINData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;

public interface VehicleModel {
  Maybe<Vehicle> getVehicle(String id);

  Maybe<Vehicle> getVehicleByQrCodeId(Core360Account account, String qrCodeId);

  Maybe<Vehicle> getVehicleByOrigin(String id, OriginSourceConstants.ORIGIN_TYPE source);

  Observable<Vehicle> getVehiclesFromIdList(String[] vehicleIds);

  Observable<Vehicle> getVehicles(Assignment assignment);

  Observable<Vehicle> searchVehicle(int originType, Object[] originIds, String query, int page, int pageSize);

  Single<Boolean> setLastAttached(String id, Date lastAttached);

  Vehicle getVehicleLegacy(String id);

  String getVIN(String id);

  void setVIN(VINData vinData);

  Vehicle[] getVehiclesLegacy(Assignment assignment);
}
