/*
 * Works out how many trailers may be attached behind a primary vehicle, using account policy
 * values, and builds vehicle subtitles and icon drawables for display. The instance overloads of
 * getMaximumTrailersAllowed narrow step by step from account to assignment to vehicle id to
 * Vehicle, each using one of the two models, and end in the static overload. That overload tries a
 * policy keyed by the vehicle type, then the general policy. Icons come from the vehicle's own
 * icon id or from mapTypeToIcon, resolved as a drawable named "ic_vehicle_" plus that id.
 */
package com.norlebex.drive.modules.vehicle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.helpers.IntegerHelper;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleHelper {
  /**
   * Passed to IntegerHelper.parseInt as the fallback for the general trailer policy only; the
   * type-specific lookup passes null instead.
   */
  private static int MAX_DEFAULT_TRAILERS_ALLOWED = 9;

  private static final Logger log = LoggerFactory.getLogger(VehicleHelper.class);

  private final VehicleModel vehicleModel;
  private final AssignmentModel assignmentModel;

  /**
   * Pulls both models from the application component, so this needs a context whose application
   * provides them; the other constructor takes them directly.
   */
  public VehicleHelper(Context context) {
    vehicleModel = LegacyApplication.getAppComponent(context).vehicleModel();
    assignmentModel = LegacyApplication.getAppComponent(context).assignmentModel();
  }

  public VehicleHelper(VehicleModel vehicleModel, AssignmentModel assignmentModel) {
    this.vehicleModel = vehicleModel;
    this.assignmentModel = assignmentModel;
  }

  public int getMaximumTrailersAllowed(Context context, Core360Account account) {
    return getMaximumTrailersAllowed(context, account, assignmentModel.getAssignment(account));
  }

  public int getMaximumTrailersAllowed(Context context, Core360Account account, Assignment assignment) {
    return getMaximumTrailersAllowed(context, account, assignment.primaryVehicleId);
  }

  public int getMaximumTrailersAllowed(Context context, Core360Account account, String vehicleId) {
    return getMaximumTrailersAllowed(context, account, vehicleModel.getVehicleLegacy(vehicleId));
  }

  /**
   * Example: a primary vehicle of type "refrigerated-truck" reads the policy
   * "com.norlebex.drive.policy.SET_TRAILERS_MAX_NUMBER_REFRIGERATED-TRUCK", because toUpperCase
   * keeps the hyphen. If that lookup yields null, or the vehicle or its type is null, the general
   * policy decides.
   */
  public static int getMaximumTrailersAllowed(Context context, Core360Account account, Vehicle primaryVehicle) {
    if (primaryVehicle != null && primaryVehicle.getType() != null) {
      Integer limitByPrimaryType = getMaxTrailersByType(context, account, primaryVehicle.getType());
      if (limitByPrimaryType != null) {
        return limitByPrimaryType;
      }
    }

    return getMaxTrailers(context, account);
  }

  public static String getPrimaryVehicleSubtitle(Context context, Vehicle primaryVehicle) {
    Resources resources = context.getResources();

    if (primaryVehicle != null) {
      return resources.getString(R.string.vehicle_subtitle_prefix, primaryVehicle.toString());
    } else {
      return resources.getString(R.string.vehicle_subtitle_no);
    }
  }

  /**
   * Treats vehicles[0] as the primary vehicle and the rest as trailers. Example: [A, B, C] gives
   * prefix(A) + separator + trailers prefix + "B" + separator + "C". [A, B] uses the singular
   * trailer prefix. Names come from toString(), not getDisplay().
   */
  public static String getAllVehiclesSubtitle(Context context, Vehicle[] vehicles) {
    Resources resources = context.getResources();

    if (vehicles.length == 0) {
      return resources.getString(R.string.vehicle_subtitle_no);
    } else if (vehicles.length == 1) {
      return resources.getString(R.string.vehicle_subtitle_prefix, vehicles[0].toString());
    }

    // Two or more

    StringBuilder sb = new StringBuilder();

    sb.append(resources.getString(R.string.vehicle_subtitle_prefix, vehicles[0].toString()));

    String separator = resources.getString(R.string.vehicle_subtitle_separator);

    if (vehicles.length > 2) {
      sb.append(separator);
      sb.append(resources.getString(R.string.vehicle_subtitle_trailers_prefix));
    } else {
      sb.append(separator);
      sb.append(resources.getString(R.string.vehicle_subtitle_trailer_prefix));
    }

    for (int i = 1; i < vehicles.length; i++) {
      // The first trailer follows the prefix directly, so separators go only between trailer
      // names.
      if (i > 1) sb.append(separator);
      sb.append(vehicles[i].toString());
    }

    return sb.toString();
  }

  private static Integer getMaxTrailers(Context context, Core360Account account) {
    String value = Policy.getPolicy(context, account, "com.norlebex.drive.policy.SET_TRAILERS_MAX_NUMBER");

    return IntegerHelper.parseInt(value, MAX_DEFAULT_TRAILERS_ALLOWED);
  }

  private static Integer getMaxTrailersByType(Context context, Core360Account account, String vehicleType) {
    String value = Policy.getPolicy(context, account, "com.norlebex.drive.policy.SET_TRAILERS_MAX_NUMBER_" + vehicleType.toUpperCase());

    return IntegerHelper.parseInt(value, null);
  }

  /**
   * Trailer types pick "trailer1" for fewer than 2 trailers and "trailer2" otherwise. Types
   * without a case fall to the default, which turns hyphens into underscores: "bus" stays "bus",
   * and "trailer_flat_deck" is already unchanged. A null type returns null.
   */
  public static String mapTypeToIcon(String vehicleType, int trailerCount) {
    if (vehicleType == null) {
      return null;
    }

    switch (vehicleType) {
      case Vehicle.TYPE_TRUCK:
      case Vehicle.TYPE_REFRIGERATED_TRUCK:
        return "truck";
      case Vehicle.TYPE_TRACTOR:
        return "tractor_long_nose";
      case Vehicle.TYPE_CONCRETE_MIXER:
        return "truck_ready_mix";
      case Vehicle.TYPE_TRAILER:
      case Vehicle.TYPE_REFRIGERATED_TRAILER:
        if (trailerCount < 2) {
          return "trailer1";
        } else {
          return "trailer2";
        }
      case Vehicle.TYPE_VAN:
        return "van_delivery";
      case Vehicle.TYPE_UTILITY:
        return "ute";
      default:
        return vehicleType.replace("-", "_");
    }
  }

  /**
   * Example: a van with no icon of its own maps to "van_delivery" and loads
   * "ic_vehicle_van_delivery". getIdentifier returns 0 when no drawable has that name, and then
   * the ufo drawable is used after a warning. Only a null mapped id falls back to the truck
   * drawable.
   */
  public static Drawable getIconDrawable(Context context, Vehicle vehicle, int trailerCount) {
    Resources res = context.getResources();

    String iconId = vehicle.getIcon();

    if (iconId == null) {
      iconId = mapTypeToIcon(vehicle.getType(), trailerCount);
    }

    if (iconId == null) {
      return res.getDrawable(R.drawable.ic_vehicle_truck);
    }

    String resourceName = "ic_vehicle_" + iconId;

    int resourceId = res.getIdentifier(resourceName, "drawable", context.getPackageName());
    if (resourceId == 0) {
      log.warn("Could not find resource for icon " + iconId);
      return res.getDrawable(R.drawable.ic_vehicle_ufo);
    } else {
      return res.getDrawable(resourceId);
    }
  }
}
