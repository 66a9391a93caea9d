/*
 * Dagger module that supplies SpeechService as a single SpeechServiceImpl per component, built
 * from the Application context.
 */
package com.renrorel.drive.android.modules.speech;

import android.app.Application;

import com.renrorel.drive.modules.speech.SpeechService;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class SpeechModule {
    @Provides
    @Singleton
    SpeechService providesCardService(Application application) {
        return new SpeechServiceImpl(application);
    }
}
