/*
 * Holds a stream of ContextSet snapshots and derives streams of value sets from it.
 * getValues(type, filters) first walks down one level per filter, keeping only contexts of that
 * filter type and switching to their children, then reads the values of the wanted type, emitting
 * only when the set changes.
 */
package com.renrorel.drive.modules.context;

import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;

public class ContextContainer {
	protected final Observable<ContextSet> contextsObservable;
	protected final AccountModel accountModel;

	public ContextContainer(Observable<ContextSet> contextsObservable, AccountModel accountModel) {
		this.accountModel = accountModel;
		// A null stream becomes an empty one, so the static helpers can still be chained on it.
		this.contextsObservable = contextsObservable == null ? Observable.empty() : contextsObservable;
	}

	protected static Observable<ContextSet> filterContexts(Observable<ContextSet> contexts, final String type) {
		final Set<Context> previousChildren = new HashSet<>();
		return contexts.map(contextSet -> {
			ContextSet response = contextSet.filter(type);
			Set<Context> children = response.getContexts();
			// Contexts that were present in the previous snapshot but are missing now are added
			// back as value-only ContextImpl entries with empty children. For example, previous
			// {A,B} and now {B} adds back an empty A, so downstream sees A's children cleared.
			previousChildren.removeAll(children);
			for (Context removeContext : previousChildren)
				response.set(type, new ContextImpl(removeContext.getValue(), null));
			previousChildren.clear();
			previousChildren.addAll(children);
			return response;
		});
	}

	protected static Observable<ContextSet> getChildren(Observable<ContextSet> contexts) {
		return contexts.flatMap(ContextSet::getChildren);
	}

	protected static Observable<Set<String>> getChildValues(final Observable<ContextSet> contextSets, final String type) {
		return contextSets.map(contextSet -> contextSet.getChildValues(type)).distinctUntilChanged();
	}

	public Observable<ContextSet> getContexts() {
		return contextsObservable;
	}

	public Observable<Set<String>> getValues(final String type) {
		return getChildValues(contextsObservable, type);
	}

	public Observable<Set<String>> getValues(final String type, final String... filters) {
		Observable<ContextSet> contexts = contextsObservable;
		if (filters != null)
			for (String filter : filters)
				contexts = getChildren(filterContexts(contexts, filter));

		return getChildValues(contexts, type);
	}
}
