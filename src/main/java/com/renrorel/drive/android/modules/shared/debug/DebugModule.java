/*
 * Dagger module that provides one DebugModel per component scope, a DebugModelImpl wrapping the
 * injected EldDebugModel.
 */
package com.renrorel.drive.android.modules.shared.debug;

import com.renrorel.drive.modules.eld.models.debug.EldDebugModel;
import com.renrorel.drive.modules.shared.models.DebugModel;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class DebugModule {

    @Provides
    @Singleton
    DebugModel providesDebugModel(EldDebugModel eldDebugModel) {
        return new DebugModelImpl(eldDebugModel);
    }
}
