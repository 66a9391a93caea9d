/*
 * Callback that takes three arguments, with no nullness annotations, and returns nothing.
 */
package com.norlebex.drive.lib.lambda;

public interface Action3<T, X, Y> {

    void act(T t, X x, Y y);
}
