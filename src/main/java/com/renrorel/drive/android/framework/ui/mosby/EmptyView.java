/*
 * Mosby view interface that declares no methods beyond those MvpView declares.
 */
package com.renrorel.drive.android.framework.ui.mosby;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface EmptyView extends MvpView {
}
