package com.renrorel.drive.android.modules;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the Application and its default SharedPreferences to both components.
 */
@Module
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    public Application providesApplication() {
        return application;
    }

    @Provides
    public SharedPreferences providesSharedPreferences() {
        // Looked up on each provision. The result is the app's default preferences file, the same
        // one any other PreferenceManager caller sees.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
