/*
 * Rewrites account, user and vehicle ids in sync JSON and URLs from one origin's ids to another's.
 * The JSON walk recurses through objects and arrays, picks string values by their key or parent
 * key, and looks up a conversion action by that name plus both origins. Each action resolves the
 * entity through an LRU cache, the current account or a blocking model lookup, then writes the
 * target id back in place. The first conversion call runs initialize, which builds the action
 * table and starts tracking the current account.
 */
package com.norlebex.drive.lib.datasync.mapping;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.LruCache;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.helpers.IdTransferHelper;
import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.lambda.Action4;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants.ORIGIN_TYPE;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;

import io.fabric.sdk.android.Fabric;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.norlebex.drive.modules.account.OriginSourceConstants.ORIGIN_TYPE.CORE360;
import static com.norlebex.drive.modules.account.OriginSourceConstants.ORIGIN_TYPE.IBRIGHT;

public class LegacyIdMapperImpl implements LegacyIdMapper, DisposableModel {

    protected final Context context;
    protected final AccountModel accountModel;

    /**
     * Set by initialize and replaced on each emission of observeCurrentAccount. The account action
     * checks it first, and the user lookup passes it along.
     */
    private Core360Account account;

    private final Logger log = LoggerFactory.getLogger(LegacyIdMapperImpl.class);
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Names checked against the request URL, not the parent key, when an "id" or "_id" field sits
     * under the change-sync key.
     */
    private final List<String> changesToConvert = new ArrayList<>(3);
    /**
     * Names matched case-insensitively against a parent key or URL path segment; the first match
     * in the order user, account, vehicle wins.
     */
    private final List<String> pathsToConvert = new ArrayList<>(3);
    /**
     * Picks the entity class handed to IdTransferHelper; in this class only convertIdsForUrl reads
     * it.
     */
    private final Map<String, Class> mapClassConvertion = new HashMap<>(10);
    /**
     * Matched as case-insensitive substrings of a key, so "ownerUserId" selects userId. HashSet
     * order is unspecified, so a key containing two of these names may pick either in the object
     * walk.
     */
    private final Set<String> referencedKeys = new HashSet<>(4);

    private boolean initialized = false;

    /**
     * Each cache holds up to 50 entries keyed by id plus the origin's string form. Every resolved
     * entity is stored under both its source and target id, so a later reverse conversion also
     * hits.
     */
    private final LruCache<String, Core360Account> accountCache = new LruCache<>(50);
    private final LruCache<String, Vehicle> vehicleCache = new LruCache<>(50);
    private final LruCache<String, Core360User> userCache = new LruCache<>(50);
    /**
     * Keyed by name + current origin + target origin, e.g. "accountId" + CORE360 + IBRIGHT. Only
     * CORE360/IBRIGHT pairs are registered, so any other pair finds no action and the value stays
     * unchanged.
     */
    private final HashMap<String, Action4<Object, String, Integer, String>> convertActionMap = new HashMap<>();

    // Const
    private static final String PATH_ACCOUNT = "account";
    private static final String PATH_VEHICLE = "vehicle";
    private static final String PATH_USER = "user";
    private static final String KEY_VEHICLE_STATE_ID = "vehicleStateFields";
    private static final String KEY_USER_STATE_ID = "userStateFields";
    private static final String KEY_ACCOUNT_ID = "accountId";
    private static final String KEY_VEHICLE_ID = "vehicleId";
    private static final String KEY_TRAILER_ID = "trailerId";
    private static final String KEY_USER_ID = "userId";


    /**
     * Only fills the lookup tables; the list insertion order sets match priority.
     */
    public LegacyIdMapperImpl(Application application, AccountModel accountModel) {
        this.context = application;
        this.accountModel = accountModel;

        pathsToConvert.add(PATH_USER);
        pathsToConvert.add(PATH_ACCOUNT);
        pathsToConvert.add(PATH_VEHICLE);

        changesToConvert.add(KEY_VEHICLE_STATE_ID);
        changesToConvert.add(KEY_USER_STATE_ID);

        mapClassConvertion.put(PATH_USER, Core360User.class);
        mapClassConvertion.put(KEY_USER_ID, Core360User.class);
        mapClassConvertion.put(KEY_USER_STATE_ID, Core360User.class);
        mapClassConvertion.put(KEY_ACCOUNT_ID, Core360Account.class);
        mapClassConvertion.put(PATH_ACCOUNT, Core360Account.class);
        mapClassConvertion.put(PATH_VEHICLE, Vehicle.class);
        mapClassConvertion.put(KEY_VEHICLE_ID, Vehicle.class);
        mapClassConvertion.put(KEY_TRAILER_ID, Vehicle.class);
        mapClassConvertion.put(KEY_VEHICLE_STATE_ID, Vehicle.class);

        referencedKeys.add(KEY_ACCOUNT_ID);
        referencedKeys.add(KEY_VEHICLE_ID);
        referencedKeys.add(KEY_TRAILER_ID);
        referencedKeys.add(KEY_USER_ID);
    }

    /**
     * Sets the flag before building state, and blocks the calling thread while reading the current
     * account.
     */
    @Override
    public synchronized void initialize() {
        initialized = true;

        // Drops any earlier current-account subscription so repeated initialize calls keep only
        // one.
        disposables.clear();
        configureConvertActionMap();

        account = (Core360Account) accountModel.mayCurrentAccount().blockingGet();
        disposables.add(accountModel.observeCurrentAccount()
                .subscribe(selectedAccount -> account = selectedAccount, e -> log.error("observeCurrentAccount", e))
        );

    }

    @Override
    public void dispose() {
    }

    /**
     * Lets every public conversion entry point initialize lazily on its first call.
     */
    private void makeSureInitialized() {
        if (initialized) {
            return;
        }
        initialize();
    }

    /**
     * Trailer ids reuse the vehicle action. The state-field names reuse the user and vehicle
     * actions, so "id" fields matched through the request URL resolve the same way as direct id
     * keys.
     */
    private void configureConvertActionMap() {
        convertActionMap.put(KEY_ACCOUNT_ID + CORE360 + IBRIGHT, createActionConvertAccountId(CORE360, IBRIGHT));
        convertActionMap.put(KEY_ACCOUNT_ID + IBRIGHT + CORE360, createActionConvertAccountId(IBRIGHT, CORE360));

        convertActionMap.put(KEY_USER_ID + CORE360 + IBRIGHT, createActionConvertUserId(CORE360, IBRIGHT));
        convertActionMap.put(KEY_USER_ID + IBRIGHT + CORE360, createActionConvertUserId(IBRIGHT, CORE360));

        convertActionMap.put(KEY_VEHICLE_ID + CORE360 + IBRIGHT, createActionConvertVehicleId(CORE360, IBRIGHT));
        convertActionMap.put(KEY_VEHICLE_ID + IBRIGHT + CORE360, createActionConvertVehicleId(IBRIGHT, CORE360));

        convertActionMap.put(KEY_TRAILER_ID + CORE360 + IBRIGHT, createActionConvertVehicleId(CORE360, IBRIGHT));
        convertActionMap.put(KEY_TRAILER_ID + IBRIGHT + CORE360, createActionConvertVehicleId(IBRIGHT, CORE360));

        convertActionMap.put(PATH_ACCOUNT + CORE360 + IBRIGHT, createActionConvertAccountId(CORE360, IBRIGHT));
        convertActionMap.put(PATH_ACCOUNT + IBRIGHT + CORE360, createActionConvertAccountId(IBRIGHT, CORE360));

        convertActionMap.put(PATH_USER + CORE360 + IBRIGHT, createActionConvertUserId(CORE360, IBRIGHT));
        convertActionMap.put(PATH_USER + IBRIGHT + CORE360, createActionConvertUserId(IBRIGHT, CORE360));

        convertActionMap.put(PATH_VEHICLE + CORE360 + IBRIGHT, createActionConvertVehicleId(CORE360, IBRIGHT));
        convertActionMap.put(PATH_VEHICLE + IBRIGHT + CORE360, createActionConvertVehicleId(IBRIGHT, CORE360));

        convertActionMap.put(KEY_USER_STATE_ID + CORE360 + IBRIGHT, createActionConvertUserId(CORE360, IBRIGHT));
        convertActionMap.put(KEY_USER_STATE_ID + IBRIGHT + CORE360, createActionConvertUserId(IBRIGHT, CORE360));

        convertActionMap.put(KEY_VEHICLE_STATE_ID + CORE360 + IBRIGHT, createActionConvertVehicleId(CORE360, IBRIGHT));
        convertActionMap.put(KEY_VEHICLE_STATE_ID + IBRIGHT + CORE360, createActionConvertVehicleId(IBRIGHT, CORE360));
    }

    /**
     * Starts with no parent key, so top-level "id" or "_id" fields are never converted.
     */
    @Override
    public void convertJsonIds(Uri uri, JSONObject jsonObject, ORIGIN_TYPE currentOrigin, ORIGIN_TYPE targetOrigin) throws JSONException {
        convertIdsObject(uri, jsonObject, null, currentOrigin, targetOrigin);
    }

    /**
     * The given parent key lets bare string elements match, e.g. keyParent "userIds" converts each
     * string element as a user id.
     */
    @Override
    public void convertJsonArrayIds(Uri uri, JSONArray jsonArray, String keyParent, ORIGIN_TYPE currentOrigin, ORIGIN_TYPE targetOrigin) throws JSONException {
        convertIdsObject(uri, jsonArray, keyParent, currentOrigin, targetOrigin);
    }

    @Override
    public void convertIds(Uri uri, Object object, ORIGIN_TYPE currentOrigin, ORIGIN_TYPE targetOrigin) throws JSONException {
        convertIdsObject(uri, object, null, currentOrigin, targetOrigin);
    }

    /**
     * Recursive worker behind all three JSON entry points. parentKey is the key under which this
     * container was found, or the URL once the change-sync key is seen. Values are replaced in
     * place, and setNewIdToJson writes only under the key currently being iterated.
     */
    private void convertIdsObject(Uri uri, Object object, String parentKey, ORIGIN_TYPE currentOrigin, ORIGIN_TYPE targetOrigin) throws JSONException {
        makeSureInitialized();

        if (object instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject) object;
            final Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                final Object keyObject = jsonObject.get(key);

                // Nested containers recurse with this key as their parent, so {"vehicle": {"id":
                // "7"}} converts "7" as a vehicle id.
                if (keyObject instanceof JSONObject || keyObject instanceof JSONArray) {
                    convertIdsObject(uri, keyObject, key, currentOrigin, targetOrigin);
                    continue;
                }
                // Only string values are treated as ids; numbers, booleans and JSON null are left
                // alone.
                if (!(keyObject instanceof String)) {
                    continue;
                }

                final String id = (String) keyObject;
                // A key converts once at most, because the loop stops at its first matching name.
                for (String keyRef : referencedKeys) {
                    if (StringHelper.containsCaseInsensitive(key, keyRef)) {
                        if (id != null) {
                            callActionConvert(keyRef, currentOrigin, targetOrigin, jsonObject, id, null, key);
                        }
                        break;
                    }
                }

                // Bare "id" or "_id" fields are typed only by the container they sit in.
                if (parentKey != null && ("_id".equals(key) || "id".equals(key)) && id != null) {
                    // Because parentKey is reassigned, later "id" or "_id" keys in this same
                    // object no longer equal the change-sync key. They are then matched against
                    // the URL through pathsToConvert.
                    if (uri != null && PullSyncRestClient.KEY_CHANGE_SYNC.equals(parentKey)) {
                        // Changes are matched against the request url from here on
                        parentKey = uri.toString();
                        // E.g. a URL containing "vehicleStateFields" converts the change's "id"
                        // with the vehicle action.
                        for (String pathToConvert : changesToConvert) {
                            if (StringHelper.containsCaseInsensitive(parentKey, pathToConvert)) {
                                callActionConvert(pathToConvert, currentOrigin, targetOrigin, jsonObject, id, null, key);
                                break;
                            }
                        }
                    } else {
                        // E.g. parent key "userAccount" converts as a user, because "user" is
                        // checked before "account".
                        for (String pathToConvert : pathsToConvert) {
                            if (StringHelper.containsCaseInsensitive(parentKey, pathToConvert)) {
                                callActionConvert(pathToConvert, currentOrigin, targetOrigin, jsonObject, id, null, key);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (object instanceof JSONArray) {
            final JSONArray jsonArray = (JSONArray) object;
            // Nested containers inside an array inherit the array's key, so "vehicles": [{"id":
            // "3"}] matches "vehicle".
            for (int i = 0; i < jsonArray.length(); i++) {
                final Object keyObject = jsonArray.get(i);
                if (keyObject instanceof JSONObject || keyObject instanceof JSONArray) {
                    convertIdsObject(uri, keyObject, parentKey, currentOrigin, targetOrigin);
                    continue;
                }
                // A bare string has no key of its own, so it can convert only when the array has a
                // parent key.
                if (!(keyObject instanceof String) || parentKey == null) {
                    continue;
                }
                // There is no path to convert in array
                final String id = (String) keyObject;
                // No break here, so each referenced name the parent key contains fires its own
                // conversion on the same index.
                for (String keyRef : referencedKeys) {
                    if (StringHelper.containsCaseInsensitive(parentKey, keyRef)) {
                        callActionConvert(keyRef, currentOrigin, targetOrigin, jsonArray, id, i, parentKey);
                    }
                }
            }

        }
    }

    /**
     * When no action exists for the name and origin pair, nothing happens and the JSON keeps its
     * value.
     */
    public void callActionConvert(String keyRef, ORIGIN_TYPE currentOrigin, ORIGIN_TYPE targetOrigin, Object object, String id, Integer index, String key) {
        Action4<Object, String, Integer, String> actionConvert = getActionConvert(keyRef, currentOrigin, targetOrigin);
        if (actionConvert != null) {
            actionConvert.act(object, id, index, key);
        }
    }

    /**
     * Relies on the same string concatenation used when the map was filled in
     * configureConvertActionMap.
     */
    public Action4<Object, String, Integer, String> getActionConvert(String keyRef, ORIGIN_TYPE currentOrigin, ORIGIN_TYPE targetOrigin) {
        return convertActionMap.get(keyRef + currentOrigin + targetOrigin);
    }

    /**
     * Resolves in order: the current account when its source-origin id equals the value, then the
     * cache, then a blocking lookup. Lookup errors become an empty result that is logged. An
     * unresolved id is logged and left unchanged.
     */
    private Action4<Object, String, Integer, String> createActionConvertAccountId(final ORIGIN_TYPE currentOrigin, final ORIGIN_TYPE targetOrigin) {
        return (object, id, index, key) -> {
            Core360Account account1;
            if (account != null && id.equals(account.getIdBySource(currentOrigin))) {
                account1 = account;
            } else if (accountCache.get(id + currentOrigin) != null) {
                account1 = accountCache.get(id + currentOrigin);
            } else {
                account1 = (Core360Account) LegacyApplication.getAppComponent(context).accountModel().getAccountByOrigin(id, currentOrigin)
                        .onErrorComplete(throwable -> {
                            error("Failed tor retrieve accountId " + id, currentOrigin, targetOrigin, throwable);
                            return true;
                        })
                        .blockingGet();
                if (account1 == null) {
                    error("Failed tor retrieve accountId " + id, currentOrigin, targetOrigin);
                    return;
                }
                // Only entities loaded here are cached; the current-account shortcut bypasses the
                // cache.
                accountCache.put(id + currentOrigin, account1);
                accountCache.put(account1.getIdBySource(targetOrigin) + targetOrigin, account1);
            }

            final String accountId = account1.getIdBySource(targetOrigin);
            setNewIdToJson(object, id, accountId, index, key);
        };
    }

    /**
     * Checks only the cache before a blocking lookup scoped to the current account. Errors and a
     * missing user are logged and also reported to Crashlytics as non-fatal Errors. In both cases
     * the JSON value is left unchanged.
     */
    private Action4<Object, String, Integer, String> createActionConvertUserId(final ORIGIN_TYPE currentOrigin, final ORIGIN_TYPE targetOrigin) {
        return (object, id, index, key) -> {
            Core360User user1 = userCache.get(id + currentOrigin);
            if (user1 == null) {
                user1 = (Core360User) LegacyApplication.getAppComponent(context).userModel().getUserByOrigin(account, id, currentOrigin, false)
                        .onErrorComplete(throwable -> {
                            final String message = "createActionConvertUserId: Get user with userId " + id;
                            error(message, currentOrigin, targetOrigin, throwable);
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(new Error(message));
                            }
                            return true;
                        })
                        .blockingGet();
                if (user1 == null) {
                    final String message = "createActionConvertUserId: No user with userId " + id;
                    error(message, currentOrigin, targetOrigin);
                    Crashlytics.logException(new Error(message));
                    return;
                }
                userCache.put(id + currentOrigin, user1);
                userCache.put(user1.getIdBySource(targetOrigin) + targetOrigin, user1);
            }

            // Holds the user's id for the target origin, despite the variable name.
            final String accountId = user1.getIdBySource(targetOrigin);
            setNewIdToJson(object, id, accountId, index, key);
        };
    }

    /**
     * Arrays are written at the given index, and objects under the given key. The old id is used
     * only in messages. A JSONException is logged and reported instead of thrown, so the rest of
     * the walk continues.
     */
    private void setNewIdToJson(Object object, String id, String newId, Integer index, String key){
        if (object instanceof JSONArray) {
            final JSONArray array = (JSONArray) object;
            try {
                array.put(index, newId);
            } catch (JSONException e) {
                final String message = "setNewIdToJson failed to convert user with userId '" + id + "' for key " + key;
                log.error(message, e);
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(new Error(message, e));
                }
            }
        } else if (object instanceof JSONObject) {
            // Do not override the value, cause targeted Id could be null (i.e. accountId)
            if (newId != null) {
                final JSONObject json = (JSONObject) object;
                try {
                    json.put(key, newId);
                } catch (JSONException e) {
                    final String message = "setNewIdToJson failed to convert user with userId '" + id + "' for key " + key;
                    log.error(message, e);
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(new Error(message, e));
                    }
                }
            }
        }
    }


    /**
     * Serves vehicleId, trailerId, vehicle paths and vehicleStateFields. Beyond the user action's
     * steps, it also refuses to write when the vehicle has no id for the target origin, logging
     * and reporting that case.
     */
    private Action4<Object, String, Integer, String> createActionConvertVehicleId(final ORIGIN_TYPE currentOrigin, final ORIGIN_TYPE targetOrigin) {
        return (object, id, index, key) -> {
            Vehicle vehicle1 = vehicleCache.get(id + currentOrigin);
            if (vehicle1 == null) {
                vehicle1 = (Vehicle) LegacyApplication.getAppComponent(context).vehicleModel().getVehicleByOrigin(id, currentOrigin)
                        .onErrorComplete(throwable -> {
                            error("Get vehicle with id : " + id, currentOrigin, targetOrigin, throwable);
                            return true;
                        })
                        .blockingGet();
                if (vehicle1 == null) {
                    error("No vehicle with id : " + id, currentOrigin, targetOrigin);
                    return;
                }
                vehicleCache.put(id + currentOrigin, vehicle1);
                vehicleCache.put(vehicle1.getIdBySource(targetOrigin) + targetOrigin, vehicle1);
            }

            final String id1 = vehicle1.getIdBySource(targetOrigin);
            if (id1 == null) {
                final String message = "createActionConvertVehicleId: no id on " + targetOrigin + " for vehicle " + vehicle1.toFullString();
                error(message, currentOrigin, targetOrigin);
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(new Error(message));
                }
                return;
            }
            setNewIdToJson(object, id, id1, index, key);
        };
    }

    /**
     * Rebuilds the URL from scheme, authority, path and query, converting only the segment right
     * after one that contains user, account or vehicle. E.g. /api/vehicle/123/status: "vehicle" at
     * index 1 marks index 2, so "123" goes through IdTransferHelper with Vehicle.class.
     */
    @Override
    public String convertIdsForUrl(Uri uri, ORIGIN_TYPE currentOrigin) {
        makeSureInitialized();

        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(uri.getScheme());
        uriBuilder.encodedAuthority(uri.getAuthority());
        final List<String> pathSegments = uri.getPathSegments();

        int pathToConvertIndex = -1; // No path to convert
        String matchedPath = null;
        // A converted segment is never checked as a trigger itself. The last segment cannot
        // trigger, since nothing follows it.
        for (int i = 0; i < pathSegments.size(); i++) {
            String pathSegment = pathSegments.get(i);
            if (pathToConvertIndex == i) { // Path to convert
                if (matchedPath != null) {
                    Class aClass = mapClassConvertion.get(matchedPath);
                    pathSegment = IdTransferHelper.convertId(pathSegment, context, currentOrigin, aClass);
                }
            } else if (i + 1 < pathSegments.size()) { // Check next pathToConvert
                matchedPath = StringHelper.getMatchedContainsCaseInsensitive(pathSegment, pathsToConvert);
                if (matchedPath != null) { // Next path is path to convert
                    pathToConvertIndex = i + 1;
                }
            }
            uriBuilder.appendPath(pathSegment);
        }

        // Query names are matched by substring against these three names only; a name like
        // "trailerId" matches none of them and is copied unchanged.
        final List<String> ids = new ArrayList<>();
        ids.add(KEY_VEHICLE_ID);
        ids.add(KEY_ACCOUNT_ID);
        ids.add(KEY_USER_ID);
        // Parameters are appended in the order of getQueryParameterNames, each with the first
        // value getQueryParameter returns.
        for (String queryParameterName : uri.getQueryParameterNames()) {
            String queryValue = uri.getQueryParameter(queryParameterName);
            String matched = StringHelper.getMatchedContainsCaseInsensitive(queryParameterName, ids);
            if (matched != null) {
                Class aClass = mapClassConvertion.get(matched);
                queryValue = IdTransferHelper.convertId(queryValue, context, currentOrigin, aClass);
            }
            uriBuilder.appendQueryParameter(queryParameterName, queryValue);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Appends both origins so each log line shows the direction of the failed conversion.
     */
    private void error(final String message, final ORIGIN_TYPE currentOrigin, final ORIGIN_TYPE targetOrigin) {
        log.error(message + " from " + currentOrigin + " to " + targetOrigin);
    }

    private void error(final String message, final ORIGIN_TYPE currentOrigin, final ORIGIN_TYPE targetOrigin, final Throwable throwable) {
        log.error(message + " from " + currentOrigin + " to " + targetOrigin, throwable);
    }

}
