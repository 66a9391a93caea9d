/*
 * Contract for models that have a custom initialize step and a dispose step.
 */
package com.renrorel.drive.lib.helper;

public interface DisposableModel {

    /**
     * custom initialization
     */
    void initialize();

    void dispose();
}
