/*
 * Function from three arguments to a result, with no nullness annotations.
 */
package com.norlebex.drive.lib.lambda;

public interface Func3<T1, T2, T3, R> {

    R apply(T1 t1, T2 t2, T3 t3);
}
