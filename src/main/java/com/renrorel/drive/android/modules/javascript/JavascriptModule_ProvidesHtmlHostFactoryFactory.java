/*
 * Dagger factory for the HtmlHostFactory binding. Each get fetches the Application from its
 * provider, hands it to the module's provider method and fails on a null result. The factory holds
 * no instance, so every get returns a newly built HtmlHostFactoryImpl.
 */
package com.renrorel.drive.android.modules.javascript;

import android.app.Application;

import com.renrorel.drive.modules.javascript.HtmlHostFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JavascriptModule_ProvidesHtmlHostFactoryFactory implements Factory<HtmlHostFactory> {
    private final JavascriptModule module;

    private final Provider<Application> contextProvider;

    public JavascriptModule_ProvidesHtmlHostFactoryFactory(JavascriptModule module, Provider<Application> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public HtmlHostFactory get() {
        // The provider method is not marked @Nullable, so a null result throws a
        // NullPointerException carrying this message rather than reaching an injection site.
        return Preconditions.checkNotNull(
                module.providesHtmlHostFactory(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HtmlHostFactory> create(
            JavascriptModule module, Provider<Application> contextProvider) {
        return new JavascriptModule_ProvidesHtmlHostFactoryFactory(module, contextProvider);
    }

    /**
     * Invokes the module method directly with a given Application, without the provider lookup or
     * the null check.
     */
    public static HtmlHostFactory proxyProvidesHtmlHostFactory(
            JavascriptModule instance, Application context) {
        return instance.providesHtmlHostFactory(context);
    }
}
