package com.renrorel.drive.modules.system;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Gives the current time once, or a stream of updates spaced by delayPeriod.
 */
public interface TimeModel {

	/**
	 * @return current time
	 */
	Single<Long> getTime();

	/**
	 * Observe time updates.
	 *
	 * @param delayPeriod period between updates
	 */
	Observable<Long> getTimeUpdates(final long delayPeriod);

}
