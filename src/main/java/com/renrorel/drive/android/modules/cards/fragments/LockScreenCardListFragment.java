/*
 * Lists cards the same way CardListFragment does, with a presenter from the application component
 * and the shared card cell. Its static card is a lock-screen card built from fixed string
 * resources instead of fragment arguments. That card reuses the id held in
 * LockScreenCardFragment.LOCK_SCREEN_CARD_ID.
 */
package com.renrorel.drive.android.modules.cards.fragments;

import android.content.Context;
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

public class LockScreenCardListFragment extends BaseRecyclerFragment<Card, CardListView, CardListPresenter>
        implements CardListView {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Retained across configuration changes, so the adapter and presenter persist.
        setRetainInstance(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().setFocusable(false);
        return view;
    }

    @Override
    protected RecyclerCellResolver<Card, RecyclerCellView<Card>> createCellResolver() {
        // The same layout and cell serve every view type.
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
        // Uses the same presenter source as CardListFragment.
        return DriveApplication.getAppComponent(this).cardListPresenter();
    }

    @Override
    public void setData(Card[] data) {
        // Replaces the adapter contents with the array, in order.
        adapter.setItems(ArrayHelper.arrayToList(data));
    }

    @Override
    public Card[] getStaticCards() {
        // Builds the card with the fragment's current context, so the fragment must be attached.
        return new Card[] { createLockScreenCard(getContext()) };
    }

    public Card createLockScreenCard(Context context) {
        // The id is read from the static field at call time, so later changes to it affect new
        // cards.
        Card simpleCard = new SimpleCard(SimpleCard.class.getPackage().getName(), LockScreenCardFragment.LOCK_SCREEN_CARD_ID);
        // These are always the resource strings, the same defaults
        // LockScreenCardFragment.newInstance uses for null arguments. Both fragments therefore
        // show identical text when no overrides are given.
        simpleCard.title = context.getResources().getString(R.string.lock_card_static_title);
        simpleCard.source = context.getResources().getString(R.string.lock_card_static_type);
        simpleCard.text = context.getResources().getString(R.string.lock_card_static_content);
        return simpleCard;
    }
}
