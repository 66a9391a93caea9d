/*
 * Merges several ContextSet streams into one with combineLatest. Nothing is emitted until every
 * source has emitted, and after that each emission is the union of the latest sets; duplicate
 * source streams are dropped by the HashSet.
 */
package com.renrorel.drive.modules.context;

import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ContextServiceImpl extends ContextContainer implements ContextService {
	@SafeVarargs
	public ContextServiceImpl(AccountModel accountModel, Observable<ContextSet>... contextSets) {
		super(combine(new HashSet<>(Arrays.asList(contextSets))), accountModel);
	}

	protected static Observable<ContextSet> combine(Set<Observable<ContextSet>> contextSets) {
		return Observable.combineLatest(contextSets, ContextSet::combine);
	}
}
