/*
 * A card whose body is a list of items backed by a RecyclerAdapter, placed under the header that
 * the base card inflates. The base constructor calls the overridden initView, which builds the
 * adapter with the subclass's cell resolver. It then installs either a scrolling RecyclerView or a
 * non-scrolling LinearAdapterLayout, depending on an XML attribute. Presenter-facing methods such
 * as refreshList, pushItem and topItemToList change the adapter's items. The free-form content
 * methods of the base card are disabled.
 */
package com.renrorel.drive.android.framework.ui.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.LinearAdapterLayout;
import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public abstract class MvpRenrorelCardRecyclerView<T, V extends MvpView, P extends MvpPresenter<V>>
        extends MvpRenrorelCardView<V, P> implements ListMvpView<T> {

    /**
     * These fields are assigned inside initView, which runs from the superclass constructor before
     * this class's field initializers. Adding an initializer to any of them would overwrite the
     * value set during construction.
     */
    private RecyclerView recyclerView;
    private LinearAdapterLayout linearView;
    private RecyclerAdapter<T> adapter;
    /**
     * The value 0, the default, or any negative value means there is no cap on the number of
     * items.
     */
    private int maxItem;

    public MvpRenrorelCardRecyclerView(Context context) {
        super(context);
    }

    public MvpRenrorelCardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MvpRenrorelCardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MvpRenrorelCardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scrolling is the default. It is used both when there are no attributes and when
     * card_is_scrollable is not set.
     */
    protected boolean hasLocalScroll(AttributeSet attrs) {
        boolean retval = true;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MvpRenrorelCardRecyclerView);
            retval = ta.getBoolean(R.styleable.MvpRenrorelCardRecyclerView_card_is_scrollable, true);
            ta.recycle();
        }

        return retval;
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);

        adapter = new RecyclerAdapter<>();
        adapter.setCellResolver(createCellResolver());

        boolean scroll = hasLocalScroll(attrs);

        // Scrolling mode fills the parent and lets the RecyclerView scroll by itself. The other
        // mode wraps its content, so an outer scroll container can show every row.
        if (scroll) {
            recyclerView = new RecyclerView(context);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                  LinearLayout.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        } else {
            linearView = new LinearAdapterLayout(context);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
            linearView.setLayoutParams(layoutParams);
            linearView.setAdapter(adapter);
        }

        // getListView works only after exactly one of the two views has been created above.
        getListView().setClipChildren(false);
        getListView().setClipToPadding(false);
        addView(getListView());
    }

    protected ViewGroup getListView() {
        if (recyclerView != null) {
            return recyclerView;
        } else {
            return linearView;
        }
    }

    /**
     * Every addLabelValueContent overload in the base card ends up here, and so does
     * getLabelValueContent when its id is missing, so in this card all of them throw.
     */
    @Override
    public LabelValueView addLabelValueContent(String label, String value) {
        throw new IllegalStateException("addLabelValue not supported by BaseRenrorelCardRecyclerView");
    }

    @Override
    public void addCustomContent(View view) {
        throw new IllegalStateException("addContentView not supported by BaseRenrorelCardRecyclerView");
    }

    @Override
    public void clearContent() {
        // Only the adapter's items are cleared. The header and the list view stay attached.
        adapter.clear();
    }

    protected abstract RecyclerCellResolver<T, RecyclerCellView<T>> createCellResolver();

    public RecyclerAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * The item is inserted at the top, and the list is then trimmed from the bottom. For example,
     * with maxItem 3 and three items, the insert makes four, and the loop removes index 3 once,
     * leaving three.
     */
    @Override
    public void topItemToList(T item) {
        adapter.getItems().add(0, item);
        adapter.notifyItemInserted(0);

        if (maxItem > 0 && adapter.getItems().size() >= maxItem){
            while (adapter.getItems().size() > maxItem) {
                adapter.getItems().remove(maxItem);
                adapter.notifyItemRangeRemoved(maxItem, 1);
            }
        }
    }

    @Override
    public void pushItem(T item) {
        // Appends the item without applying the maxItem cap.
        adapter.addItem(item);
    }

    @Override
    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
    }

    @Override
    public void refreshList(List<T> data) {
        adapter.setItems(data);
    }
}
