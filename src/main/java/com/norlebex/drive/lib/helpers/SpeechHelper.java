/*
 * Asks a speech service inside this app to speak a text by starting it with an explicit intent
 * that carries the words in the "text" extra.
 */
package com.norlebex.drive.lib.helpers;

import android.content.ContextWrapper;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public final class SpeechHelper {
    private SpeechHelper() {}
    private static final Logger log = LoggerFactory.getLogger(SpeechHelper.class);
    private static final String SPEECH_SERVICE = "com.renrorel.drive.SPEECH_SERVICE";

    public static void speakText(ContextWrapper contextWrapper, String text){
        log.trace("speakText " + text);
        // The service must declare this action string in order to be matched.
        Intent intent = new Intent(SPEECH_SERVICE);
        // A service intent needs a package since Android 5, so the action resolves within this app.
        intent.setPackage(contextWrapper.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("text", text);
        contextWrapper.startService(intent);
    }
}
