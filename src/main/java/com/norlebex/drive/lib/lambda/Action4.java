/*
 * Callback that takes four arguments, with no nullness annotations, and returns nothing.
 */
package com.norlebex.drive.lib.lambda;

public interface Action4<T, X, Y, Z> {

    void act(T t, X x, Y y, Z z);
}
