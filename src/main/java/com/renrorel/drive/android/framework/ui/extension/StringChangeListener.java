/*
 * Reduces TextWatcher to one callback: the before and during hooks do nothing, and only the
 * finished text is passed on as a String.
 */
package com.renrorel.drive.android.framework.ui.extension;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands on the new text as a String once it has changed.
 */
public abstract class StringChangeListener implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher fires on every edit, including text the code sets itself, so onValueChanged
        // runs for those values too.
        onValueChanged(s.toString());
    }

    public abstract void onValueChanged(String value);
}
