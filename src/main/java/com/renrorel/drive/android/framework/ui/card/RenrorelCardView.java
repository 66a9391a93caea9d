/*
 * A ready-to-use card with a header and content and no presenter logic of its own. It fixes the
 * generic card's MVP types to EmptyView and EmptyPresenter, so it can be placed in layouts or
 * built from code without being subclassed.
 */
package com.renrorel.drive.android.framework.ui.card;

import android.content.Context;
import android.util.AttributeSet;

import com.renrorel.drive.android.framework.ui.mosby.EmptyPresenter;
import com.renrorel.drive.android.framework.ui.mosby.EmptyView;

public class RenrorelCardView extends MvpRenrorelCardView<EmptyView, EmptyPresenter> {

    public RenrorelCardView(Context context) {
        super(context);
    }

    public RenrorelCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenrorelCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RenrorelCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each card gets its own new EmptyPresenter instance, whereas the list-card variant returns
     * null here.
     */
    @Override
    public EmptyPresenter createPresenter() {
        return new EmptyPresenter();
    }
}
