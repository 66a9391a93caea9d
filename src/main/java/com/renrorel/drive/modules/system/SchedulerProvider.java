package com.renrorel.drive.modules.system;

import io.reactivex.Scheduler;

import java.util.concurrent.Executor;

/**
 * Schedulers are picked by role. LoadingPresenter uses io for work and ui for delivering results.
 */
public interface SchedulerProvider {
	/** IO bound work, thread pool. */
	Scheduler io();

	/** For UI updates. */
	Scheduler ui();

	/** Non-shareable, onetime work. */
	Scheduler newThread();

	/** Calculations and work that does not involve I/O. */
	Scheduler computation();

	Scheduler stackThread();
	Scheduler stackThread(Executor executor);

	/**
	 * Run on trampoline. Event is queued and run after another completes
	 * (trampoline is a queue).
	 */
	Scheduler trampoline();

	/** Single shared worker. */
	Scheduler single();
}
