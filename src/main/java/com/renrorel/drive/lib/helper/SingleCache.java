/*
 * Wraps a Single so that a successful value is kept in a BehaviorSubject and shared. A subscriber
 * receives the cached value at once when isCacheValid accepts it. Otherwise the first subscriber
 * runs the source, and any subscriber arriving while that call is in flight waits on the subject.
 * A failure is handled as a null value, which sends an error to the waiters and replaces the
 * subject, so the next subscription starts over; onCacheSet sees every result, including that
 * null.
 */
package com.renrorel.drive.lib.helper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SingleCache<T> implements SingleOnSubscribe<T> {

    private static final Logger log = LoggerFactory.getLogger(SingleCache.class);

    private final Single<T> source;
    private final Function<T, Boolean> isCacheValid;
    /**
     * This flag is true while a source call is in flight; it is reset when a result arrives or
     * when that call's subscriber disposes.
     */
    private boolean subscribed;
    private final Consumer<T> onCacheSet;

    private SingleCache(Single<T> source, Function<T, Boolean> isCacheValid, Consumer<T> onCacheSet) {
        this.source = source;
        this.onCacheSet = onCacheSet;
        if (isCacheValid == null) {
            // With no validator, any non-null cached value is served indefinitely.
            this.isCacheValid = (t) -> true;
        } else {
            this.isCacheValid = isCacheValid;
        }
    }

    public static <T> Single<T> create(Single<T> source, Function<T, Boolean> isCacheValid, Consumer<T> onCacheSet) {
        return Single.create(new SingleCache<>(source, isCacheValid, onCacheSet));
    }

    public static <T> Single<T> create(Single<T> source) {
        return Single.create(new SingleCache<>(source, null, null));
    }

    private BehaviorSubject<T> subject = BehaviorSubject.create();

    protected void setCacheValue(T value) throws Exception {
        subscribed = false;
        if (onCacheSet != null) onCacheSet.accept(value);
        if (value == null) {
            subject.onError(new Exception("SingleCacheSuccess failed to retrieve value"));
            subject.onComplete();
            // A terminated BehaviorSubject would replay its error to every later subscriber, so a
            // fresh subject lets the next subscription retry.
            subject = BehaviorSubject.create();
        } else {
            subject.onNext(value);
        }
    }

    @Override
    public void subscribe(SingleEmitter<T> emitter) throws Exception {
        if (subject.hasValue()) {
            T value = subject.getValue();
            // When the cached value is rejected, the flow falls through and the source runs again;
            // the old value stays in the subject until a new one replaces it.
            if (value != null && isCacheValid.apply(value)) {
                emitter.onSuccess(value);
                return;
            }
        }
        Single<T> observable;
        if (subscribed) {
            observable = subject.take(1).singleOrError();
        } else {
            subscribed = true;
            observable = source
                    .doOnSuccess(this::setCacheValue)
                    .doOnError((t) -> setCacheValue(null))
                    .doOnDispose(() -> subscribed = false);
        }

        Disposable disposable = observable.subscribe(emitter::onSuccess, emitter::onError);
        emitter.setDisposable(Disposables.fromRunnable((() -> {
            if (disposable.isDisposed()) return;
            disposable.dispose();
        })));
    }
}
