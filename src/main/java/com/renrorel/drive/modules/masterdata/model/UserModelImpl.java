/*
 * Looks up Core360 users stored in the app database through databaseFactory: by id, by a list of
 * ids, by pin, by dallasId or by an origin id. It also reports the longest stored pin. The
 * reactive methods return a Maybe or an Observable built on usingMaybeAppDatabase or
 * usingAppDatabase, and cast each Core360UserData row to Core360User. Each Legacy method wraps its
 * reactive twin, turns an error into a log entry plus null or an empty list, and blocks the caller
 * with blockingGet. The pin, dallasId and max-length queries cast the database to OrmLiteDatabase
 * to build raw ORMLite queries.
 */
package com.renrorel.drive.modules.masterdata.model;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the users model
 */
public class UserModelImpl implements UserModel {

    private static final Logger log = LoggerFactory.getLogger(UserModelImpl.class);

    private final Application context;
    private final AccountModel accountModel;
    private final DatabaseFactory databaseFactory;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public UserModelImpl(@NonNull Application context,
                         AccountModel accountModel,
                         DatabaseFactory databaseFactory) {

        this.context = context;
        this.accountModel = accountModel;
        this.databaseFactory = databaseFactory;
    }

    @Override
    public Maybe<Core360User> mayUserFromCurrentAccount(String userId) {
        // The warning is logged both when there is no current account and when the account has no
        // such user, since either path completes empty.
        return accountModel.mayCurrentAccount()
            .flatMap(account -> getUser(account, userId))
            .doOnComplete(() -> log.warn("mayUserFromCurrentAccount found no user for '{}'", userId));
    }

    @Override
    public Maybe<Core360User> getUser(Core360Account account, String userId) {
        // Finds by the key that buildSqlId makes from account and userId.
        return databaseFactory.usingMaybeAppDatabase(database -> database.findById(Core360UserData.buildSqlId(account, userId), Core360UserData.class))
            .map(item -> (Core360User) item);
    }

    @Override
    public Core360User getUserLegacy(Core360Account account, String userId) {
        // Errors become an empty completion, so blockingGet returns null for both a missing user
        // and a failed lookup.
        return getUser(account, userId).onErrorComplete(e -> {
            log.error("getUserLegacy", e);
            return true;
        }).blockingGet();
    }

    @Override
    public Observable<Core360User> getUsers(Core360Account account, List<String> userIds) {
        final List<Object> ids = new ArrayList<>();
        CollectionHelper.each(userIds,
            userId -> ids.add(Core360UserData.buildSqlId(account, userId)));

        // The built ids are matched against the sqlId column.
        return databaseFactory.usingAppDatabase(database -> database.findByIds(ids, Core360UserData.class, "sqlId"))
            .map(item -> (Core360User) item);
    }

    @Override
    public List<Core360User> getUsersLegacy(Core360Account account, List<String> userIds) {
        // An error gives an empty list, the same result as no users found.
        return getUsers(account, userIds).toList().onErrorReturn(e -> {
            log.error("getUsersLegacy ", e);
            return new ArrayList<>(0);
        }).blockingGet();
    }

    @Override
    public Maybe<Core360User> getUserByPin(Core360Account account, String pin) {
        return databaseFactory.usingMaybeAppDatabase(database -> {
            QueryBuilder<Core360UserData, Object> queryBuilder = ((OrmLiteDatabase)database).getQueryBuilder(Core360UserData.class);
            try
            {
                // Filters on both pin and account id. The checked exception from building the
                // where clause is rethrown unchecked, so it reaches the Maybe as an error.
                queryBuilder.where().eq("pin", pin).and().eq("accountId", account.getId());
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            return ((OrmLiteDatabase)database).queryForFirst(queryBuilder);
        }).map(item -> (Core360User) item);
    }

    @Override
    public Core360User getUserByPinLegacy(Core360Account account, String pin) {
        // Because onErrorComplete comes first, the no-item warning is also logged after an error.
        return getUserByPin(account, pin).onErrorComplete(e -> {
            log.error("getUserByPinLegacy error:", e);
            return true;
        }).doOnComplete(() -> log.warn("getUserByPinLegacy no item found")).blockingGet();
    }

    @Override
    public int getMaxPinLength(Core360Account account) {
        // Blocks until done. The query selects the length of the longest pin in the table.
        return databaseFactory.usingSingleAppDatabase(database -> {
            try
            {
                QueryBuilder<Core360UserData, Object> queryBuilder = ((OrmLiteDatabase)database).getQueryBuilder(Core360UserData.class);
                queryBuilder.selectRaw("MAX(LENGTH(pin))");
                final GenericRawResults<String[]> result = ((OrmLiteDatabase)database).getDao(Core360UserData.class)
                    .queryRaw(queryBuilder.prepareStatementString());

                // Example: pins 1234 and 123456 give the string "6" and the result 6. A null or
                // non-numeric first column makes parseInt throw, and the catch then returns 0.
                return Single.just(Integer.parseInt(result.getFirstResult()[0]));
            }
            catch(Exception e)
            {
                log.warn("getMaxPinLength ", e.getMessage());
            }

            return Single.just(0);
        }).onErrorReturn(e -> {
            log.error("getMaxPinLength", e);
            return 0;
        }).blockingGet();
    }

    @Override
    public Maybe<Core360User> getUserByDallasId(Core360Account account, String dallasId) {
        return databaseFactory.usingMaybeAppDatabase(database -> {
            QueryBuilder<Core360UserData, Object> queryBuilder = ((OrmLiteDatabase)database).getQueryBuilder(Core360UserData.class);
            try
            {
                // adtToQuery adds the account's getADT() condition to the dallasId filter with
                // and.
                Where<Core360UserData, Object> where = queryBuilder.where().eq("dallasId", dallasId);
                ((OrmLiteDatabase)database).adtToQuery(where.and(), account.getADT());
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            return ((OrmLiteDatabase)database).queryForFirst(queryBuilder);
        }).map(item -> (Core360User) item);
    }

    @Override
    public Core360User getUserByDallasIdLegacy(Core360Account account, String dallasId) {
        return getUserByDallasId(account, dallasId).onErrorComplete(e -> {
            log.error("getUserByDallasIdLegacy", e);
            return true;
        }).blockingGet();
    }

    @Override
    public Maybe<Core360User> getUserByOrigin(Core360Account account, String originSource, OriginSourceConstants.ORIGIN_TYPE originType, boolean ignoreCase) {
        // For the CORE360 origin type, originSource is the user id itself, so a direct key lookup
        // is used and ignoreCase has no effect.
        if (originType.equals(OriginSourceConstants.ORIGIN_TYPE.CORE360)) {
            return getUser(account, originSource);
        }
        // Loads the user rows of the account and filters them in memory. The first match
        // wins.
        return databaseFactory.usingMaybeAppDatabase(database -> database.findFilterByColumns(Core360UserData.class, new Pair<>("accountId", account.getId()))
            .filter(data -> {
                 // A null id from getIdBySource gives false in both branches.
                 if (ignoreCase) { return originSource.equalsIgnoreCase(data.getIdBySource(originType)); } else { return originSource.equals(data.getIdBySource(originType)); }
             }
            ).map(item -> (Core360User) item).firstElement());
    }
}
