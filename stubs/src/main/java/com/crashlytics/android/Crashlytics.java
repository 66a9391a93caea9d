// Stand-in for Crashlytics (crash-reporting service, not to be had): nothing is sent anywhere; reports,
// breadcrumbs and keys go to logcat (android.util.Log, not slf4j, since a logback appender feeds log())
// while the kit is enabled, and the last keys and user id are kept in memory.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static volatile boolean enabled;
    private static volatile String userIdentifier;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        enabled = core == null || !core.isDisabled();
    }

    public static void log(String message) {
        if (enabled)
            Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        if (enabled)
            Log.e(TAG, "non-fatal, user " + userIdentifier + ", keys " + keys, throwable);
    }

    public static void setString(String key, String value) {
        keys.put(key, value == null ? "" : value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
