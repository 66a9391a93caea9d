/*
 * Hands out named databases and the shared app database, and lets a named database be deleted. The
 * using helpers run a function against a database and return the Single, Maybe or Observable that
 * the function produces.
 */
package com.renrorel.drive.modules.database;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

public interface DatabaseFactory {
    /**
     * Names that can be passed to getDatabase, deleteDatabase, using and usingSingle.
     */
    String APP_DATABASE = "APP_DATABASE_GLOBAL";
    String CITY_DATABASE = "cities.db";

    Database getDatabase(String name);

    void deleteDatabase(String name);

    Database getAppDatabase();

    <T> Single<T> usingSingleAppDatabase(Function<Database, Single<T>> process);

    <T> Maybe<T> usingMaybeAppDatabase(Function<Database, Maybe<T>> process);

    <T> Observable<T> usingAppDatabase(Function<Database, Observable<T>> process);

    <T> Single<T> usingSingle(String name, Function<Database, Single<T>> process);

    <T> Observable<T> using(String name, Function<Database, Observable<T>> process);
}
