/*
 * Function from four arguments to a result, with no nullness annotations.
 */
package com.norlebex.drive.lib.lambda;

public interface Func4<T1, T2, T3, T4, R> {

    R apply(T1 t1, T2 t2, T3 t3, T4 t4);
}
