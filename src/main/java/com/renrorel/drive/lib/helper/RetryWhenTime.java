/*
 * Holds back each upstream item until timeToRetry reports a zero delay for it. A positive reported
 * delay starts a timer, after which the item is checked again, repeating until the delay reaches
 * zero. Because of switchMap, a newer item cancels the wait on the previous one.
 */
package com.renrorel.drive.lib.helper;

import com.norlebex.drive.lib.lambda.Func1;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Re-emits each item once the delay returned by timeToRetry has elapsed, asking again
 * after every delay; with a positive interval, items are re-checked periodically.
 *
 * @param <T>
 */
public class RetryWhenTime<T> implements ObservableTransformer<T, T> {

    private final Func1<Observable<T>, Observable<Long>> timeToRetry;
    private final long interval;

    public RetryWhenTime(Func1<Observable<T>, Observable<Long>> timeToRetry) {
        this.timeToRetry = timeToRetry;
        this.interval = -1;
    }

    public RetryWhenTime(Func1<Observable<T>, Observable<Long>> timeToRetry, long interval) {
        this.timeToRetry = timeToRetry;
        this.interval = interval;
    }

    @Override
    public ObservableSource<T> apply(@NonNull Observable<T> observable) {
        if (interval > 0) {
            // The interval starts at 0, so the first check is immediate; each tick re-emits the
            // same item, and the switchMap cancels whatever check is still pending.
            return observable.flatMap(o -> Observable.interval(0, interval, TimeUnit.MILLISECONDS).map(t -> o))
                    .switchMap(aLong -> assertTimer(aLong));
        } else {
            return observable.switchMap(aLong -> assertTimer(aLong));
        }
    }

    private Observable<T> assertTimer(T o) {
        return timeToRetry.apply(Observable.just(o))
                .flatMap(aLong -> {
                    // Negative delays are clamped to 0 and emit at once. For example, if
                    // timeToRetry gives 2000 and then 0, the code waits 2000 ms, asks again, and
                    // emits the item.
                    Long delay = Math.max(0, aLong);

                    if (delay == 0) {
                        return Observable.just(o);
                    } else {
                        return Observable.timer(delay, TimeUnit.MILLISECONDS)
                                .switchMap(aLong1 -> assertTimer(o));
                    }
                });
    }
}
