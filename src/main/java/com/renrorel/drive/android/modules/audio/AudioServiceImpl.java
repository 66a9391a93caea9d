/*
 * Plays a sound asset from another installed package on the notification stream and reports the
 * end of playback as an RxJava Completable. The Completable is lazy: the package lookup, asset
 * open and player setup run only on subscription, on the injected scheduler, and each subscription
 * plays the sound again.
 */
package com.renrorel.drive.android.modules.audio;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.renrorel.drive.modules.audio.AudioService;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioServiceImpl implements AudioService {
    private static final Logger log = LoggerFactory.getLogger(AudioServiceImpl.class);

    private final Application application;
    private final Scheduler audioScheduler;

    @Inject
    public AudioServiceImpl(Application application, Scheduler audioScheduler) {
        this.application = application;
        this.audioScheduler = audioScheduler;
    }

    @Override
    public Completable playSoundAsset(final String packageName, final String assetName) {
        // Logs when the method is called, before anyone subscribes.
        log.trace("playSoundAsset {}/{}", packageName, assetName);

        return  Completable.create(s -> {
            try {
                final AssetFileDescriptor afd = application.createPackageContext(packageName, 0).getAssets().openFd(assetName);

                final MediaPlayer mp = new MediaPlayer();

                mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed once the player has taken the data source.
                afd.close();
                // Both listeners are set before prepareAsync, so they are in place when the player
                // calls back, and playback starts only once preparation finishes.
                mp.setOnPreparedListener(p -> mp.start());
                mp.setOnCompletionListener(p -> {
                    log.trace("Sound finished");
                    // The player is released and the subscriber completed only when playback ends,
                    // so the Completable stays open for the length of the sound.
                    mp.release();
                    s.onComplete();
                });

                mp.prepareAsync();
            } catch (IOException | PackageManager.NameNotFoundException e) {
                log.error("Error playing sound", e);
                // Without a sound the card still goes on to its speech.
                s.onComplete();
            }
        }).subscribeOn(audioScheduler);
    }
}
