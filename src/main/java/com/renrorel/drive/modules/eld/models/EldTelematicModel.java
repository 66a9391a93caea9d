/*
 * Declares a disposable, resettable model that checks personal conveyance and exposes an optional
 * vehicle-in-motion flag as an observable.
 */
package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.lib.helper.ResettableModel;

import io.reactivex.Observable;

public interface EldTelematicModel extends DisposableModel, ResettableModel{

    void checkIsInPersonalConveyance();

    Observable<Optional<Boolean>> vehicleInMotion();
}
