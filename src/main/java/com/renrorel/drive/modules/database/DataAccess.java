/*
 * Declares reactive create, update, delete, lookup and count operations over stored entity
 * classes. Lookups for a single row return Maybe, which completes empty when nothing is found.
 * Lookups that can return many rows return Observable. Writes, deletes and counts return a Single
 * that carries the entry, a flag, or a number.
 */
package com.renrorel.drive.modules.database;

import android.util.Pair;

import com.renrorel.drive.modules.config.ConfigModel;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.drew.lang.annotations.NotNull;
import com.norlebex.drive.lib.lambda.Action1;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.Date;

public interface DataAccess {
    <T> Single<T> upsert(T entry);

    <T> Single<Integer> upsertList(Collection<T> entries);

    <T> Single<Boolean> updateAction(Object id, Class<T> type, @NotNull Action1<T> query);

    <T> Single<T> update(T entry);

    Single<Boolean> exist(Object id, Class type);

    /**
     * The context-history cleanup emits this Integer as its per-id result whenever a data row is
     * removed.
     */
    Single<Integer> deleteById(Object id, Class type);

    Single<Integer> delete(Core360Data data);

    Single<Integer> deleteByIds(Collection<Object> id, Class type);

    Single<Integer> deleteByStringIds(Collection<String> id, Class type);

    Single<Integer> deleteAll(Class type);

    Single<Integer> deleteOlder(Date date, Class type);

    <T> Maybe<T> findById(Object id, Class<T> type);

    <T> Observable<T> findByIds(Collection<Object> ids, Class<T> type, String sortField);

    <T> Observable<T> findRaw(Class<T> type, String columnName, String value);

    <T> Maybe<T> findFirst(Class<T> type);

    <T> Observable<T> findAllOrderBy(Class<T> type, String orderBy);

    <T> Observable<T> findAll(Class<T> type);

    <T> Observable<T> findFilterByColumns(Class<T> type, Pair<String, String>... where);

    <T> Maybe<T> findOneFilterByColumns(Class<T> type, Pair<String, String>... where);

    Observable<ConfigModel> findConfigByKey(String key);

    <T> Single<Long> count(Class<T> type);
}
