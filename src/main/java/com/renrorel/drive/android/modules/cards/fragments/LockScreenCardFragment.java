/*
 * Shows a single lock-screen card whose text comes from fragment arguments. newInstance stores a
 * title, source and text in a Bundle, using string resources for any null value. Later,
 * getStaticCards calls createLockScreenCard, which reads those values back into a SimpleCard.
 * Unlike the other card lists, this fragment creates its own CardStaticPresenter. Rows use the
 * same card layout and cell class.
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
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.cards.adapters.CardRecyclerCellView;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.SimpleCard;
import com.renrorel.drive.modules.cards.mvp.presenters.CardStaticPresenter;
import com.renrorel.drive.modules.cards.mvp.views.CardListView;
import com.norlebex.drive.lib.helpers.ArrayHelper;

public class LockScreenCardFragment extends BaseRecyclerFragment<Card, CardListView, CardStaticPresenter>
    implements CardListView {

    /**
     * Static and not final, so one value is shared by every instance and by
     * LockScreenCardListFragment. It holds 0 unless some code assigns it, and it is read each time
     * a card is built.
     */
    public static int LOCK_SCREEN_CARD_ID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps its arguments and adapter across configuration changes.
        setRetainInstance(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().setFocusable(false);
        return view;
    }

    @Override
    protected RecyclerCellResolver<Card, RecyclerCellView<Card>> createCellResolver() {
        // Every view type maps to the same card layout and cell.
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
    public CardStaticPresenter createPresenter() {
        // Each call creates a fresh presenter rather than taking one from the application
        // component.
        return new CardStaticPresenter();
    }

    @Override
    public void setData(Card[] data) {
        adapter.setItems(ArrayHelper.arrayToList(data));
    }

    @Override
    public Card[] getStaticCards() {
        // The context is passed along, but createLockScreenCard reads only the arguments.
        return new Card[] { createLockScreenCard(getContext()) };
    }

    public Card createLockScreenCard(Context context) {
        // The card is keyed by SimpleCard's package name and the shared lock-screen id.
        Card simpleCard = new SimpleCard(SimpleCard.class.getPackage().getName(), LOCK_SCREEN_CARD_ID);
        // These keys must match the ones newInstance writes. A fragment built without newInstance
        // has no arguments Bundle, so getArguments() returns null here.
        simpleCard.title = getArguments().getString("titleCard");
        simpleCard.source = getArguments().getString("sourceCard");
        simpleCard.text = getArguments().getString("textCard");
        return simpleCard;
    }

    /**
     * Null values fall back to resources. For example, newInstance(ctx, null, "X", null) stores
     * the default title, "X" as the source, and the default content.
     */
    public static LockScreenCardFragment newInstance(Context context, String titleCard, String sourceCard, String textCard) {
        Bundle bundle = new Bundle();
        bundle.putString("titleCard",
                titleCard== null ? context.getString(R.string.lock_card_static_title): titleCard );
        bundle.putString("sourceCard", sourceCard == null ? context.getString(R.string.lock_card_static_type) : sourceCard);
        bundle.putString("textCard", textCard == null ? context.getString(R.string.lock_card_static_content) : textCard);
        LockScreenCardFragment lockScreenCardPresenter = new LockScreenCardFragment();
        lockScreenCardPresenter.setArguments(bundle);
        return lockScreenCardPresenter;
    }
}
