/*
 * Hands out RxJava schedulers behind SchedulerProvider. Most methods return RxJava's shared
 * schedulers or the Android main thread on every call. stackThread() builds one scheduler over a
 * cached pool of large-stack daemon threads on its first call and returns that same instance
 * afterwards.
 */
package com.renrorel.drive.modules.system;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's schedulers: RxJava's shared pools, the Android main thread for the UI, and executor
 * backed schedulers for work that has to stay on its own (ordered) threads.
 */
public class AppSchedulerProvider implements SchedulerProvider {

	/** Thread stack for deep call chains (large JSON or database work). */
	private static final long STACK_SIZE = 4L * 1024 * 1024;

	/**
	 * Built on the first stackThread() call and reused afterwards. That method's synchronized
	 * keeps two first callers from each building a pool.
	 */
	private Scheduler stackScheduler;

	@Override
	public Scheduler io() {
		return Schedulers.io();
	}

	@Override
	public Scheduler ui() {
		return AndroidSchedulers.mainThread();
	}

	@Override
	public Scheduler newThread() {
		return Schedulers.newThread();
	}

	@Override
	public Scheduler computation() {
		return Schedulers.computation();
	}

	@Override
	public synchronized Scheduler stackThread() {
		if (stackScheduler == null) {
			// A cached pool reuses idle threads and makes new ones on demand, so every thread the
			// scheduler uses comes from this factory and gets the 4 MB stack. Daemon threads do
			// not keep the JVM alive.
			ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
				// The stack size argument is a request that the VM may ignore.
				Thread thread = new Thread(null, runnable, "stack-thread", STACK_SIZE);
				thread.setDaemon(true);
				return thread;
			});
			stackScheduler = Schedulers.from(executor);
		}
		return stackScheduler;
	}

	@Override
	public Scheduler stackThread(Executor executor) {
		return Schedulers.from(executor);
	}

	@Override
	public Scheduler trampoline() {
		return Schedulers.trampoline();
	}

	@Override
	public Scheduler single() {
		return Schedulers.single();
	}
}
