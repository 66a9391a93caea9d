/*
 * Binds AudioService as a singleton backed by AudioServiceImpl, which runs its work on the
 * main-thread scheduler.
 */
package com.renrorel.drive.android.modules.audio;

import android.app.Application;

import com.renrorel.drive.modules.audio.AudioService;

import dagger.Module;
import dagger.Provides;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Singleton;

@Module
public class AudioServiceModule {

    @Provides
    @Singleton
    AudioService providesCardService(Application application) {
        // The scheduler is fixed here rather than taken from the graph for this binding.
        return new AudioServiceImpl(application, AndroidSchedulers.mainThread());
    }
}
