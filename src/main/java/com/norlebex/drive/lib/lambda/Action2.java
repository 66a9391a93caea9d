/*
 * Callback that takes two arguments, with no nullness annotations, and returns nothing.
 */
package com.norlebex.drive.lib.lambda;

public interface Action2<T, X> {

    void act(T t, X x);
}
