/*
 * Delays each item by a time that depends on whether it equals the last emitted item: debounceSame
 * for a repeat and debounceDistinct otherwise. The first item goes out at once. switchMap drops a
 * delayed item when a newer one arrives, and previousItem is an instance field updated after each
 * emission, so it is kept across subscriptions of this transformer.
 */
package com.renrorel.drive.lib.helper;

import com.norlebex.drive.lib.lambda.Func2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Debounce until the value changes.
 */
public class DebounceUntilChanged<T> implements ObservableTransformer<T, T> {
    private final long debounceSame;
    private final long debounceDistinct;
    private final Func2<T, T, Boolean> equality = (a, b) -> a.equals(b);
    private T previousItem;

    public DebounceUntilChanged(long debounceSame) {
        this.debounceSame = debounceSame;
        // A zero distinct delay means a changed value is emitted at once.
        this.debounceDistinct = 0;
    }

    public DebounceUntilChanged(long debounceSame, long debounceDistinct) {
        this.debounceSame = debounceSame;
        this.debounceDistinct = debounceDistinct;
    }

    @Override
    public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
        return upstream
                .switchMap((Function<T, ObservableSource<T>>) o -> {
                    Observable<T> res = Observable.just(o);
                    if (previousItem == null) {
                        return res;
                    }
                    if (equality.apply(o, previousItem)) {
                        if (debounceSame <= 0) {
                            return res;
                        }
                        // With debounceSame 1000, a repeat of A waits one second. If B arrives
                        // first, that A is dropped, and B, being different from A, goes out
                        // without the same delay.
                        return res.delay(debounceSame, TimeUnit.MILLISECONDS);
                    }
                    if (debounceDistinct <= 0) {
                        return res;
                    }
                    return res.delay(debounceDistinct, TimeUnit.MILLISECONDS);
                })
                .doOnNext(e -> previousItem = e);
    }
}
