/*
 * Collects items into lists and emits a list when a boundary test fires, when max is reached, when
 * upstream completes, or after a quiet period of debounce milliseconds. buffer and lastItem are
 * instance fields shared by every subscription. Every access through getBuffer or the add step
 * locks this. The item that triggers a boundary is already in the buffer, so it closes the emitted
 * list.
 */
package com.renrorel.drive.lib.helper;

import com.norlebex.drive.lib.lambda.Func2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Groups items into lists; the current list is emitted when newBuffer
 * returns true for the last item and the new one.
 * max and debounce are optional.
 */
public class ConditionnalBuffer<T> implements ObservableTransformer<T, List<T>> {

    private final Func2<T, T, Boolean> newBuffer;
    private final int max;
    private final long debounce;
    private List<T> buffer;
    /**
     * The item newBuffer compares against: the first item seen, then the item that closed the last
     * list. It is not the previous item. With newBuffer meaning "different", x then y gives [x,y]
     * with lastItem y.
     */
    private T lastItem;

    public ConditionnalBuffer(Func2<T, T, Boolean> newBuffer) {
        this.newBuffer = newBuffer;
        // -1 turns off the size limit and the quiet-period flush.
        this.max = -1;
        this.debounce = -1;
        this.buffer = new ArrayList<>();
    }

    public ConditionnalBuffer(Func2<T, T, Boolean> newBuffer, int max) {
        this.newBuffer = newBuffer;
        this.max = max;
        this.debounce = -1;
        this.buffer = new ArrayList<>();
    }

    public ConditionnalBuffer(Func2<T, T, Boolean> newBuffer, long debounce, int max) {
        this.newBuffer = newBuffer;
        this.max = max;
        this.debounce = debounce;
        this.buffer = new ArrayList<>();
    }

    /**
     * Swaps in a fresh buffer under the lock and emits the old one outside it. An empty buffer
     * emits nothing, and a null last makes the next item start a new comparison.
     */
    private ObservableSource<List<T>> getBuffer(T last) {
        List<T> sync;
        synchronized (this) {
            sync = buffer;
            buffer = new ArrayList<>();
            lastItem = last;
        }
        if (sync.size() == 0) {
            return Observable.empty();
        }
        return Observable.just(sync);
    }

    @Override
    public ObservableSource<List<T>> apply(@NonNull Observable<T> upstream) {
        Observable<List<T>> res = Observable.concat(
                upstream
                        .map((Function<T, T>) o -> {
                            synchronized (this) {
                                if (lastItem == null) {
                                    lastItem = o;
                                }
                                buffer.add(o);
                            }
                            return o;
                        })
                        .flatMap((Function<T, ObservableSource<List<T>>>) t -> {
                            if ((max > 0 && buffer.size() >= max) || newBuffer != null && newBuffer.apply(lastItem, t)) {
                                return getBuffer(t);
                            }
                            return Observable.empty();
                        }),
                Observable.defer(() -> getBuffer(null))
        );
        if (debounce <= 0) {
            return res;
        }

        return Observable.merge(
                res,
                upstream
                        .debounce(debounce, TimeUnit.MILLISECONDS)
                        .flatMap((Function<T, ObservableSource<List<T>>>) t -> getBuffer(t))
        );
    }
}
