/*
 * Logs each broadcast it receives at debug level, as the action followed by its extras. For a time
 * change it also logs the GSM cell tower the device is on. For a time zone change it hands the
 * logger to LoggingHelper. An exception from any of this is logged, not propagated.
 */
package com.norlebex.drive.dashboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.norlebex.drive.lib.helpers.LoggingHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostic receiver that logs intents related to time and time zones,
 * together with their extras.
 */
public class DiagnosticReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(DiagnosticReceiver.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            log.debug("{}{}", intent.getAction(), extras(intent.getExtras()));
            // Log the cell tower the device was under when the time was set
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The cast assumes a GSM cell location. A different location type, or null from
                // getCellLocation, throws; the catch below only logs it.
                GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();

                log.debug("Time set under cell tower cid={}, lac={}, psc={}", loc.getCid(), loc.getLac(), loc.getPsc());
            }

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                LoggingHelper.logTimezone(log);
            }
        } catch (Exception ex) {
            log.error("Error logging", ex);
        }
    }

    /**
     * Formats a bundle as a leading space then key=value pairs joined by ", ", e.g. " a=1, b=x". A
     * null bundle gives an empty string. An exception while reading one value is ignored, and the
     * loop goes on to the next key.
     */
    private static String extras(Bundle bundle) {
        boolean first = true;
        if (bundle == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        for (final String key : bundle.keySet()) {
            try {
                if (!first) {
                    builder.append(", ");
                }
                first = false;
                builder.append(key);
                builder.append("=");
                builder.append(bundle.get(key));
            } catch (Exception e) {
                // ignore
            }
        }
        return builder.toString();
    }
}
