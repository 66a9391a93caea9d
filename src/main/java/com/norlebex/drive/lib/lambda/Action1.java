/*
 * Consumer of one item, which the RxJava annotation marks as non-null.
 */
package com.norlebex.drive.lib.lambda;

import io.reactivex.annotations.NonNull;

public interface Action1<T> {

    void act(@NonNull T item);
}
