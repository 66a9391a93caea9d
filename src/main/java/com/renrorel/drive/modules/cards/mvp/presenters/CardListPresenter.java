/*
 * Feeds a CardListView from the card model. Attaching subscribes to card changes on the io
 * scheduler and delivers them on the chosen scheduler, which is the Android main thread by
 * default. A null or empty array shows the view's static cards; any other array is shown sorted by
 * priority. Detaching disposes the subscription, so attachView must run before detachView.
 */
package com.renrorel.drive.modules.cards.mvp.presenters;

import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.mvp.views.CardListView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import javax.inject.Inject;

public class CardListPresenter extends MvpBasePresenter<CardListView>
{
	private final CardModel cardModel;
	private final Scheduler scheduler;

	/**
	 * Set only in attachView and disposed in detachView.
	 */
	private Disposable subscription;

	@Inject
	public CardListPresenter(final CardModel cardModel)
	{
		// The injected constructor always delivers on the main thread; the two-argument
		// constructor lets callers supply another scheduler.
		this(cardModel, AndroidSchedulers.mainThread());
	}

	public CardListPresenter(CardModel cardModel, Scheduler scheduler)
	{
		this.cardModel = cardModel;
		this.scheduler = scheduler;
	}

	@Override
	public void attachView(final CardListView view)
	{
		super.attachView(view);

		subscription = cardModel.toObservableCardsChanged()
				.subscribeOn(Schedulers.io())
				.observeOn(scheduler)
				.subscribe(cards ->
				{
					if (cards == null || cards.length == 0)
					{
						// Show static cards
						view.setData(view.getStaticCards());
					}
					else
					{
						// Sorts the emitted array in place before handing that same array to the
						// view.
						Arrays.sort(cards, Card.sortByPriority);
						view.setData(cards);
					}
				});
	}

	@Override
	public void detachView(final boolean retainInstance)
	{
		// Depends on attachView having run first, since that is the only place subscription is
		// assigned.
		subscription.dispose();
		super.detachView(retainInstance);
	}
}
