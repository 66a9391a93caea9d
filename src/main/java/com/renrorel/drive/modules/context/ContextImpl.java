/*
 * A context node with a fixed value. Children are staged per type with setContext and published to
 * the subject as one ContextSet by sendUpdate. Staged types persist, so each update carries every
 * type set so far.
 */
package com.renrorel.drive.modules.context;

import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ContextImpl extends ContextContainer implements Context {
	private final String value;
	private final Map<String, Iterable<Context>> contextTypes = new HashMap<>();

	public ContextImpl(String value, AccountModel accountModel) {
		this(value, BehaviorSubject.createDefault(ContextSet.empty()), accountModel);
	}

	public ContextImpl(String value, Subject<ContextSet> contextsSubject, AccountModel accountModel) {
		super(contextsSubject, accountModel);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setContext(String type, Iterable<Context> childContexts) {
		contextTypes.put(type, childContexts);
	}

	public void setContext(String type, Context... childContexts) {
		if (childContexts != null)
			contextTypes.put(type, Arrays.asList(childContexts));
		else
			contextTypes.put(type, new ArrayList<>());
	}

	/**
	 * The cast holds because both constructors pass a Subject to the parent constructor.
	 */
	public void sendUpdate() {
		((Subject<ContextSet>) contextsObservable).onNext(new ContextSet(contextTypes));
	}
}
