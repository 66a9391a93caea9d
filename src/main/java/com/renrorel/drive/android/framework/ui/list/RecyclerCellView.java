package com.renrorel.drive.android.framework.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.norlebex.drive.lib.helpers.ActivityHelper;

/**
 * A Cell view that can be binded with datas
 * The binding happened with the presenter
 */
abstract public class RecyclerCellView<T> extends RecyclerView.ViewHolder implements MvpView {

    // tag of the view (can be used for identification)
    private Object tag;

    // View itself
    protected View view;
    protected final Context context;

    // The presenter
    protected RecyclerCellPresenter<T, RecyclerCellView<T>> presenter;

    public Object getTag() {
        return tag;
    }

    public void setPresenter(RecyclerCellPresenter<T, ? extends RecyclerCellView<T>> presenter) {
        // This is an unchecked cast. It works because the presenter is only ever attached to this
        // cell.
        this.presenter = (RecyclerCellPresenter<T, RecyclerCellView<T>>) presenter;
    }

    public int getIndex() {
        // Returns -1 before a presenter is set.
        return presenter == null ? -1 : presenter.getIndex();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * base constructor
     *
     * @param itemView The view
     */
    public RecyclerCellView(final View itemView) {
        // assignViews runs at the end of this constructor, before subclass field initializers. A
        // subclass field that has an initializer is reset after assignViews assigns it.
        super(itemView);

        this.view = itemView;
        this.context = itemView.getContext();

        // The presenter is set after construction, so clicks are ignored until it exists.
        this.view.setOnClickListener(clicked -> {
            if (presenter != null) {
                presenter.onCellClicked();
            }
        });

        // assign view
        assignViews(itemView);
    }

    /**
     * @return the view
     */
    public View getView() {
        return this.view;
    }

    /**
     * @return the resources of this view
     */
    protected Resources resources() {
        return this.view.getResources();
    }

    /**
     * Find and keep the child views of the cell.
     */
    abstract protected void assignViews(final View itemView);

    /**
     * Fill the cell views with the data.
     */
    protected abstract void populateViews(final T data, final int position);

    /**
     * Called automatically when this view need to be attached.
     */
    void triggerAttachView(final T data, final int position) {
        // A presenter must be set first; otherwise this throws NullPointerException.
        this.presenter.attachView(this, data, position);
    }

    /**
     * @return the activity for this cellView
     */
    protected Activity getActivity() {
        return ActivityHelper.getActivity(this.context);
    }
}
