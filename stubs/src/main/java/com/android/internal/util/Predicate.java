// Stand-in for Android's hidden com.android.internal.util.Predicate (not on the public SDK class path).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
