/*
 * Dagger factory that builds one CardListPresenter per get() call. It asks the provider for a
 * CardModel and passes it to the single-argument constructor, so the presenter delivers on the
 * main thread. It then runs the members injector on the new instance before returning it.
 */
package com.renrorel.drive.modules.cards.mvp.presenters;

import com.renrorel.drive.modules.cards.CardModel;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CardListPresenter_Factory implements Factory<CardListPresenter>
{
	private final MembersInjector<CardListPresenter> cardListPresenterMembersInjector;
	private final Provider<CardModel> cardModelProvider;

	public CardListPresenter_Factory(
			MembersInjector<CardListPresenter> cardListPresenterMembersInjector,
			Provider<CardModel> cardModelProvider)
	{
		this.cardListPresenterMembersInjector = cardListPresenterMembersInjector;
		this.cardModelProvider = cardModelProvider;
	}

	@Override
	public CardListPresenter get()
	{
		// Members injection runs only after the constructor has finished, so injected members are
		// not yet set inside the constructor.
		return MembersInjectors
            .injectMembers(
            		cardListPresenterMembersInjector,
            		new CardListPresenter(cardModelProvider.get()));
	}

	/**
	 * Static alternative to the constructor, taking the same parameters in the same order.
	 */
	public static Factory<CardListPresenter> create(
		MembersInjector<CardListPresenter> cardListPresenterMembersInjector,
		Provider<CardModel> cardModelProvider)
	{
		return new CardListPresenter_Factory(cardListPresenterMembersInjector, cardModelProvider);
	}
}
