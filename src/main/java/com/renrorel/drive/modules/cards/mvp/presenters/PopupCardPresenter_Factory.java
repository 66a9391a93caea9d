/*
 * Dagger factory for PopupCardPresenter. Each get() call asks each of the four providers for a
 * value and passes them to the injected constructor in the order popup model, config service,
 * scheduler provider, screen model. It then applies the members injector to the new instance
 * before returning it. create is a static wrapper around the constructor that takes the same
 * parameters.
 */
package com.renrorel.drive.modules.cards.mvp.presenters;

import com.renrorel.drive.modules.cards.PopupCardModel;
import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PopupCardPresenter_Factory implements Factory<PopupCardPresenter>
{
	/**
	 * Runs member injection on each presenter after it has been constructed.
	 */
	private final MembersInjector<PopupCardPresenter> popupCardPresenterMembersInjector;
	private final Provider<PopupCardModel> popupCardModelProvider;
	private final Provider<ConfigService> configServiceProvider;
	/**
	 * Supplies a SchedulerProvider object, which the presenter asks for io and ui schedulers; it
	 * is not itself a scheduler.
	 */
	private final Provider<SchedulerProvider> schedulerProvider;
	private final Provider<ScreenModel> screenModelProvider;

	public PopupCardPresenter_Factory(
			MembersInjector<PopupCardPresenter> popupCardPresenterMembersInjector,
			Provider<PopupCardModel> popupCardModelProvider,
			Provider<ConfigService> configServiceProvider,
			Provider<SchedulerProvider> schedulerProvider,
			Provider<ScreenModel> screenModelProvider)
	{
		this.popupCardPresenterMembersInjector = popupCardPresenterMembersInjector;
		this.popupCardModelProvider = popupCardModelProvider;
		this.configServiceProvider = configServiceProvider;
		this.schedulerProvider = schedulerProvider;
		this.screenModelProvider = screenModelProvider;
	}

	@Override
	public PopupCardPresenter get()
	{
		// Each provider is called once per presenter, and the argument order must match
		// PopupCardPresenter's constructor exactly because two of the parameters are not checked
		// for null.
		return MembersInjectors
            .injectMembers(
            		popupCardPresenterMembersInjector,
				new PopupCardPresenter(
						popupCardModelProvider.get(),
						configServiceProvider.get(),
						schedulerProvider.get(),
						screenModelProvider.get())
			);
	}

	/**
	 * Takes the same five arguments in the same order as the constructor.
	 */
	public static Factory<PopupCardPresenter> create(
		MembersInjector<PopupCardPresenter> popupCardPresenterMembersInjector,
		Provider<PopupCardModel> popupCardModelProvider,
		Provider<ConfigService> configServiceProvider,
		Provider<SchedulerProvider> schedulerProvider,
		Provider<ScreenModel> screenModelProvider)
	{
		return new PopupCardPresenter_Factory(
				popupCardPresenterMembersInjector,
				popupCardModelProvider, configServiceProvider,
				schedulerProvider, screenModelProvider);
	}
}
