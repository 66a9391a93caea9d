/*
 * Adapts a list of items for an AdapterView by inflating one layout resource per row and passing
 * each item, together with its newly inflated row view, to a binder callback. The binder is set
 * after construction and may be absent. When it is absent, rows are inflated but not filled in.
 */
package com.renrorel.drive.android.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.norlebex.drive.lib.lambda.Action2;

import java.util.ArrayList;
import java.util.List;

public class BinderAdapter<T> extends BaseAdapter {

  private Context context;
  private int resId;
  private Action2<T, View> binder;
  private List<T> items = new ArrayList<>();

  public BinderAdapter(Context context, int resId) {
    this.context = context;
    this.resId = resId;
  }

  public void setBinder(Action2<T, View> binder) {
    this.binder = binder;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public T getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }
  
  /**
   * A null or empty list is replaced by a new empty list, so getCount and getItem never see null.
   * A non-empty list is kept by reference, so later changes the caller makes to it show through
   * this adapter.
   */
  public void setItems(List<T> items) {
    if (CollectionHelper.nullOrEmpty(items)) {
      this.items = new ArrayList<>();
    }
    else {
      this.items = items;
    }
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    View v = LayoutInflater.from(context).inflate(resId, null);
    if (binder != null) {
      binder.act(getItem(i), v);
    }
    return v;
  }
}
