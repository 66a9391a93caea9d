/*
 * Collects hardware and app facts for a registration request. Static getters read Build values or
 * return fixed strings. toJson combines them with the instance's name into a manifest with
 * application, deviceType, serial and name keys. getSerial chooses its source by manufacturer: on
 * Samsung it reads a system property through reflection, and when that property is all zeros it
 * uses the telephony device id plus a check digit.
 */
package com.norlebex.drive.account;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class Device {

    private static final String MANUFACTURER_SAMSUNG = "samsung";

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getModel() {
        final String manufacturer = getManufacturer();
        final String model = android.os.Build.MODEL;
        // Strips the manufacturer when the model starts with it: "samsung SM-G9" becomes "SM-G9".
        // replace removes every occurrence and the test is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model.replace(manufacturer, "").trim();
        } else {
            return model;
        }
    }

    public static String getDeviceVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getSerial(Context context) {
        String serial;
        // Any exception is swallowed, and serial keeps its last assigned value: null if reflection
        // fails. A null device id also ends here with serial null, because validateIMEI throws on
        // it.
        if (MANUFACTURER_SAMSUNG.equals(android.os.Build.MANUFACTURER)) {
            serial = null;
            try {
                // Samsung devices keep their serial number in a hidden system property
                final Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                final Method getMethod = systemPropertiesClass.getMethod("get", new Class<?>[]{String.class, String.class});
                serial = (String) getMethod.invoke(systemPropertiesClass, new Object[]{"ril.serialnumber", "unknown"});
                if (serial.equals("00000000000")) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    serial = telephonyManager.getDeviceId();
                    serial = "IMEI: " + serial + validateIMEI(serial);
                }
            } catch (Exception e) {
            }
        } else {
            serial = android.os.Build.SERIAL;
        }
        return serial;
    }

    /**
     * Luhn check digit: from the rightmost digit, weights alternate 2,1,2. Products of 10 or more
     * add their two digits. For "7992739871" the sum is 67, 67 % 10 = 7, and the result is 10 - 7
     * = 3; a sum ending in 0 gives 0.
     */
    public static int validateIMEI(String deviceId) {
        int validate;
        int sum = 0, mul = 2;
        int l = deviceId.length();
        for (int i = l - 1; i >= 0; i--) {
            int s = (char) (deviceId.charAt(i) - '0');
            int j = s * mul;
            if (j >= 10) sum += (j / 10) + (j % 10);
            else sum += j;
            // Toggles the weight between 2 and 1.
            mul = mul % 2 + 1;
        }
        validate = sum % 10;
        if (validate > 0) validate = 10 - validate;
        return validate;
    }

    public static String getApplicationId() {
        return "system.ibright.io";
    }

    public static String getApplicationVersion() {
        return "1";
    }

    public static String getClassification() {
        return "Android";
    }

    public static String getNotificationProvider() {
        return "pubnub";
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * org.json drops a key whose value is null, so a null serial or name leaves that key out of
     * the manifest.
     */
    public JSONObject toJson(Context context) throws JSONException {
        final JSONObject manifest = new JSONObject();
        final String manufacturer = getManufacturer();

        JSONObject deviceType = new JSONObject();
        deviceType.put("class", getClassification());
        deviceType.put("manufacturer", manufacturer);
        deviceType.put("model", getModel());
        deviceType.put("version", getDeviceVersion());

        JSONObject application = new JSONObject();
        application.put("_id", getApplicationId());
        application.put("version", getApplicationVersion());

        JSONObject notification = new JSONObject();
        notification.put("provider", getNotificationProvider());
        application.put("notification", notification);

        manifest.put("application", application);
        manifest.put("deviceType", deviceType);

        manifest.put("serial", getSerial(context));

        manifest.put("name", getName());
        return manifest;
    }
}
