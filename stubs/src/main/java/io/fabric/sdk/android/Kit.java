// Stand-in for the Fabric SDK's Kit (crash-reporting service, not to be had): a part that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected void onStart(Context context) {
    }
}
