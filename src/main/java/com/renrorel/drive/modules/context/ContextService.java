/*
 * Exposes the set of context values of a type, narrowed through filter types.
 */
package com.renrorel.drive.modules.context;

import io.reactivex.Observable;

import java.util.Set;

public interface ContextService {
	Observable<Set<String>> getValues(String type, String... filters);
}
