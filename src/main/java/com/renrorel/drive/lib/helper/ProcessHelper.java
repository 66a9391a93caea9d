/*
 * Classifies the current process by name from LoggingHelper.getProcessName. A name containing
 * ":sync" gives sync, one containing ":telematics" gives telematics, and any other name gives
 * main. The sync check runs first, so a name that contains both is classified as sync.
 */
package com.renrorel.drive.lib.helper;

import android.content.Context;

import com.norlebex.drive.lib.helpers.LoggingHelper;

public final class ProcessHelper {

    public enum PROCESS_TYPE {
        main,
        sync,
        telematics
    }

    private ProcessHelper() {
    }

    public static PROCESS_TYPE getProcessType(Context context) {
        String currentProcess = LoggingHelper.getProcessName(context);

        if (currentProcess.contains(":sync")) {
            return PROCESS_TYPE.sync;
        } else if (currentProcess.contains(":telematics")) {
            return PROCESS_TYPE.telematics;
        } else {
            return PROCESS_TYPE.main;
        }
    }
}
