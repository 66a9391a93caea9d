/*
 * Debounces a stream with a window of debounceTime plus a random extra in [0, deltaMax)
 * milliseconds. The extra is drawn once each time apply runs, so every item in that stream uses
 * the same window.
 */
package com.renrorel.drive.lib.helper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Randomize debounce time
 * keep minimum time for throttling
 */
public class DebounceRandomize<T> implements ObservableTransformer<T, T> {
    private int debounceTime;
    private int deltaMax;
    private static Random random = new Random();

    public DebounceRandomize(int debounceTime) {
        this.debounceTime = debounceTime;
        this.deltaMax = 1000;
    }

    public DebounceRandomize(int debounceTime, int deltaMax) {
        this.debounceTime = debounceTime;
        this.deltaMax = deltaMax;
    }

    @Override
    public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
        // With debounceTime 500 and the default deltaMax of 1000, the window falls between 500 and
        // 1499 ms.
        int rand = (int) (random.nextFloat() * deltaMax);
        return upstream.debounce(debounceTime + rand, TimeUnit.MILLISECONDS);
    }
}
