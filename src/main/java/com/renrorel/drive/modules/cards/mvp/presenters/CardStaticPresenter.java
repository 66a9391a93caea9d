/*
 * Presenter that shows only the view's static cards. On attach it asks the view for them and sets
 * them as data; there is nothing to subscribe to or dispose on detach.
 */
package com.renrorel.drive.modules.cards.mvp.presenters;

import com.renrorel.drive.modules.cards.mvp.views.CardListView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

public class CardStaticPresenter extends MvpBasePresenter<CardListView>
{
	@Override
	public void attachView(CardListView view)
	{
		super.attachView(view);

		view.setData(view.getStaticCards());
	}

	@Override
	public void detachView(boolean retainInstance)
	{
		super.detachView(retainInstance);
	}
}
