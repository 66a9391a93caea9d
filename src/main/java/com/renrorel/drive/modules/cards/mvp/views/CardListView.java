/*
 * View contract for a card list: it supplies fallback static cards and accepts the cards to
 * display.
 */
package com.renrorel.drive.modules.cards.mvp.views;

import com.renrorel.drive.modules.cards.Card;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface CardListView extends MvpView
{
	Card[] getStaticCards();

	void setData(Card[] cards);
}
