/*
 * Mosby MVP view contract whose only callback reports whether a save succeeded.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface EldMissingDataView extends MvpView {
    void onSaveComplete(boolean success);
}
