// Stand-in for the Fabric SDK's entry point (crash-reporting service, not to be had): with() starts the
// given kits on this device only; isInitialized() tells whether that has happened.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static volatile boolean initialized;

    private Fabric() {
    }

    /**
     * Starts the kits on every call and returns nothing; Fabric.with starts them only once and
     * returns the Fabric instance.
     */
    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits)
            kit.onStart(context.getApplicationContext());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
