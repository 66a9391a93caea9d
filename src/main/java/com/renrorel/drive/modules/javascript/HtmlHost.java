/*
 * A disposable page host that loads an HTML string, called on the main thread.
 */
package com.renrorel.drive.modules.javascript;

import android.support.annotation.MainThread;

import io.reactivex.disposables.Disposable;

public interface HtmlHost extends Disposable {

    @MainThread
    void load(String html);

}
