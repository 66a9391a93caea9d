/*
 * Dagger module that creates one PushObservable singleton and returns that same instance for the
 * PushDriver binding, so pushes and observers share one stream.
 */
package com.renrorel.drive.modules.push;

import com.norlebex.drive.notification.PushDriver;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class PushModule {

    @Provides
    @Singleton
    public PushObservable providesPushObservable() {
        return new PushObservable();
    }

    @Provides
    @Singleton
    PushDriver providesPushDriver(PushObservable pushObservable) {
        return pushObservable;
    }
}
