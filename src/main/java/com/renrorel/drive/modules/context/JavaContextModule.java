/*
 * Dependency-injection module that binds one SignoutModelImpl per component as SignoutModel and
 * hands that same instance out as SignoutModelLegacy, which requires SignoutModel to be a subtype
 * of it.
 */
package com.renrorel.drive.modules.context;

import android.app.Application;

import com.renrorel.drive.android.modules.system.SignoutModelImpl;
import com.renrorel.drive.modules.system.SignoutModel;
import com.norlebex.drive.modules.security.SignoutModelLegacy;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class JavaContextModule {
    @Provides
    @Singleton
    public SignoutModel providesSignoutModel(Application application) {
        return new SignoutModelImpl(application);
    }

    @Provides
    SignoutModelLegacy providesInspectionModelLegacy(SignoutModel signoutModel) {
        return signoutModel;
    }
}
