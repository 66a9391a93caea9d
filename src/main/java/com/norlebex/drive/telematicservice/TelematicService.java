/*
 * Picks, reuses or replaces the telematic connection for the current target's primary vehicle,
 * based on the JSON connection config stored on that vehicle. The config's "type" field selects
 * one of three connection classes, and the new connection is started right after it is built. When
 * the config is missing, has no type, or no vehicle is set or found, any existing connection is
 * torn down or the vehicle is reported as not configured. The connectionPreviouslyRequired flag
 * records whether the last pass found a usable config.
 */
package com.norlebex.drive.telematicservice;

import android.os.Build;

import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;

import org.json.JSONObject;

public class TelematicService extends AbstractTelematicService {

    @Override
    protected void connectToTelematicUnit() {
        // Both a target and its primary vehicle id are required; otherwise the else branch below
        // only tears down a live connection.
        if (currentTarget != null && currentTarget.primaryVehicleId != null) {
            Vehicle vehicle = vehicleModel.getVehicleLegacy(currentTarget.primaryVehicleId);
            // An unknown vehicle id drops any open connection, so no link stays up for a vehicle
            // that can no longer be loaded.
            if (vehicle == null) {
                logI("Vehicle not found: " + currentTarget);
                if (telematicConnection != null) {
                    disconnectFromTelematicUnit();
                }
                return;
            }

            JSONObject config = vehicle.getTelematicConnection();
            // A config without a "type" field is handled like a missing config and is reported as
            // not configured.
            if (config != null && config.opt("type") != null) {
                notifyTelematicsConfiguredState(currentTarget.account, currentTarget.primaryVehicleId, true);
                if (telematicConnection != null) {
                    // The current connection is reused only when its config equals the new one and
                    // it still reports connected; a matching but dropped connection is replaced.
                    if (JsonHelper.equals(telematicConnection.getConnectionConfig(), config)
                            && telematicConnection.isConnected()) {
                        logI("Already connected to " + config.toString());
                        return;
                    } else {
                        disconnectFromTelematicUnit();
                    }
                }

                // A type that matches no case builds no new connection.
                switch (config.optString("type")) {
                    case "ibright":
                        logI("starting ibright bluetooth connection " + config.toString());
                        telematicConnection = new IbrightBluetoothConnection(this, currentTarget.account, currentTarget.primaryVehicleId, config, subscriptions, this);
                        break;
                    case "digiWva":
                        logI("starting Digi WVA connection " + config.toString());
                        telematicConnection = new DigiWvaConnection(this, currentTarget.account, currentTarget.primaryVehicleId, config, this);
                        break;
                    case "genx":
                        // Returning here skips start() and leaves connectionPreviouslyRequired
                        // unchanged.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Only android api 18 and above can use Bluetooth low energy
                            logW("Genx need api level 18 and above to work.");
                            return;
                        }
                        logI("starting GenX connection " + config.toString());
                        telematicConnection = new GenxBluetoothLEConnection(this, currentTarget.account, currentTarget.primaryVehicleId, config, this, schedulerProvider);
                        break;
                }
                if(telematicConnection != null){
                    telematicConnection.start();
                }
                // This notifies only on the first pass after a pass that found no usable config,
                // because the flag is set just below and cleared in the else branch.
                if (!connectionPreviouslyRequired) {
                    notifyTelematicsConfiguredState(currentTarget.account, currentTarget.primaryVehicleId, true);
                }
                connectionPreviouslyRequired = true;
            } else {
                logI("Connection details not found for " + currentTarget);
                notifyTelematicsConfiguredState(currentTarget.account, currentTarget.primaryVehicleId, false);
                connectionPreviouslyRequired = false;
            }
        } else {
            logI("Vehicle not set");
            if (telematicConnection != null) {
                disconnectFromTelematicUnit();
            }
        }
    }
}
