/*
 * Per-key debouncer: repeated call(key) within the interval push back that key's deadline, and the
 * callback runs once for the key after the calls stop. Each key has a TimerTask in delayedMap that
 * holds its deadline and scheduled future. All state changes and the callback itself run while
 * holding the Debouncer's lock, on one scheduler thread per instance. Example: with an interval of
 * 500 ms, calls at t=0 and t=300 move the deadline to 800, and the callback runs once at about
 * t=800.
 */
package com.norlebex.drive.lib;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Debouncer<T> {
	private static final Logger log = LoggerFactory.getLogger(Debouncer.class);

	private final ScheduledExecutorService sched = Executors.newSingleThreadScheduledExecutor();
	private final ConcurrentHashMap<T, Debouncer<T>.TimerTask> delayedMap = new ConcurrentHashMap<>();
	protected final DebouncerCallback<T> callback;
	private final int interval;

	public Debouncer(final DebouncerCallback<T> callback, final int duration) {
		this.callback = callback;
		this.interval = duration;
	}

	public void call(final T key) {
		call(key, this.interval);
	}

	/**
	 * If the key already has a task, its deadline moves by the task's own interval while its
	 * future is rescheduled after duration; a new key gets a fresh task.
	 */
	public void call(final T key, final int duration) {
		synchronized (this) {
			log.trace("call " + key);

			TimerTask task;

			if (delayedMap.containsKey(key)) {
				task = delayedMap.get(key);
				task.extend();
			}
			else {
				task = new TimerTask(key, duration);
				delayedMap.put(key, task);
			}
			if(task.future != null) {
				task.future.cancel(false);
			}
			task.future = sched.schedule(task, duration, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Only marks the task as cancelled. The map entry is removed when its scheduled run next
	 * fires, and a call for the same key before then reuses and re-extends the same task.
	 */
	public void cancel(final T key) {
		log.trace("cancel " + key);
		TimerTask task = delayedMap.get(key);
		if (task == null) {
			return;
		}
		task.cancel();
	}

	/**
	 * After shutdownNow, later call() invocations are refused by the executor, which throws
	 * RejectedExecutionException.
	 */
	public void terminate() {
		sched.shutdownNow();
	}

	private class TimerTask implements Runnable {
		private final T key;
		private long dueTime;
		private int interval;
		private ScheduledFuture<?> future;

		/**
		 * The negative sentinels can't collide with a real deadline, which is a positive
		 * epoch-millisecond value.
		 */
		private static final int DUE_CANCELLED = -2;
		private static final int DUE_COMPLETE = -1;

		public TimerTask(final T key, final int interval) {
			this.key = key;
			this.interval = interval;
			extend();
		}


		public boolean extend() {
			synchronized (Debouncer.this) {
				// A task that has already fired can't be extended again.
				if (this.dueTime == DUE_COMPLETE) {
					return false;
				}
				this.dueTime = System.currentTimeMillis() + interval;
				return true;
			}
		}

		public void cancel() {
			synchronized (Debouncer.this) {
				this.dueTime = DUE_CANCELLED;
			}
		}

		@Override
		public void run() {
			synchronized (Debouncer.this) {
				// Cancelled or finished tasks only clear their map entry and do nothing else.
				if (this.dueTime == DUE_CANCELLED || this.dueTime == DUE_COMPLETE) {
					delayedMap.remove(key);
					return;
				}

				long timeRemaining = this.dueTime - System.currentTimeMillis();

				// The deadline moved while this run was waiting, so it sleeps again for the
				// remaining time instead of firing early.
				if (timeRemaining > 0) {
					//reschedule
					if(future != null) {
						future.cancel(false);
					}
					future = sched.schedule(this, timeRemaining, TimeUnit.MILLISECONDS);
				}
				else {
					try {
						// Marked complete before the callback runs, and the entry is removed in
						// finally, so a throwing callback still frees the key for later calls.
						this.dueTime = DUE_COMPLETE;
						callback.call(key);
					}
					finally {
						delayedMap.remove(key);
					}
				}
			}
		}
	}
}
