/*
 * Callback that takes no arguments and returns nothing, usable as a lambda target.
 */
package com.norlebex.drive.lib.lambda;

public interface Action0 {

    void act();
}
