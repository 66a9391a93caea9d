/*
 * Gathers the app's Dagger modules into one module, so a component can include a single class and
 * get every binding they supply: storage, inter-process events, audio, context, data sync,
 * JavaScript, location, policy config, speech, system, telematics and tracking.
 */
package com.renrorel.drive.android.modules;

import com.renrorel.drive.android.modules.audio.AudioServiceModule;
import com.renrorel.drive.android.modules.config.policy.PolicyConfigServiceModule;
import com.renrorel.drive.android.modules.context.ContextModule;
import com.renrorel.drive.android.modules.datasync.DataSyncModule;
import com.renrorel.drive.android.modules.javascript.JavascriptModule;
import com.renrorel.drive.android.modules.location.LocationModule;
import com.renrorel.drive.android.modules.message.InterprocessEventModuleLib;
import com.renrorel.drive.android.modules.ormlite.OrmLiteModuleLib;
import com.renrorel.drive.android.modules.speech.SpeechModule;
import com.renrorel.drive.android.modules.system.SystemModule;
import com.renrorel.drive.android.modules.telematics.TelematicsModule;
import com.renrorel.drive.android.modules.tracking.TrackingModule;

import dagger.Module;

/**
 * Only the includes list matters here because the class body is empty, so every binding comes from
 * these modules, and Dagger rejects a binding that two of them both provide.
 */
@Module(includes = {OrmLiteModuleLib.class, InterprocessEventModuleLib.class, AudioServiceModule.class, ContextModule.class, DataSyncModule.class,
        JavascriptModule.class, LocationModule.class, PolicyConfigServiceModule.class,
        SpeechModule.class, SystemModule.class, TelematicsModule.class, TrackingModule.class})
public class AndroidModules {

}
