/*
 * RxJava 2 helpers used across the app: wrapping Maybes as Optionals, searching errors inside
 * CompositeException, logging every inner error locally, remotely or both, merging many sources
 * with bounded concurrency, and wrapping long-lived streams so that each error is logged and
 * followed by a resubscription one minute later. The logging methods all route through
 * foldCompositeException, so each inner exception is reported separately. Crashlytics is called
 * only after Fabric.isInitialized() in the retry and fatal paths, but assertNonUi calls it without
 * that check.
 */
package com.norlebex.drive.lib.helpers;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.Optional;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.lambda.Action2;
import com.norlebex.drive.lib.lambda.Func0;
import com.norlebex.drive.lib.lambda.Func1;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RxHelper {

    private static final Logger logRx = LoggerFactory.getLogger(RxHelper.class);

    private RxHelper() {
    }

    public static <T> Single<Optional<T>>  toOpt(final Maybe<T> mx) {
        // An empty Maybe becomes Optional.empty() and a value becomes Optional.of(value); errors
        // still reach the subscriber as errors.
        return mx.map(Optional::of).toSingle(Optional.empty());
    }

    /**
     * Recurses into every CompositeException, however deeply nested, and also tests the exception
     * itself, so a composite matches when either it or any inner error is an instance of one of
     * the classes. With no classes it returns false.
     */
    public static boolean containsError(final Throwable e, final Class<? extends Throwable>... classes) {
        if (e instanceof CompositeException) {
            for (Throwable detail : ((CompositeException) e).getExceptions()) {
                if (containsError(detail, classes)) {
                    return true;
                }
            }
        }

        for (Class<? extends Throwable> klz: classes) {
            if (klz.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detects the UI thread by its name "main". It only logs and reports a non-fatal exception and
     * never throws, then returns its argument so it can be placed inline in a chain.
     */
    public static <T> T assertNonUi(T that) {
        if ("main".equals(Thread.currentThread().getName())) {
            IllegalStateException e = new IllegalStateException("Cannot process this on UI Thread : '"+ that +"' ");
            logRx.error("assertNonUi ", e);
            Crashlytics.logException(e);
        }
        return that;
    }

    /**
     * The outer error is always passed first; a CompositeException then adds each inner error,
     * while an UndeliverableException adds only its cause.
     */
    private static void foldCompositeException(Throwable e, final Action2<String, Throwable> doStuff) {
        doStuff.act("", e);

        if (e instanceof CompositeException) {
            for (Throwable it: ((CompositeException) e).getExceptions()) {
                doStuff.act("\n[Inner Exception]", it);
            }
        } else if (e instanceof UndeliverableException) {
            doStuff.act("\n[Inner from UndeliverableException]", e.getCause());
        }
    }

    public static void logErrorRemote(final Logger log, final String msg, Throwable e) {
        // Each error goes to RemoteLog under the logger's name, then the whole set is also written
        // to the local logger through logE.
        foldCompositeException(e, (prefix, it) -> RemoteLog.e(log.getName(), msg, it));

        logE(log, msg, e);
    }

    public static void logE(final Logger log, final String msg, final Throwable e) {
        foldCompositeException(e, (prefix, it) -> log.error(msg, it));
    }

    public static void logW(final Logger log, final String msg, final Throwable e) {
        foldCompositeException(e, (prefix, it) -> log.warn(msg, it));
    }

    public static <T, U> Observable<T> merge(Iterable<U> items, final Func1<U, Observable<T>> every) {
        // A HashSet is used, so if every returns the same Observable instance for two items it is
        // merged only once.
        final Set<Observable<T>> xs = new HashSet<>();
        for (U t: items) {
            xs.add(every.apply(t));
        }
        return Observable.merge(xs);
    }

    public static CompositeDisposable batchSubscribe(
            final Scheduler subscribeOn,
            final Scheduler observeOn,
            final String errMsg,
            final Logger logger,
            final Single<?>... singles) {

        // A null logger falls back to this class's logger, and a null errMsg to "Error:".
        // Successful values are discarded, so the Singles run only for their side effects.
        final Logger slogger = (logger == null) ? logRx : logger;
        List<Disposable> disposablesSingles = CollectionHelper.map(Arrays.asList(singles), (it) -> it
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe(o->{}, err->{
                if (errMsg == null) {
                    slogger.error("Error:", err);
                } else {
                    slogger.error(errMsg, err);
                }
            }));
        CompositeDisposable disposables = new CompositeDisposable();
        // Disposing the returned CompositeDisposable cancels every Single that is still running.
        CollectionHelper.each(disposablesSingles, disposables::add);
        return disposables;
    }

    public static <T, U> ObservableSource<U> listToObservable(final List<T> listData, final Function<T, ObservableSource<U>> mapper, int maxConcurrent) {
        List<ObservableSource<U>> observables = new ArrayList<>(listData.size());

        for (int i = 0; i < listData.size(); i++) {
            // If mapper throws for an item, the error is logged and that item is skipped while the
            // rest are still merged. maxConcurrent caps how many sources are subscribed at once
            // and must be positive for Observable.merge.
            try {
                ObservableSource<U> observable = mapper.apply(listData.get(i));
                observables.add(observable);
            } catch (Exception e) {
                logRx.error("listToObservable", e);
            }
        }
        return Observable.merge(observables, maxConcurrent);
    }

    public static <T, U> Observable<U> singleListToObservable(final List<T> listData, final Function<T, Single<U>> mapper, int maxConcurrent) {
        List<ObservableSource<U>> observables = new ArrayList<>(listData.size());

        for (int i = 0; i < listData.size(); i++) {
            try {
                // Each Single becomes a one-item Observable, so the result emits at most one value
                // per successfully mapped list element.
                ObservableSource<U> observable  = mapper.apply(listData.get(i)).toObservable();
                observables.add(observable);
            } catch (Exception e) {
                logRx.error("listToObservable", e);
            }
        }
        return Observable.merge(observables, maxConcurrent);
    }

    /**
     * On error, logs it and resubscribes to the same source after one minute.
     */
    public static <T> Observable<T> hotErrorSafe(final Logger log, final String feature, final Observable<T> window) {
        return window
            .onErrorResumeNext(e -> {
                String msg =  "[HOT BREAKING]resubscribe in 1 minute: " + feature;
                log.error(msg, e);
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(new Exception(msg, e));
                }
                // After an error the stream switches to a one-minute timer that then calls
                // hotErrorSafe again on the same window, so each later error gets the same
                // handling and does not reach the subscriber.
                return Observable.just(0).delay(1, TimeUnit.MINUTES).flatMap((it) -> hotErrorSafe(log, feature, window));
            });
    }


    /**
     * On error, logs it and resubscribes to a freshly created source after one minute.
     */
    public static <T> Observable<T> hotErrorSafe(final Logger log, final String feature, final Func0<Observable<T>> windowFactory) {
        // windowFactory runs once at this call and again at every retry, so each resubscription
        // gets a newly built source.
        return windowFactory.apply()
                .onErrorResumeNext(e -> {
                    String msg =  "[HOT BREAKING]resubscribe in 1 minute: " + feature + " ";
                    log.error(msg, e);
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(new Exception(msg, e));
                    }
                    return Observable.just(0).delay(1, TimeUnit.MINUTES).flatMap((it) -> hotErrorSafe(log, feature, windowFactory));
                });
    }

    /**
     * On error, logs it and resubscribes to a freshly created source after one minute.
     */
    public static <T> Flowable<T> hotErrorFlowableSafe(final Logger log, final String feature, final Func0<Flowable<T>> windowFactory) {
        return windowFactory.apply()
                .onErrorResumeNext(e -> {
                    String msg =  "[HOT BREAKING]resubscribe in 1 minute: " + feature + " ";
                    log.error(msg, e);
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(new Exception(msg, e));
                    }
                    // Same retry loop as the Observable version, built with Flowable operators.
                    return Flowable.just(0).delay(1, TimeUnit.MINUTES).flatMap((it) -> hotErrorFlowableSafe(log, feature, windowFactory));
                });
    }

    public static void logDisposableFatal(final Logger log, final String event, final Throwable e) {
        // Always reported to both RemoteLog and the local logger through logErrorRemote;
        // Crashlytics only when Fabric is ready.
        String msg = "[FATAL] Eld feature lost, need more robustness "+ "[" + event + "]";
        logErrorRemote(log, msg, e);
        if (Fabric.isInitialized()) {
            Crashlytics.logException(new Exception(msg, e));
        }
    }


    /**
     * Warning, the source is subscribed twice by zip; multiple subscription will break it
     */
    public static <T> Observable<PairHistory<T>> withHistory(final Observable<T> first) {
        // zip pairs item n of the skipped stream with item n of the full stream, so a source
        // emitting 1, 2, 3 yields (old 1, recent 2) and (old 2, recent 3); a single item yields
        // nothing.
        return Observable.zip(first.skip(1), first, (next, prev) -> new PairHistory<>(prev, next));
    }

    public static <T> Observable<PairHistory<T>> withHistoryFirst(final Observable<T> first) {
        // Adds a pair with a null old value for the first item, so a one-item source still yields
        // one pair.
        return Observable.zip(first.skip(1), first, (next, prev) -> new PairHistory<>(prev, next))
                .mergeWith(first.take(1).map((it) -> new PairHistory<>(null, it)));
    }

    public static class PairHistory<T> {
        /**
         * Public mutable fields; old is null only for the first pair from withHistoryFirst.
         */
        public T old, recent;
        public PairHistory(T old, T recent) {
            this.old = old;
            this.recent = recent;
        }
    }

}
