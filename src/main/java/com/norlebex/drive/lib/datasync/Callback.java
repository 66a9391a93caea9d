/*
 * Declares one no-argument method, onComplete, that returns nothing.
 */
package com.norlebex.drive.lib.datasync;

public interface Callback {

    void onComplete();

}
