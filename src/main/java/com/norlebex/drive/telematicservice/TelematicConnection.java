/*
 * Wraps a vehicle's telematic connection options as JSON and turns them into a short label for
 * display. The label's prefix is chosen by the "type" field, and one identifying field is
 * appended, with "unknown" when that field is missing. For example, type "genx" with btName "A1"
 * gives "Genx A1".
 */
package com.norlebex.drive.telematicservice;

import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelematicConnection {

    private final static Logger log = LoggerFactory.getLogger(TelematicConnection.class);

    private final static String CONNECTION_TYPE_IBRIGHT = "TMU";
    private final static String CONNECTION_TYPE_GENX = "Genx";
    private final static String CONNECTION_TYPE_DIGIWVA = "Digi Wva";

    public JSONObject options;

    public static TelematicConnection fromVehicle(Vehicle vehicle){

        TelematicConnection outcome = new TelematicConnection();
        outcome.options = vehicle.getTelematicConnection();

        return outcome;
    }

    @Override
    public String toString() {

        if(options == null)
            return "<none>";

        String type = JsonHelper.optString(options, "type");

        // A missing type and an unrecognised type both give "<unknown>".
        if(type == null)
            return "<unknown>";

        switch (type) {
            case "ibright":
                return CONNECTION_TYPE_IBRIGHT + " " + JsonHelper.optString(options, "btMacAddress", "unknown");
            case "digiWva":
                return CONNECTION_TYPE_DIGIWVA + " " + JsonHelper.optString(options, "ssid", "unknown");
            case "genx":
                return CONNECTION_TYPE_GENX + " " + JsonHelper.optString(options, "btName", "unknown");
        }
        return "<unknown>";
    }
}
