/*
 * Set of (type, context) pairs behind the context tree. It is built from a type-to-contexts map,
 * merged by union, filtered by type, and read as contexts, as child values, or as a combined
 * stream of the children's own sets.
 */
package com.renrorel.drive.modules.context;

import android.support.annotation.NonNull;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContextSet {
	/**
	 * Set semantics drop duplicate pairs: the same type with an equal context counts once.
	 */
	@NonNull private final Set<TypedContext> data = new HashSet<>();

	public ContextSet(Map<String, Iterable<Context>> contextTypes) {
		for (Map.Entry<String, Iterable<Context>> typedContexts : contextTypes.entrySet())
			for (Context context : typedContexts.getValue())
				set(typedContexts.getKey(), context);
	}

	protected ContextSet() {
	}

	@NonNull
	public static ContextSet empty() {
		return new ContextSet();
	}

	/**
	 * Takes Object[] to match the combineLatest combiner, so every element must be a ContextSet or
	 * a ClassCastException is thrown.
	 */
	static ContextSet combine(Object[] contexts) {
		ContextSet response = new ContextSet();
		for (Object context : contexts) {
			response.data.addAll(((ContextSet) context).data);
		}
		return response;
	}

	protected void set(@NonNull String type, Context context) {
		data.add(new TypedContext(type, context));
	}

	public ContextSet filter(String type) {
		ContextSet response = new ContextSet();
		for (TypedContext typedContext : data) {
			// A null type keeps every pair.
			if (type == null || type.equals(typedContext.type)) {
				response.data.add(typedContext);
			}
		}
		return response;
	}

	public Observable<ContextSet> getChildren() {
		Set<Observable<ContextSet>> contexts = new HashSet<>();
		for (TypedContext typedContext : data) {
			contexts.add(typedContext.context.getContexts());
		}
		// With no pairs, combineLatest gets no sources and completes without emitting, so a
		// snapshot with no children produces nothing downstream.
		return Observable.combineLatest(contexts, ContextSet::combine);
	}

	protected Set<String> getChildValues(String type) {
		Set<String> response = new HashSet<>();
		for (TypedContext typedContext : data) {
			if (type == null || type.equals(typedContext.type)) {
				// Pairs with a null context are skipped, as in getContexts.
				if (typedContext.context != null) {
					response.add(typedContext.context.getValue());
				}
			}
		}
		return response;
	}

	Set<Context> getContexts() {
		Set<Context> response = new HashSet<>();
		for (TypedContext typedContext : data) {
			if (typedContext.context != null) {
				response.add(typedContext.context);
			}
		}
		return response;
	}

	private static class TypedContext {
		@NonNull public final String type;
		public final Context context;

		TypedContext(@NonNull String type, Context context) {
			this.type = type;
			this.context = context;
		}

		@SuppressWarnings("RedundantIfStatement")
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			TypedContext that = (TypedContext) o;

			if (!type.equals(that.type)) return false;
			// Two null contexts compare as equal.
			if (context != null ? !context.equals(that.context) : that.context != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = type.hashCode();
			// Consistent with equals: the type hash is combined with the context hash, and a null
			// context counts as 0.
			result = 31 * result + (context != null ? context.hashCode() : 0);
			return result;
		}
	}
}
