/*
 * Holds plain disposables in a CompositeDisposable and LastChanceDisposables in a separate set.
 * clear() disposes the plain ones at once and hands each last-chance one onElementDisposed through
 * disposeLastChance, so each removes itself from the set once it is finally disposed. While the
 * disposed flag is set, add() disposes the incoming item and returns false. Every mutating method
 * synchronizes on the instance, so callbacks arriving from timer threads are serialized with add
 * and clear.
 */
package com.renrorel.drive.lib.helper;

import com.auth0.jwt.internal.org.apache.commons.lang3.NotImplementedException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a {@link CompositeDisposable} that also holds {@link LastChanceDisposable}s, which are given
 * a last chance through {@link LastChanceDisposable#disposeLastChance} on {@link #clear()}
 */
public class DualCompositeDisposable implements Disposable, DisposableContainer {

    private static final Logger log = LoggerFactory.getLogger(DualCompositeDisposable.class);

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Set<LastChanceDisposable> lastChanceDisposables = new HashSet<LastChanceDisposable>();
    /**
     * This iterator is non-null only during clear()'s loop. disposeLastChance can call back
     * synchronously, on the same thread and with the monitor reentered, when the item is already
     * disposed or its timeout is <= 0; removing through the iterator then avoids a
     * ConcurrentModificationException on the set.
     */
    private Iterator<LastChanceDisposable> iteratorClear;

    volatile boolean disposed = false;
    volatile boolean cleared = false;

    @Override
    synchronized public void dispose() {
        clear();
    }

    @Override
    public synchronized boolean add(Disposable disposable) {
        if (disposed) {
            disposable.dispose();
            return false;
        } else {
            // Last-chance items still waiting after the previous clear() are disposed here before
            // the new item joins.
            if (cleared && lastChanceDisposables.size() > 0) {
                log.warn("Add a disposable but it has not yet been cleared: force dispose to avoid leak");
                for (LastChanceDisposable d : lastChanceDisposables) {
                    d.dispose();
                }
            }
            if (disposable instanceof LastChanceDisposable) {
                lastChanceDisposables.add((LastChanceDisposable) disposable);
            } else {
                disposables.add(disposable);
            }
            // Adding starts a new cycle, so later adds do not force-dispose again until clear()
            // runs once more.
            cleared = false;
            return true;
        }
    }

    synchronized public void clear() {
        cleared = true;
        disposables.clear();
        iteratorClear = lastChanceDisposables.iterator();
        while (iteratorClear.hasNext()) {
            LastChanceDisposable d = iteratorClear.next();
            d.disposeLastChance(this::onElementDisposed);
        }
        iteratorClear = null;
    }

    synchronized private void onElementDisposed(LastChanceDisposable d) {
        // A callback that arrives later, for example when a last-chance timer fires, finds the
        // iterator null and removes the item from the set directly.
        if (iteratorClear != null) {
            iteratorClear.remove();
        } else {
            lastChanceDisposables.remove(d);
        }
    }

    /**
     * The count includes last-chance items that are still waiting after a clear().
     */
    public int size() {
        return disposables.size() + lastChanceDisposables.size();
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        throw new NotImplementedException("");
    }

    @Override
    public boolean delete(Disposable disposable) {
        throw new NotImplementedException("");
    }
}
