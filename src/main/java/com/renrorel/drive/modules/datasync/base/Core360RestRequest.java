/*
 * Adds an account-scoped bearer token to a RestRequest. getResponse first fetches a token from
 * Core360TokenProvider, retrying a failed fetch after 1 s and again after 2 s. It then sets the
 * Authorization header and runs the plain HTTP call from RestRequest.
 */
package com.renrorel.drive.modules.datasync.base;

import android.net.Uri;

import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.norlebex.drive.lib.http.HttpErrorException;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Core360RestRequest extends RestRequest {

    public static final String QUERY_PARAM_FIELD = "fields";

    private static final Logger log = LoggerFactory.getLogger(Core360RestRequest.class);
    /**
     * Delays in seconds between token fetch attempts; the list's length caps the retries at two.
     */
    private static final List<Integer> RETRIES = Arrays.asList(1, 2);

    protected final Core360Account account;
    protected final Core360TokenProvider tokenProvider;

    public Core360RestRequest(Core360Account account, Uri baseUrl, Core360TokenProvider tokenProvider) {
        super(baseUrl);

        this.account = account;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public Single<RestResponse> getResponse() {
        return tokenProvider.getToken(account)
                .retryWhen(throwable -> throwable
                        .zipWith(RETRIES, (t, r) -> r)
                        .flatMap(retry -> {
                            log.info("Delay retry by " + retry + " second(s)");
                            return Observable.timer(retry, TimeUnit.SECONDS).toFlowable(BackpressureStrategy.LATEST);
                        }))
                .onErrorResumeNext(e -> {
                    log.error("getResponse {}", e);
                    return Single.error(new HttpErrorException(500, "Failed to getResponse"));
                })
                .flatMap(token -> {
                    // header replaces any earlier Authorization value, so a resubscription sets
                    // the fresh token instead of adding a second header.
                    header("Authorization", "Bearer " + token.getToken());
                    return super.getResponse();
                });
    }
}
