/*
 * Talks to the registration server over HTTP with OkHttp: getDeviceInvitation fetches an
 * invitation by GET and builds a DeviceInvitation from the reply, and registerDevice POSTs the
 * device's JSON and turns the reply into a DeviceRegistration. Both return at once and report
 * through a callback. Non-2xx replies go through getResponseErrorMessages to pull server messages
 * from the body, while network failures and parse errors go through formatError, which logs the
 * detail and passes only a short title to the caller.
 */
package com.norlebex.drive.account;

import android.content.Context;

import com.norlebex.drive.lib.RemoteLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers a new device and handles the android device information
 */
public class DeviceRegistrationRestClient {
  /**
   * On each call exactly one argument is non-null: the result on success, or the error list on
   * failure.
   */
  public interface DeviceInvitationCallback {
    public void onComplete(final DeviceInvitation deviceInvitation, ArrayList<String> errorMessages);
  }
  public interface DeviceRegistrationCallback {
    public void onComplete(final DeviceRegistration deviceRegistration, ArrayList<String> errorMessages);
  }
  public static final String APPLICATION_JSON = "application/json";
  private final static Logger log = LoggerFactory.getLogger(DeviceRegistrationRestClient.class);
  private static final String TAG = "deviceRegistrationRestClient";

  /**
   * Get device invitation from iBD using url
   *
   * @param url      iBD invitation url
   * @param callback handle success or error
   */
  public static void getDeviceInvitation(final String url, final DeviceInvitationCallback callback) {
    // A new client is made per call; enqueue runs the request on OkHttp's background dispatcher,
    // so the callback fires on that thread, not the caller's.
    final OkHttpClient client = new OkHttpClient();
    final Callback responseCallback = new Callback() {
      @Override
      public void onResponse(final Response response) throws IOException {
        // The body is read before the status check so error replies can still be parsed for
        // messages.
        final String responseResult = response.body().string();
        if (!response.isSuccessful()) {
          callback.onComplete(null, getResponseErrorMessages(responseResult));
          return;
        }
        try {
          JSONObject accountJson = new JSONObject(responseResult);
          DeviceInvitation invitation = new DeviceInvitation();
          invitation.setUrl(url);

          // Each field is copied only when present and not JSON null, so missing keys leave that
          // setter uncalled instead of failing.
          if (!accountJson.isNull("provisionedName")) {
            invitation.setProvisionedName(accountJson.getString("provisionedName"));
          }
          if ((!accountJson.isNull("account"))) {
            final JSONObject account = accountJson.getJSONObject("account");
            // Account id and display are set only as a pair; if either is missing, neither is set.
            // The provisioned vehicle below follows the same rule.
            if (!account.isNull("_id") && !account.isNull("display")) {
              invitation.setAccountId(account.getString("_id"));
              invitation.setAccountDisplay(account.getString("display"));
            }
          }
          if ((!accountJson.isNull("provisionedVehicle"))) {
            final JSONObject provisionedVehicle = accountJson.getJSONObject("provisionedVehicle");
            if (!provisionedVehicle.isNull("_id") && !provisionedVehicle.isNull("display")) {
              invitation.setProvisionedVehicleId(provisionedVehicle.getString("_id"));
              invitation.setProvisionedVehicleDisplay(provisionedVehicle.getString("display"));
            }
          }
          callback.onComplete(invitation, null);
        }
        catch (final JSONException e) {
          RemoteLog.e(TAG, "Error parsing json", e);
          // Wrong-typed fields, such as an account that is not an object, land here and the caller
          // sees only the title.
          callback.onComplete(null, formatError("Error processing Invitation result", e.toString()));
        }
      }

      @Override
      public void onFailure(Request request, IOException e) {
        log.error("error posting invitation " + e.getMessage());
        // Reached on connection-level failure, when there is no HTTP reply to read.
        callback.onComplete(null, formatError("Error processing Device Registration Information", e.toString()));
      }
    };
    client.newCall(new Request.Builder()
      .url(url)
      .header("Accept", APPLICATION_JSON)
      .build()).enqueue(responseCallback);
  }

  /**
   * Send a device registration to iBD
   *
   * @param context Application context
   * @param url     url to push registration information to
   * @param device  Model object that contains android device registration information
   * @param callback handle success or error
   */
  public static void registerDevice(final Context context, final String url, final Device device, final DeviceRegistrationCallback callback) {
    final OkHttpClient client = new OkHttpClient();
    final Callback responseCallback = new Callback() {
      @Override
      public void onResponse(final Response response) throws IOException {
        final String responseResult = response.body().string();
        if (!response.isSuccessful()) {
          callback.onComplete(null, getResponseErrorMessages(responseResult));
          return;
        }

        try {
          JSONObject accountJson = new JSONObject(responseResult);
          // A 2xx reply missing a required key such as secret or account makes this constructor
          // throw, which becomes an error callback.
          final DeviceRegistration deviceRegistration = new DeviceRegistration(accountJson);
          callback.onComplete(deviceRegistration, null);
        }
        catch (final JSONException e) {
          RemoteLog.e(TAG, "Error processing Device Registration Information", e);
          callback.onComplete(null, formatError("Error processing Device Registration Information", e.toString()));
        }
      }

      @Override
      public void onFailure(Request request, IOException e) {
        log.error("error posting invitation " + e.getMessage());
        callback.onComplete(null, formatError("Error processing Device Registration Information", e.toString()));
      }
    };
    // Building the device JSON can throw before anything is sent; that error is reported
    // synchronously on the calling thread.
    try {
      client.newCall(new Request.Builder().url(url).
        post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), device.toJson(context).toString()))
        .header("Accept", APPLICATION_JSON)
        .build()).enqueue(responseCallback);
    }
    catch (JSONException e) {
      RemoteLog.e(TAG, "Error processing Device Information", e);
      callback.onComplete(null, formatError("Error processing Device Information", e.toString()));
    }
  }

  /**
   * Parse iBD errors
   *
   * @param responseResult Failed response data
   * @return Error message list
   */
  private static ArrayList<String> getResponseErrorMessages(final String responseResult) {
    // Returns one entry per server error, so an empty errors array gives an empty list.
    ArrayList<String> errorMessages = new ArrayList<String>();
    if (responseResult == null) {
      errorMessages.add("Unknown Error");
      return errorMessages;
    }

    // A body like {"errors":[{"message":"Code expired"}]} yields [Code expired]. Any parse
    // failure, including a missing errors key or a plain-text body such as Not Found, adds the raw
    // body as the message, after any messages read from earlier items.
    try {
      final JSONObject errorResult = new JSONObject(responseResult);
      final JSONArray errors = errorResult.getJSONArray("errors");

      if (errors != null) {
        for (int index = 0; index < errors.length(); index++) {
          JSONObject errorItem = errors.getJSONObject(index);
          errorMessages.add(errorItem.getString("message"));
        }
      }
    }
    catch (final JSONException e) {
      // could't parse error message from server, just return the message
      errorMessages.add(responseResult);
    }
    return errorMessages;
  }

  /**
   * Format errors for call backs
   *
   * @param message Title of the error message
   * @param error   Error message content
   * @return List of error messages
   */
  private static ArrayList<String> formatError(final String message, final String error) {
    // Only the title reaches the caller; the detail, usually the exception text, goes to the log
    // alone.
    ArrayList<String> errorMessages = new ArrayList<String>();
    errorMessages.add(message);
    log.error(message + " " + error);
    return errorMessages;
  }
}
