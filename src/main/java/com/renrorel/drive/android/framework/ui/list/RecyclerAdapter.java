package com.renrorel.drive.android.framework.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the adapter with presenter.
 *
 * in contrast to regular adapters - adapter is only used to control list of components
 * each component should be controlled by presenter - with RCV types to avoid type issues
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerCellView<T>> {
    private static final Logger log = LoggerFactory.getLogger(RecyclerAdapter.class);

    // the list of items
    protected List<T> items;

    // list enabled
    private boolean itemsEnabled = true;

    // Resolver of cells
    protected RecyclerCellResolver<T, ? extends RecyclerCellView<T>> cellResolver;

    /**
     * return the whole items
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * constructor for an adapter with initial items
     */
    public RecyclerAdapter(final List<T> items) {
        // A null list becomes an empty list. Any other list is copied, so later changes to the
        // caller's list do not reach the adapter without a notification.
        if (items == null) {
            this.items = new ArrayList<T>();
        } else {
            this.items = new ArrayList<T>(items);
        }
    }

    /**
     * constructor for an empty adapter
     */
    public RecyclerAdapter() {
        this(null);
    }

    /**
     * {@inheritDoc}
     *
     * Creates a cellView with a presenter
     * The cellView will be initialized in two steps with the Cell Resolver constructs.
     */
    @Override
    public RecyclerCellView<T> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // inflate the specific views
        final int layoutId = this.cellResolver.getLayoutId(viewType);
        // A layout id of 0 or below skips inflation and uses an empty RelativeLayout. Inflation
        // passes attachToRoot false because the RecyclerView adds the item view itself.
        final View view = layoutId > 0 ? LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false) : new RelativeLayout(parent.getContext());

        // build the cellView
        final RecyclerCellView<T> cellView = cellResolver.createCellView(viewType, view);

        // create presenter and attach it to the adapter and the cell
        final RecyclerCellPresenter<T, ?> presenter = cellResolver.createPresenter(viewType);
        // The adapter is attached before the presenter is handed to the cell. Until then, the
        // presenter's getItemCount would throw.
        presenter.attachAdapter(this);
        cellView.setPresenter(presenter);

        // Return the proper cell
        return cellView;
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerCellView<T> holder) {
        super.onViewDetachedFromWindow(holder);
        // The presenter is told to detach both when the cell leaves the window and when it is
        // recycled. A detachView override can run several times for one cell.
        holder.presenter.detachView(true);
    }

    @Override
    public void onViewRecycled(final RecyclerCellView<T> holder) {
        super.onViewRecycled(holder);
        holder.presenter.detachView(true);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewAttachedToWindow(final RecyclerCellView<T> holder) {
        super.onViewAttachedToWindow(holder);

        // decide if list is enabled or not
        holder.itemView.setEnabled(isItemsEnabled());

        // viewattached
        holder.triggerAttachView(this.getItem(holder.getLayoutPosition()), holder.getLayoutPosition());
    }

    @Override
    public void onBindViewHolder(final RecyclerCellView<T> cellView, final int position) {
        final T data = getItem(position);

        // Re-Attach cellView to presenter
        cellView.presenter.detachView(true);
        // Detaching before attaching means the presenter never keeps the previous row's data. Each
        // bind stores the new data and index and calls populateViews.
        cellView.triggerAttachView(data, position);

        // notify filled
        cellResolver.onCellFilled(position, cellView.getView());
    }

    @Override
    public int getItemViewType(final int position) {
        final T data = getItem(position);
        // cellResolver must be set before the adapter is given to a RecyclerView. This and
        // onCreateViewHolder dereference it directly.
        return cellResolver.getHolderType(position, data);
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Set the cell Resolver.
     * This method should be used directly in descendants
     *
     * @param cellResolver the new cell resolver
     */
    public void setCellResolver(final RecyclerCellResolver<T, ? extends RecyclerCellView<T>> cellResolver) {
        this.cellResolver = cellResolver;
    }

    /**
     * adds a list of data
     */
    public void addItems(List<T> data) {
        int index = items.size();
        // The insert range starts at the old end. For example, 3 items plus 2 new ones gives
        // notifyItemRangeInserted(3, 2).
        items.addAll(data);
        notifyItemRangeInserted(index, data.size());
    }

    /**
     * adds a data
     */
    public void addItem(final T data) {
        int index = items.size();
        this.items.add(data);
        notifyItemRangeInserted(index, 1);
    }

    /**
     * add data without notification
     */
    public void addDataNoNotify(final T data) {
        // Nothing is notified, so the caller must notify the adapter of the change.
        this.items.add(data);
    }

    /**
     * set the datas without notification
     */
    public void setDatasNoNotify(final List<T> datas) {
        // The given list is kept as is, without a copy, unlike setItems. A null list makes
        // getItemCount throw.
        this.items = datas;
    }

    /**
     * clear the adapter
     */
    public void clear() {
        // The size is read before clearing, so the removal range covers every old row.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * set a new list of elements
     */
    public void setItems(final List<T> datas) {
        if (datas == null) {
            items = new ArrayList<T>();
        } else {
            items = new ArrayList<T>(datas);
        }
        notifyDataSetChanged();
    }

    public void bindItems(final List<T> datas) {
        // Unlike setItems, the caller's list is kept without a copy. Later changes to it show up
        // here but still need a notification.
        this.items = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    /**
     * gets an item by index
     */
    public T getItem(final int position) {
        return this.items.get(position);
    }

    /**
     * are the items enabled ?
     */
    public boolean isItemsEnabled() {
        return this.itemsEnabled;
    }

    /**
     * set if the items of the list are enabled. Disabled items cannot be pressed etc
     */
    public void setItemsEnabled(final boolean itemsEnabled) {
        this.itemsEnabled = itemsEnabled;
        // Every row is marked changed. The flag itself reaches item views in
        // onViewAttachedToWindow.
        this.notifyItemRangeChanged(0, this.getItemCount());
    }
}
