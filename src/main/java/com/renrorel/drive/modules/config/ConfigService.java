/*
 * Looks up config entries by key and emits them as lists, which the compilers then order and
 * reduce.
 */
package com.renrorel.drive.modules.config;

import io.reactivex.Observable;

import java.util.List;

public interface ConfigService
{
    Observable<List<Config>> getConfig(final String key);
}
