/*
 * Function from one input to a result, both marked non-null with RxJava's annotation.
 */
package com.norlebex.drive.lib.lambda;

import io.reactivex.annotations.NonNull;

public interface Func1<T, R> {

    @NonNull
    R apply(@NonNull T input);
}
