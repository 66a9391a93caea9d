/*
 * View contract for the card popup: it takes card data and shows or hides the popup when told to.
 */
package com.renrorel.drive.modules.cards.mvp.views;

import com.renrorel.drive.modules.cards.Card;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface PopupCardView extends MvpView
{
	void setData(Card[] cards);
	void showPopup();
	void hidePopup();
}
