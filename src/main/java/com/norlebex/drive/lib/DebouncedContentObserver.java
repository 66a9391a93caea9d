/*
 * ContentObserver that merges bursts of change notifications into a single onDebounced call, made
 * once no further change arrives for intervalMilliseconds. All instances share one static
 * scheduler thread, which only times the delays; the callback itself is always posted to the
 * observer's Handler.
 */
package com.norlebex.drive.lib;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class DebouncedContentObserver extends ContentObserver implements Runnable {

	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private final Handler handler;
	private final int intervalMilliseconds;
	private Future future;

	public DebouncedContentObserver(final Handler handler, final int intervalMilliseconds) {
		super(handler);
		this.handler = handler;
		this.intervalMilliseconds = intervalMilliseconds;
	}

	@Override
	public synchronized final void onChange(boolean selfChange) {
		if(future != null) {
			future.cancel(false);
		}

		this.future = executor.schedule(this, this.intervalMilliseconds, TimeUnit.MILLISECONDS);
	}

	@Override
	public synchronized void run() {
		future = null;
		// Posts to the handler so that subclasses get onDebounced on the handler's thread, not on
		// the shared scheduler thread.
		this.handler.post(() -> onDebounced());
	}

	@Override
	public final void onChange(final boolean selfChange, final Uri uri) {
		super.onChange(selfChange, uri);
	}

	public abstract void onDebounced();
}
