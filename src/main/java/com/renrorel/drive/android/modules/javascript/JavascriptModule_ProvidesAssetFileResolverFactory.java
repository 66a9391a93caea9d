/*
 * Dagger factory for the AssetFileResolver binding. Each get asks the Application provider for a
 * context, passes it to the module's provider method and rejects a null result. The factory caches
 * nothing itself, so every get builds a new resolver.
 */
package com.renrorel.drive.android.modules.javascript;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JavascriptModule_ProvidesAssetFileResolverFactory implements Factory<AssetFileResolver> {
    private final JavascriptModule module;

    private final Provider<Application> contextProvider;

    public JavascriptModule_ProvidesAssetFileResolverFactory(JavascriptModule module, Provider<Application> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public AssetFileResolver get() {
        // providesAssetFileResolver is not marked @Nullable, so a null return throws a
        // NullPointerException with this message instead of being injected.
        return Preconditions.checkNotNull(
                module.providesAssetFileResolver(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AssetFileResolver> create(
            JavascriptModule module, Provider<Application> contextProvider) {
        return new JavascriptModule_ProvidesAssetFileResolverFactory(module, contextProvider);
    }

    /**
     * Calls the module method directly with an Application that is already in hand, skipping both
     * the provider lookup and the null check.
     */
    public static AssetFileResolver proxyProvidesAssetFileResolver(
            JavascriptModule instance, Application context) {
        return instance.providesAssetFileResolver(context);
    }
}
