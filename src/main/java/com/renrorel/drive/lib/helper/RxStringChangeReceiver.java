/*
 * Emits the text of a TextView as an Observable. Each subscription adds its own
 * StringChangeListener as a TextWatcher, forwards each value it reports, and removes the watcher
 * on dispose. The text already present when subscribing is not emitted.
 */
package com.renrorel.drive.lib.helper;

import android.support.annotation.WorkerThread;
import android.text.TextWatcher;
import android.widget.TextView;

import com.renrorel.drive.android.framework.ui.extension.StringChangeListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

public final class RxStringChangeReceiver implements ObservableOnSubscribe<String> {

    @WorkerThread
    public static Observable<String> create(TextView textView) {
        return Observable.create(new RxStringChangeReceiver(textView));
    }

    private final TextView textView;

    private RxStringChangeReceiver(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
        final TextWatcher textWatcher = new StringChangeListener() {
            @Override
            public void onValueChanged(String value) {
                emitter.onNext(value);
            }
        };
        textView.addTextChangedListener(textWatcher);
        // Without this removal the watcher would keep the emitter referenced from the view after
        // the subscriber has gone.
        emitter.setDisposable(Disposables.fromRunnable(() -> textView.removeTextChangedListener(textWatcher)));
    }
}
