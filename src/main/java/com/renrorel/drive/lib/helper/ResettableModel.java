/*
 * Declares two reset operations, resetStatesVehicle and resetStates, for models to implement.
 */
package com.renrorel.drive.lib.helper;

public interface ResettableModel {

    void resetStatesVehicle();

    void resetStates();
}
