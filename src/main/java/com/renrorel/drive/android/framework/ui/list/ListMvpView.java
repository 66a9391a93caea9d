/*
 * A list view contract: append one item, replace all items, insert one item at the top, and set a
 * maximum item count.
 */
package com.renrorel.drive.android.framework.ui.list;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface ListMvpView<T> extends MvpView
{
    void pushItem(T track);
    void refreshList(List<T> tracks);
    void topItemToList(T event);
    void setMaxItem(int max);
}
