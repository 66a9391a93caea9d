/*
 * Dagger factory that produces the `SchedulerProvider` by calling the module's provider method.
 */
package com.renrorel.drive.modules.system;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class JavaSystemModule_ProvidesSchedulerProviderFactory implements Factory<SchedulerProvider> {
	private final JavaSystemModule module;

	public JavaSystemModule_ProvidesSchedulerProviderFactory(JavaSystemModule module) {
		this.module = module;
	}

	@Override
	public SchedulerProvider get() {
		// A null from the module throws NullPointerException with this message instead of being
		// injected.
		return
			Preconditions.<SchedulerProvider>checkNotNull(
					module.providesSchedulerProvider(),
					"Cannot return null from a non-@Nullable @Provides method");
	}

	/**
	 * Static creation hook so a component can build the factory from its module instance.
	 */
	public static Factory<SchedulerProvider> create(JavaSystemModule module) {
		return new JavaSystemModule_ProvidesSchedulerProviderFactory(module);
	}

	/** Proxies {@link JavaSystemModule#providesSchedulerProvider()}. */
	public static SchedulerProvider proxyProvidesSchedulerProvider(JavaSystemModule instance) {
		// Unlike `get`, this calls the module directly without the null check.
		return instance.providesSchedulerProvider();
	}
}
