/*
 * Contract for the lock-down feature: streams of multi-user sign-in, telematics connection and
 * enabled state, plus synchronous checks, with disposal from DisposableModel.
 */
package com.renrorel.drive.modules.safety.models;

import com.renrorel.drive.lib.helper.DisposableModel;

import io.reactivex.Observable;

public interface LockDownModel extends DisposableModel {

    Observable<Boolean> multipleUsersSignedIn();

    Observable<Boolean> isTelematicsConnected();

    boolean isWhiteListedAppInForeground();

    Observable<Boolean> observeLockDownEnabled();

    boolean isLockDownEnabled();
}
