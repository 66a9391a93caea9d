/*
 * Plays short sound files packaged as assets of this app or of another installed package, on the
 * notification stream. Playback is asynchronous: the player prepares in the background, starts
 * when ready, releases itself when done and then calls the optional completion listener.
 */
package com.norlebex.drive.lib.helpers;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.norlebex.drive.lib.RemoteLog;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AudioHelper {
    public static final String BT_CONNECTED = "audio_bt_connected.ogg";
    public static final String BT_DISCONNECTED = "audio_bt_disconnected.ogg";
    public static final String SCAN_SUCCESS = "audio_scan_success.ogg";
    private static final Logger log = LoggerFactory.getLogger(AudioHelper.class);
    private static final String TAG = "AudioHelper";

    private AudioHelper() {
    }

    /**
     * Names with a dot are used as they are, and names without one get ".mp3", both under
     * "audio/". For example, "beep" becomes audio/beep.mp3 and SCAN_SUCCESS becomes
     * audio/audio_scan_success.ogg.
     */
    public static void playSoundAsset(final ContextWrapper context, final String assetOrFilename) {
        String assetName = "audio/";

        if (assetOrFilename.toLowerCase().contains(".")) {
            assetName += assetOrFilename;
        } else {
            assetName += assetOrFilename + ".mp3";
        }
        playSoundAsset(context, context.getPackageName(), assetName, null);
    }

    public static void playSoundAsset(final ContextWrapper context, final String packageName, final String assetName, final MediaPlayer.OnCompletionListener completionListener) {
        try {
            AssetFileDescriptor descriptor;
            // Opening through a package context lets the asset come from another installed app; an
            // unknown package raises NameNotFoundException.
            descriptor = context.createPackageContext(packageName, 0).getAssets().openFd(assetName);
            final MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The player has taken the data source by this point, so the asset descriptor can be
            // closed.
            descriptor.close();
            player.setOnPreparedListener(mediaPlayer -> {
                log.trace("sound prepared");
                player.start();
            });
            player.setOnCompletionListener(mediaPlayer -> {
                log.trace("sound finished");
                // The player is released before the caller's listener runs, so that listener must
                // not use the player it receives.
                player.release();
                if (completionListener != null) completionListener.onCompletion(mediaPlayer);
            });
            player.prepareAsync();
        } catch (final IOException | PackageManager.NameNotFoundException e) {
            // Failures are only logged; the caller gets no sound and no exception.
            RemoteLog.e(TAG, "error playing sound", e);
        }
    }
}
