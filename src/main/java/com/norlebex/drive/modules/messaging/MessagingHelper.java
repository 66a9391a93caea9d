/*
 * Holds the folder and file names for the new-message alert audio; it cannot be instantiated.
 */
package com.norlebex.drive.modules.messaging;

/**
 * Messaging helper
 */
public final class MessagingHelper {
    public static final String AUDIO_FOLDER = "audio";
    public static final String MESSAGE_ALERT_FILE = "audio_new_message.ogg";

    private MessagingHelper() {

    }
}
