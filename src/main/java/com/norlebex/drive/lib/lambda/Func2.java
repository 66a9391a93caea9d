/*
 * Function from two non-null-annotated inputs to a non-null-annotated result.
 */
package com.norlebex.drive.lib.lambda;

import io.reactivex.annotations.NonNull;

public interface Func2<T1, T2, R> {

    @NonNull
    R apply(@NonNull T1 t1, @NonNull T2 t2);
}
