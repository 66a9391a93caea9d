/*
 * Throttles a stream per key of change. Each item starts a timer after which it is emitted, and a
 * newer item that newDebounce reports as the same replaces it and restarts the timer. When the
 * newer item differs, the pending one is emitted at once and the timer restarts for the new one.
 * defer gives each subscriber its own pending slot, and switchMap disposes the earlier timer on
 * each new item.
 */
package com.renrorel.drive.lib.helper;

import com.norlebex.drive.lib.lambda.Func2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Emits the last item once the timer elapses; when a new item differs
 * (per newDebounce) from the pending one, the pending item is emitted at once.
 */
public class ConditionalThrottleLast<T> implements ObservableTransformer<T, T> {
    private final Func2<T, T, Boolean> newDebounce;
    private final long timer;
    private final TimeUnit timeUnit;

    public ConditionalThrottleLast(Func2<T, T, Boolean> newDebounce, long timer, TimeUnit unit) {
        this.newDebounce = newDebounce;
        this.timer = timer;
        this.timeUnit = unit;
    }

    public ConditionalThrottleLast(long timer, TimeUnit unit) {
        this.timer = timer;
        this.timeUnit = unit;
        // The default rule treats unequal items, by equals, as new.
        newDebounce = (a, b) -> !a.equals(b);
    }


    @Override
    public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
        return Observable.defer(() -> {
            AtomicReference<T> pending = new AtomicReference<>();
            return upstream.switchMap((Function<T, ObservableSource<T>>) o -> {
                Observable<T> timerObservable = Observable.timer(timer, timeUnit).map((Function<Long, T>) aLong -> {
                    // Clearing pending on emit means the next item finds nothing to flush. For
                    // example, a, a2 (same) and b arrive within the timer: a is dropped, a2 is
                    // emitted when b arrives, and b is emitted after the timer.
                    pending.set(null);
                    return o;
                });

                T old = pending.get();
                if (old != null && newDebounce.apply(old, o)) {
                    pending.set(o);
                    // The old item goes out at once, while the new one waits for its own timer.
                    return Observable.just(old).mergeWith(timerObservable);
                }
                pending.set(o);
                return timerObservable;
            });
        });
    }
}
