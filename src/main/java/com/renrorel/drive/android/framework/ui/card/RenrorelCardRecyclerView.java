/*
 * Connects the list card to the empty MVP view and presenter pair, for lists that need no
 * presenter. Subclasses still have to supply the cell resolver. createPresenter returns null, so
 * no presenter object is created.
 */
package com.renrorel.drive.android.framework.ui.card;

import android.content.Context;
import android.util.AttributeSet;

import com.renrorel.drive.android.framework.ui.mosby.EmptyPresenter;
import com.renrorel.drive.android.framework.ui.mosby.EmptyView;

public abstract class RenrorelCardRecyclerView<T> extends MvpRenrorelCardRecyclerView<T, EmptyView, EmptyPresenter> {
  public RenrorelCardRecyclerView(Context context) {
      super(context);
  }

  public RenrorelCardRecyclerView(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public RenrorelCardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
  }

  @Override
  public EmptyPresenter createPresenter() {
      return null;
  }
}
