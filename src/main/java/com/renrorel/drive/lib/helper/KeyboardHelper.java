/*
 * Shows or hides the soft keyboard for a view through InputMethodManager. If showSoftInput reports
 * that it failed, the code falls back to toggleSoftInput with SHOW_FORCED; hiding uses the view's
 * window token.
 */
package com.renrorel.drive.lib.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    public static void showKeyboard(Context context, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(show) {
            if (!imm.showSoftInput(view, InputMethodManager.SHOW_FORCED))
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
