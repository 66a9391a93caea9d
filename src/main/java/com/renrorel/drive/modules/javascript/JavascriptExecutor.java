/*
 * Runs a script as main and returns its result, parsed to the given type, within a time limit.
 */
package com.renrorel.drive.modules.javascript;

import android.support.annotation.NonNull;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public interface JavascriptExecutor {

    <T> Single<T> run(@NonNull Class<T> type, @NonNull String overrideMain, long timeout, @NonNull TimeUnit unit);

}
