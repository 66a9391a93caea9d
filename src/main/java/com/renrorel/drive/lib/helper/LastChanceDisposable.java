/*
 * Wraps a disposable supplied through setDisposable and delays its disposal. disposeLastChance
 * stores a callback and marks the wrapper as disposing; disposal then happens at once when timeout
 * <= 0, or at the next eventProcessed() call, or when a timer of timeout milliseconds fires,
 * whichever comes first. dispose() disposes the wrapped item, reports to the callback, and cancels
 * any pending timer. A wrapper with nothing set counts as already disposed.
 */
package com.renrorel.drive.lib.helper;

import com.drew.lang.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A disposable that is given a last chance before being disposed, on the next processed event
 * or after a timeout
 */
public class LastChanceDisposable implements Disposable {

    private static final Logger log = LoggerFactory.getLogger(LastChanceDisposable.class);

    private Disposable disposable;
    private Disposable disposableTimeout;
    private final long timeout;
    private boolean disposing;
    private Consumer<LastChanceDisposable> onDisposed;

    public LastChanceDisposable(long timeout) {
        this.timeout = timeout;
        disposing = false;
    }

    synchronized public void disposeLastChance(@NotNull Consumer<LastChanceDisposable> onDisposed) {
        this.onDisposed = onDisposed;
        // If the item is already disposed, the callback runs immediately so the owner can drop the
        // item.
        if (isDisposed()) {
            try {
                onDisposed.accept(this);
            } catch (Exception e) {
                log.error("disposeLastChance ", e);
            }
        }else {
            disposing = true;
            if (timeout <= 0) {
                dispose();
            } else if (disposableTimeout == null || disposableTimeout.isDisposed()) {
                disposableTimeout = Observable.timer(timeout, TimeUnit.MILLISECONDS)
                        .subscribe(l -> dispose(), e -> log.error("disposeLastChance ", e));
            }
        }
    }

    @Override
    synchronized public void dispose() {
        // The disposing flag is cleared first so that a later eventProcessed() does not dispose
        // again.
        disposing = false;
        if (!isDisposed()) {
            disposable.dispose();
                if (onDisposed != null) {
                    try {
                        onDisposed.accept(this);
                    } catch (Exception e) {
                        log.error("dispose ", e);
                    }
                }
        }
        // This cancels the timer when disposal came from eventProcessed or from a direct call.
        if (disposableTimeout != null && !disposableTimeout.isDisposed()) {
            disposableTimeout.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposable == null || disposable.isDisposed();
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    /**
     * Lets the owning stream end the last chance right after it handles an event, without waiting
     * for the timeout.
     */
    synchronized public void eventProcessed() {
        if (disposing) {
            dispose();
        }
    }
}
