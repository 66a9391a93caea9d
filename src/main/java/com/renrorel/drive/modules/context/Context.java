/*
 * A node with a value, whose child contexts arrive as ContextSet snapshots.
 */
package com.renrorel.drive.modules.context;

import io.reactivex.Observable;

public interface Context {
	String getValue();

	Observable<ContextSet> getContexts();
}
