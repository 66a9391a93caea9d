package com.renrorel.drive.android.framework.ui.list;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import java.lang.ref.WeakReference;

/**
 * Presenter for a Recycler BasedList
 * Do not keep a reference to the View outside of attachView / detachView.
 */
public class RecyclerCellPresenter<T, V extends RecyclerCellView<T>>
        implements MvpPresenter<V> {

    // the link to the view
    private WeakReference<V> viewRef;

    // The current data
    protected T data;

    // The current position
    private int index;

    // The link to the adapter
    private RecyclerAdapter<T> adapter;

    /**
     * attach the adapter
     */
    void attachAdapter(RecyclerAdapter<T> adapter) {
        // This is set only by the adapter when the cell is created. getItemCount throws before
        // that.
        this.adapter = adapter;
    }

    /**
     * Get the view index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The recyclerview adapter is "MvpView" agnostic - so it's triggerAttachView that need to be called
     */
    protected void attachView(final V view, final T data, final int index) {
        // Data and index are stored before populateViews, so the view can read them back through
        // the presenter while filling itself.
        this.data = data;
        this.index = index;
        // Only a weak reference is held, so the presenter does not keep the cell view reachable.
        this.viewRef = new WeakReference<V>(view);
        view.populateViews(data, index);
    }

    /**
     * {@inheritDoc}
     * Not used in recycler View (too abstract)
     */
    @Override
    public void attachView(V view) {
        // Cells are attached only through the three-argument attachView, reached via
        // triggerAttachView.
        throw new UnsupportedOperationException("Use other specific attachView for a Cell");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void detachView(boolean retainInstance) {
    }

    /**
     * Release the reference to the view.
     */
    public void destroy() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * @return The recyclerView (return null if the View was destroyed or not yet initialized)
     */
    public V getView() {
        // This is null before the first attach, after destroy, or once the view has been
        // collected.
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * Get the item count from the adapter
     */
    public int getItemCount() {
        return this.adapter.getItemCount();
    }

    /**
     * @return Returns true if view is attached and not null
     */
    protected boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Activated when cell is clicked.
     */
    public void onCellClicked() {
    }
}
