/*
 * Subclasses implement onTelematicDataChanged and are registered as content observers. Each
 * notification that carries a URI is read through TelematicDataHelper and passed to the callback,
 * keyed by the URI's last path segment.
 */
package com.norlebex.drive.lib;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;

/**
 * Observes telematic channel URIs (see TelematicDataHelper.registerObserverToTelematicData). On
 * each change it reads the channel's current row and hands it on, on the main thread, with the
 * channel name; a channel that holds no row is not handed on.
 */
public abstract class TelematicDataObserver extends ContentObserver {

    private final Context context;

    public TelematicDataObserver(Context context) {
        // A Handler on the main looper, so the notification, the read and the callback all run on
        // the main thread, whichever thread registered the observer.
        super(new Handler(Looper.getMainLooper()));
        // The application context, so an observer that outlives an activity does not hold that
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        // only the form with the URI tells which channel changed
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A change reported without a URI names no channel and is dropped.
        if (uri == null)
            return;
        TelematicData data = TelematicDataHelper.getTelematicData(context, uri);
        if (data != null)
            onTelematicDataChanged(uri.getLastPathSegment(), data);
    }

    protected abstract void onTelematicDataChanged(String key, TelematicData data);
}
