/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.renrorel.drive.modules.system.HardwareModel;

public class HardwareModelImpl implements HardwareModel {

    private final Application application;

    public HardwareModelImpl(Application application) {
        this.application = application;
    }

    @Override
    public void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        // Without the service or a vibrator, the request is ignored silently.
        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(milliseconds);
    }
}
