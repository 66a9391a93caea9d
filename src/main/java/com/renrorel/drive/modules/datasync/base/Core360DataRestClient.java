/*
 * Typed REST client base for one collection of one service. Every call resolves the service's base
 * URL through Core360ServiceDirectory and wraps it in a Core360RestRequest that adds the bearer
 * token. The call then sets path, body and query, sends the request and maps the RestResponse.
 * Plain item and list calls go to <base>/<collectionName>/..., while segment sync calls go to the
 * system-sync service under sync/services/<serviceId>/collections/<collectionName>/<action>.
 * Overloads without an account look up the current account first and fail with
 * NoSuchElementException when there is none. Subclasses supply the entity class and list class
 * used to parse responses.
 */
package com.renrorel.drive.modules.datasync.base;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.data.BulkCreateResponse;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.renrorel.drive.modules.datasync.data.CreateResponse;
import com.renrorel.drive.modules.datasync.data.SegmentationData;
import com.renrorel.drive.modules.datasync.data.SyncPartQuery;
import com.renrorel.drive.modules.datasync.data.SyncPartResult;
import com.norlebex.drive.lib.http.HttpErrorException;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Core360DataRestClient<T extends Core360Data> {

    public static final Logger log = LoggerFactory.getLogger(Core360DataRestClient.class);

    /**
     * Sent as the sourceOrigin query parameter on each write (update, insertItem, insert),
     * alongside the account's device id as sourceId.
     */
    private static final String SOURCE_ORIGIN = "IbrightDrive";

    /**
     * Last path segment of a sync request: "get" is used by getSegmentDataList to fetch segment
     * data, and "check" by checkSegmentDataSync to ask for sync status.
     */
    protected static final String REQUEST_ACTION_RESYNC = "get";
    protected static final String REQUEST_ACTION_RESOLVE = "check";

    protected final String serviceId;
    protected final String collectionName;

    protected final Core360ServiceDirectory serviceDirectory;
    protected final Core360TokenProvider tokenProvider;
    protected final AccountModel accountModel;

    public Core360DataRestClient(
            String serviceId,
            String collectionName,
            Core360ServiceDirectory serviceDirectory,
            Core360TokenProvider tokenProvider,
            AccountModel accountModel) {
        this.serviceId = serviceId;
        this.collectionName = collectionName;

        this.serviceDirectory = serviceDirectory;
        this.tokenProvider = tokenProvider;
        this.accountModel = accountModel;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * The base URL is resolved asynchronously, so nothing is built until subscription. The request
     * starts at <base>/<collectionName> and callers add segments after it, e.g. addUrlPart("42")
     * gives <base>/<collectionName>/42.
     */
    protected Single<RestRequest> createRequest(Core360Account account) {
        return serviceDirectory.getBaseUrl(account, serviceId)
                .map(uri -> uri.buildUpon().appendPath(collectionName).build())
                .map(uri -> new Core360RestRequest(account, uri, tokenProvider));
    }

    /**
     * The account is read when this method is called, not when the Single is subscribed, and the
     * URL comes from the "system-sync" service rather than serviceId. With REQUEST_ACTION_RESYNC
     * the path ends in sync/services/<serviceId>/collections/<collectionName>/get.
     */
    protected Single<RestRequest> createSyncRequest(String requestAction) {
        final Core360Account account = accountModel.getCurrentAccountLegacy();
        return serviceDirectory.getBaseUrl(account, "system-sync")
                .map(uri -> uri.buildUpon()
                        .appendPath("sync")
                        .appendPath("services")
                        .appendPath(serviceId)
                        .appendPath("collections")
                        .appendPath(collectionName)
                        .appendPath(requestAction)
                        .build())
                .map(uri -> new Core360RestRequest(account, uri, tokenProvider));
    }

    public Single<Boolean> update(T entity) {

        // mayCurrentAccount may complete empty; switchIfEmpty turns that into an error before
        // toSingle, so the account-taking overload only runs with a real account.
        return accountModel.mayCurrentAccount()
                .switchIfEmpty(Maybe.error(new NoSuchElementException("Core360DataRestClient account empty")))
                .toSingle()
                .flatMap(account -> update(account, entity));
    }

    /**
     * Sends a PUT of the JSON entity to <collection>/<id> with sourceOrigin and sourceId.
     * entity.getId() must be non-null, or the lambda throws and the Single errors. The result is
     * true on any response that arrives, since RestRequest.getResponse already turns non-2xx codes
     * into a RequestError.
     */
    public Single<Boolean> update(Core360Account account, final T entity) {

        return createRequest(account).flatMap(request -> {
            request.addUrlPart(entity.getId().toString());
            request.putJson(entity);
            request.queryParam(RestRequest.PARAM_SOURCE_ORIGIN, SOURCE_ORIGIN);
            request.queryParam(RestRequest.PARAM_SOURCE_ID, account.getDeviceId());

            return request.getResponse();
        }).map(response -> true);
    }

    public Single<CreateResponse> insertItem(T item) {

        return accountModel.mayCurrentAccount()
                .switchIfEmpty(Maybe.error(new NoSuchElementException("Core360DataRestClient account empty")))
                .toSingle()
                .flatMap(account -> insertItem(account, item));
    }

    public Single<BulkCreateResponse> insert(List<T> items) {

        return accountModel.mayCurrentAccount()
                .switchIfEmpty(Maybe.error(new NoSuchElementException("Core360DataRestClient account empty")))
                .toSingle()
                .flatMap(account -> insert(account, items));
    }

    /**
     * Upserts one item with PUT and upsert=true, and parses the body as a CreateResponse. When the
     * item or its id is null, the PUT goes to the collection root instead of <collection>/<id>.
     */
    public Single<CreateResponse> insertItem(Core360Account account, T item) {

        return createRequest(account).flatMap(request -> {
            if (item != null && item.getId() != null) {
                request.addUrlPart(item.getId().toString());
            }
            request.putJson(item);
            request.queryParam(RestRequest.PARAM_UPSERT, true);
            request.queryParam(RestRequest.PARAM_SOURCE_ORIGIN, SOURCE_ORIGIN);
            request.queryParam(RestRequest.PARAM_SOURCE_ID, account.getDeviceId());

            return request.getResponse();
        }).map(response -> response.parse(CreateResponse.class));
    }

    /**
     * Sends the whole list in one POST to <collection>/bulk/upsert with upsert=true and parses a
     * BulkCreateResponse.
     */
    public Single<BulkCreateResponse> insert(Core360Account account, List<T> items) {

        return createRequest(account).flatMap(request -> {
            request.addUrlPart("bulk");
            request.addUrlPart("upsert");
            request.postJson(items);
            request.queryParam(RestRequest.PARAM_UPSERT, true);
            request.queryParam(RestRequest.PARAM_SOURCE_ORIGIN, SOURCE_ORIGIN);
            request.queryParam(RestRequest.PARAM_SOURCE_ID, account.getDeviceId());

            return request.getResponse();
        }).flatMap(response -> {
            // A status outside 200..299 closes the body, logs the code and fails with an
            // HttpErrorException carrying that code.
            if (response.isSuccess()) {
                return Single.just(response.parse(BulkCreateResponse.class));
            } else {
                response.close();
                log.warn("insertItem http error " + response.statusCode());
                return Single.error(new HttpErrorException(response.statusCode(), "insertItem error"));
            }
        });
    }

    /**
     * urlParts replaces any path segments, and with no method set the OkHttp builder sends a GET.
     * This fetches <collection>/<itemId> and parses it with the subclass's getTClass.
     */
    public Single<T> getItem(Core360Account account, final String itemId) {
        return createRequest(account).flatMap(request -> {
            request.urlParts(itemId);

            return request.getResponse();
        }).map(response -> response.parse(getTClass()));
    }

    /**
     * Same GET as getItem, with each map entry added as a query parameter.
     */
    public Single<T> getItemWithParam(Core360Account account, final String itemId, Map<String, String> params) {
        return createRequest(account).flatMap(request -> {
            request.urlParts(itemId);
            request.queryParams(params);
            return request.getResponse();
        }).map(response -> response.parse(getTClass()));
    }

    public Single<T> getItemByOrigin(
            Core360Account account,
            final String itemId,
            OriginSourceConstants.ORIGIN_TYPE origin_type) {

        // Asks for the item with fields=origin and origin set to the enum's toString value.
        Map<String, String> params = new HashMap<>();
        params.put("fields", "origin");
        params.put("origin", origin_type.toString());

        return getItemWithParam(account, itemId, params);
    }

    /**
     * GET on the collection root, parsed into the subclass's list class; the caller's U must match
     * what getListClass returns.
     */
    public <U extends Core360ResponseList<T>> Single<U> getList(Core360Account account) {
        return createRequest(account).flatMap(RestRequest::getResponse)
                .map(response -> response.parse(getListClass()));
    }

    public <U extends Core360ResponseList<T>> Single<U> getSegmentDataList(
            SegmentationData parts, float start, float stop, Serializable filter) {
        // POSTs a SyncPartQuery built from the segmentation, the start/stop range and the filter
        // to the sync "get" endpoint. The reply is parsed into the collection's list class.
        return createSyncRequest(REQUEST_ACTION_RESYNC).flatMap(request -> {
            final SyncPartQuery query = new SyncPartQuery(parts, start, stop);
            query.setFilter(filter);
            request.postJson(query);
            return request.getResponse();
        }).map(response -> response.parse(getListClass()));
    }

    /**
     * POSTs all queries in one body to the sync "check" endpoint. The reply is parsed with the
     * SyncPartResult.SimpleList type into one result list for the batch, then logged with service
     * and collection.
     */
    public Single<List<SyncPartResult>> checkSegmentDataSync(final List<SyncPartQuery> queries) {
        return createSyncRequest(REQUEST_ACTION_RESOLVE).flatMap(request -> {
            request.postJson(queries);
            log.debug("sync queries: {}", queries);
            return request.getResponse();
        }).map(response -> response.<List<SyncPartResult>>parse(SyncPartResult.SimpleList))
        .doOnSuccess(result -> log.info("result {}/{} {}", serviceId, collectionName, result));
    }

    /**
     * Single-query form of the check call that parses one SyncPartResult and hands back the Single
     * as a SingleSource.
     */
    public SingleSource<SyncPartResult> checkSegmentDataSync(final SyncPartQuery query) {
        return createSyncRequest(REQUEST_ACTION_RESOLVE).flatMap(request -> {
            request.postJson(query);
            log.debug("sync query: {}", query);
            return request.getResponse();
        }).map(response -> response.parse(SyncPartResult.class))
        .doOnSuccess(result -> log.info("result {}/{} {}", serviceId, collectionName, result));
    }

    /**
     * Entity class used by getItem, getItemWithParam and getItemByOrigin to parse a single item.
     */
    protected abstract Class<T> getTClass();

    /**
     * Type used to parse a simple collection of T.
     */
    public abstract Type getSimpleListType();

    /**
     * List class used by getList and getSegmentDataList; the unchecked U is whatever the subclass
     * returns here.
     */
    protected abstract <U extends Core360ResponseList<T>> Class<U> getListClass();

}
