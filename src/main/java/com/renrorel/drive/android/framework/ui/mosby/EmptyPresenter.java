/*
 * Mosby base presenter for EmptyView, adding no behaviour of its own.
 */
package com.renrorel.drive.android.framework.ui.mosby;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

public class EmptyPresenter extends MvpBasePresenter<EmptyView> {
}
