/*
 * Shows cards in a recycler list, with every row inflated from item_card_view and bound by
 * CardRecyclerCellView. The presenter comes from the application component. setData, the
 * CardListView entry point, replaces the adapter's items with the cards it is given.
 * getStaticCards supplies a single empty card.
 */
package com.renrorel.drive.android.modules.cards.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.cards.adapters.CardRecyclerCellView;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.SimpleCard;
import com.renrorel.drive.modules.cards.mvp.presenters.CardListPresenter;
import com.renrorel.drive.modules.cards.mvp.views.CardListView;
import com.norlebex.drive.lib.helpers.ArrayHelper;

public class CardListFragment extends BaseRecyclerFragment<Card, CardListView, CardListPresenter>
        implements CardListView {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained fragment keeps its instance, and so its adapter and presenter fields, across
        // configuration changes such as rotation.
        setRetainInstance(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after super.onCreateView has built the view, and keeps the list itself from
        // taking focus.
        getRecyclerView().setFocusable(false);
        return view;
    }

    @Override
    protected RecyclerCellResolver<Card, RecyclerCellView<Card>> createCellResolver() {
        // viewType is ignored, so every row uses the same layout and cell class.
        return new RecyclerCellResolver<Card, RecyclerCellView<Card>>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_card_view;
            }
            @Override
            public RecyclerCellView<Card> createCellView(int viewType, View view) {
                return new CardRecyclerCellView(view);
            }
        };
    }

    @NonNull
    @Override
    public CardListPresenter createPresenter() {
        return DriveApplication.getAppComponent(this).cardListPresenter();
    }

    @Override
    public void setData(Card[] data) {
        // Replaces the whole list with the array's contents, in the same order.
        adapter.setItems(ArrayHelper.arrayToList(data));
    }

    @Override
    public Card[] getStaticCards() {
        // Uses the fragment's current context, so it needs an attached fragment.
        return new Card[] { SimpleCard.createEmptyCard(getContext()) };
    }

    public void disableCardClick() {
        // Turns off item interaction through the adapter for the whole list.
        adapter.setItemsEnabled(false);
    }
}
