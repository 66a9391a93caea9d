/*
 * Fetches vehicle state fields from the server without any local storage. One vehicle is read with
 * a GET on its own path, and several are read with one POST of a JSON array of converted ids to
 * vehicleStateFields.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.norlebex.drive.dashboard.helpers.IdTransferHelper;
import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.http.GenericCallback;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.vehicle.Vehicle;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleStateFieldsRestClient extends RestClient {

	private static final Logger log = LoggerFactory.getLogger(VehicleStateFieldsRestClient.class);

	public VehicleStateFieldsRestClient(@NonNull Context context,
                                        @NonNull Core360Account account) {
        super(context, account);
    }

    public void getForVehicle(@NonNull String vehicleId, @NonNull JSONCallback callback) {
        // Uri.encode escapes the id, so characters such as "/" cannot change the request path.
        client.get(getAbsoluteUrl("vehicle/" + Uri.encode(vehicleId) + "/stateFields"), callback);
    }

    public void getForVehicles(@NonNull String[] vehicleIds, @NonNull GenericCallback<JSONArray> callback) {
        // Ids are converted through IdTransferHelper for the IBRIGHT origin before sending. On
        // JSONException the error is logged and callback is never called.
        try {
            JSONArray idArray = JsonHelper.toJsonArray(
                IdTransferHelper.convertIds(vehicleIds, context, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, Vehicle.class)
            );
            client.post(getAbsoluteUrl(getUrl()), idArray.toString(), callback);
        } catch (JSONException e) {
            log.error("unable to convert vehicleIds to JSON array", e);
        }
    }

    @Override
    public String getUrl() {
        return "vehicleStateFields";
    }

}
