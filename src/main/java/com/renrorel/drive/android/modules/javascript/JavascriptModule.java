/*
 * Dagger module that supplies one shared HtmlHostFactory and one shared AssetFileResolver, both
 * built from the Application.
 */
package com.renrorel.drive.android.modules.javascript;

import android.app.Application;

import com.renrorel.drive.modules.javascript.HtmlHostFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class JavascriptModule {

    @Provides
    @Singleton
    HtmlHostFactory providesHtmlHostFactory(Application application) {
        return new HtmlHostFactoryImpl(application);
    }

    @Provides
    @Singleton
    AssetFileResolver providesAssetFileResolver(Application application) {
        // Uses the default "js" asset base path.
        return new AssetFileResolver(application);
    }

}
