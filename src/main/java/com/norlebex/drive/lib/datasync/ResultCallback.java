/*
 * Records whether an operation succeeded and then calls the subclass's onComplete, which can read
 * isSuccess; success starts false.
 */
package com.norlebex.drive.lib.datasync;

public abstract class ResultCallback {
    private boolean success = false;

    public boolean isSuccess() {
        return success;
    }

    public final void onSuccess() {
        success = true;
        onComplete();
    }

    public final void onFailure() {
        success = false;
        onComplete();
    }

    protected abstract void onComplete();
}
