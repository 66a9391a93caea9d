/*
 * Holds the credentials and settings a device gets from registration, built either from the
 * registration service's JSON reply through provisionData or from values saved earlier in the
 * Android account manager through AccountManagerProxy. The JSON_ constants name keys in the reply
 * and the BUNDLE_ constants name keys in the saved data; most share a value, so one name serves
 * both. provisionData is public and can be called again to overwrite fields from a newer reply.
 */
package com.norlebex.drive.account;

import android.accounts.Account;

import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.modules.account.AccountManagerProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulate what is returned from the registration service
 */
public class DeviceRegistration {
  public static final String JSON_ID = "_id";
  public static final String JSON_SECRET = "secret";
  public static final String JSON_BASE_URL = "baseUrl";
  public static final String JSON_PROVISIONED_VEHICLE_ID = "provisionedVehicleId";
  public static final String JSON_ACCOUNT = "account";
  public static final String JSON_ID_DIVISION = "id";
  public static final String JSON_DISPLAY = "display";
  public static final String JSON_PUBNUB_SUBSCRIBE_KEY = "pubnubSubscribeKey";
  public static final String JSON_ENROLLED_DEVICE_NAME = "enrolledDeviceName";
  public static final String JSON_INVITED_DEVICE_NAME = "invitedDeviceName";
  public static final String JSON_MICROSERVICE_AUTH_URL = "microserviceAuthUrl";
  public static final int VERSION = 1;

  public static final String BUNDLE_ID = JSON_ID;
  public static final String BUNDLE_SECRET = JSON_SECRET;
  public static final String BUNDLE_BASE_URL = JSON_BASE_URL;
  public static final String BUNDLE_PROVISIONED_VEHICLE_ID = JSON_PROVISIONED_VEHICLE_ID;
  /**
   * Unlike most bundle keys, this one differs from its JSON key, so the subscribe key is saved
   * under a different name than the service sends.
   */
  public static final String BUNDLE_PUBNUB_SUBSCRIBE_KEY = "pubnub_subscribe_key";
  public static final String BUNDLE_ENROLLED_DEVICE_NAME = JSON_ENROLLED_DEVICE_NAME;
  public static final String BUNDLE_INVITED_DEVICE_NAME = JSON_INVITED_DEVICE_NAME;
  public static final String BUNDLE_MICROSERVICE_AUTH_URL = JSON_MICROSERVICE_AUTH_URL;

  // Legacy Account Handling
  public static final String BUNDLE_ACC_INFO = "acc_info";
  public static final String BUNDLE_DIVISION = "division";
  public static final String BUNDLE_DISPLAY = "display";

  private String deviceId;
  private transient String accountInfo; // keep from persisting this accidentally, use bundle to persist
  private String secret;
  private String baseUrl;
  private String ibdProvisionedVehicleId;
  private String ibdAccountId;
  private String accountName;
  private String subscriptionKey;
  private String enrolledDeviceName;
  private String invitedDeviceName;
  private String microserviceAuthUrl;
  private String divisionId;
  private String divisionName;

  public DeviceRegistration() {
  }

  /**
   * Created an object from the legacy account manager data
   * @throws JSONException
   */
  public DeviceRegistration(final AccountManagerProxy proxy, final Account account) throws JSONException {
    // Each value is read back by its BUNDLE_ key; the account name is not among them, so
    // getAccountName stays null for objects built here.
    accountInfo = proxy.getLegacyData(account, BUNDLE_ACC_INFO);
    deviceId = proxy.getLegacyData(account, BUNDLE_ID);
    secret = proxy.getLegacyData(account, BUNDLE_SECRET);
    baseUrl = proxy.getLegacyData(account, BUNDLE_BASE_URL);
    ibdProvisionedVehicleId = proxy.getLegacyData(account, BUNDLE_PROVISIONED_VEHICLE_ID);
    subscriptionKey = proxy.getLegacyData(account, BUNDLE_PUBNUB_SUBSCRIBE_KEY);
    enrolledDeviceName = proxy.getLegacyData(account, BUNDLE_ENROLLED_DEVICE_NAME);
    invitedDeviceName = proxy.getLegacyData(account, BUNDLE_INVITED_DEVICE_NAME);
    microserviceAuthUrl = proxy.getLegacyData(account, BUNDLE_MICROSERVICE_AUTH_URL);

    try {
      // The division is saved as a JSON string; any exception, such as a missing or unparsable
      // value, is swallowed. If id parses but display is missing, divisionId is set and
      // divisionName stays null.
      JSONObject divJson = new JSONObject(proxy.getLegacyData(account, BUNDLE_DIVISION));
      divisionId = divJson.getString(JSON_ID_DIVISION);
      divisionName = divJson.getString(JSON_DISPLAY);
    } catch (Exception e) {
      // division is optional
    }
    // The account id is taken from the "_id" field of the saved account JSON, so a saved value
    // that isn't valid JSON or lacks that field makes the constructor throw JSONException.
    ibdAccountId = new JSONObject(accountInfo).getString(JSON_ID);
  }

  /**
   * Create object from a json object
   * @param json
   * @throws JSONException
   */
  public DeviceRegistration(final JSONObject json) throws JSONException {
    provisionData(json);
  }

  public String getAccountInfo() {
    return accountInfo;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getSecret() {
    return secret;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public String getIbdProvisionedVehicleId() {
    return ibdProvisionedVehicleId;
  }

  public String getEnrolledDeviceName() {
    return enrolledDeviceName;
  }

  public String getInvitedDeviceName() {
    return invitedDeviceName;
  }

  public String getIbdAccountId() {
    return ibdAccountId;
  }

  public String getAccountName() {
    return  accountName;
  }

  public String getSubscriptionKey() {
    return subscriptionKey;
  }

  public String getMicroserviceAuthUrl() {
    return microserviceAuthUrl;
  }

  public String getDivisionId() {
    return divisionId;
  }

  public void provisionData(final JSONObject json) throws JSONException {
    // Keeps the whole reply as text with every backslash removed, so an escaped slash such as \/
    // in a URL becomes /.
    accountInfo = json.toString().replace("\\", "");
    // Keys read with getString are required: a missing one throws JSONException, and fields
    // assigned on earlier lines keep their new values.
    deviceId = json.getString(JSON_ID);
    secret = json.getString(JSON_SECRET);
    baseUrl = json.getString(JSON_BASE_URL);
    ibdProvisionedVehicleId = JsonHelper.optString(json, JSON_PROVISIONED_VEHICLE_ID);

    // The account is a nested object needing both "_id" and "display", e.g.
    // {"account":{"_id":"a1","display":"Fleet"}} gives ibdAccountId a1 and accountName Fleet.
    JSONObject accountJson = json.getJSONObject(JSON_ACCOUNT);
    ibdAccountId = accountJson.getString(JSON_ID);
    accountName = accountJson.getString(JSON_DISPLAY);

    try {
      // A missing or malformed "division" object is swallowed, and the division fields keep
      // whatever they held before this call.
      JSONObject divJson = json.getJSONObject(BUNDLE_DIVISION);
      divisionId = divJson.getString(JSON_ID_DIVISION);
      divisionName = divJson.getString(JSON_DISPLAY);
    } catch (Exception e) {
      // division is optional
    }

    // A reply without pubnubSubscribeKey throws here, after every field above has already been
    // assigned.
    subscriptionKey = json.getString(JSON_PUBNUB_SUBSCRIBE_KEY);
    enrolledDeviceName = JsonHelper.optString(json, JSON_ENROLLED_DEVICE_NAME);
    invitedDeviceName = JsonHelper.optString(json, JSON_INVITED_DEVICE_NAME);
    microserviceAuthUrl = JsonHelper.optString(json, JSON_MICROSERVICE_AUTH_URL);
  }

  @Override
  public String toString() {
    // Lists only the device id, provisioned vehicle id and enrolled device name.
    return "DeviceRegistration{" +
      "deviceId='" + deviceId + '\'' +
      ", ibdProvisionedVehicleId='" + ibdProvisionedVehicleId + '\'' +
      ", enrolledDeviceName='" + enrolledDeviceName + '\'' +
      '}';
  }
}
