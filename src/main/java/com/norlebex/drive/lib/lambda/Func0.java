/*
 * Supplier that returns a value of type R from no arguments.
 */
package com.norlebex.drive.lib.lambda;

public interface Func0<R> {

    R apply();
}
