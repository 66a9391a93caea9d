/*
 * Issues JSON web tokens and keeps the last one for each account id in memory. getToken defers all
 * work until subscription. The worker then returns the stored token if it is still valid.
 * Otherwise it takes the instance lock, checks again, and blocks while zip combines the account's
 * certificate and the auth service's base URL into a TokenRequest. That request POSTs the device
 * id, account id and secret to the tokens path, turns the reply into a JsonWebToken using the
 * certificate, and the result replaces the stored token for that account.
 */
package com.renrorel.drive.modules.datasync;

import android.accounts.AccountsException;
import android.net.Uri;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.modules.datasync.base.RestRequest;
import com.renrorel.drive.modules.datasync.data.CertResponse;
import com.renrorel.drive.modules.datasync.data.JsonWebToken;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Core360TokenProviderImpl implements Core360TokenProvider {

    private static final Logger log = LoggerFactory.getLogger(Core360TokenProviderImpl.class);
    private static final String HEADER_TOKEN_KEY = "x-ibd-authorization";

    private final Core360ServiceDirectory serviceDirectory;
    private final Core360CertTokenProvider certTokenProvider;
    /**
     * Last issued token per account id. A newer token overwrites the old entry, and entries are
     * never removed.
     */
    private final Map<String, JsonWebToken> tokenProviders = new HashMap<>();
    private CertResponse cert;

    Core360TokenProviderImpl(Core360ServiceDirectory serviceDirectory,
            Core360CertTokenProvider certTokenProvider) {
        this.serviceDirectory = serviceDirectory;
        this.certTokenProvider = certTokenProvider;
    }

    @Override
    public Single<JsonWebToken> getToken(Core360Account account) {
        // fromCallable runs getTokenImpl only on subscription, on whatever scheduler the
        // subscriber uses. An exception thrown inside, such as the AccountsException, reaches the
        // subscriber as an error.
        return Single.fromCallable(() -> getTokenImpl(account));
    }

    @WorkerThread
    private JsonWebToken getTokenImpl(Core360Account account) throws AccountsException {

        if (account == null) {
            throw new AccountsException("No ibright account provided to get the token");
        }

        // Fast path without the lock. A stored token that still passes isTokenValid is returned
        // with no network call.
        JsonWebToken token = this.tokenProviders.get(account.getId());

        if (token != null && isTokenValid(token)) {
            return token;
        }

        synchronized (this) {

            token = this.tokenProviders.get(account.getId());

            // Re-check under the lock. The lock is per instance, so only one thread at a time
            // fetches a token, for any account, and threads that waited pick up the token just
            // stored.
            if (token != null && isTokenValid(token)) {
                return token;
            }

            log.info("A new JWT is required");

            // blockingGet holds the calling thread until the certificate, the base URL and the
            // token reply have all arrived, hence @WorkerThread. On failure the error is logged
            // and blockingGet rethrows it, so the map is left unchanged.
            JsonWebToken jsonWebToken = Single
                    .zip(this.certTokenProvider.getCert(account),
                            this.serviceDirectory.getBaseUrl(account, Core360Constant.SERVICE_ID_AUTH),
                            TokenRequest::new)
                    .flatMap(request -> request.getResponse(account))
                    .doOnError(e -> log.error("Error creating new JWT", e))
                    .blockingGet();

            log.info("New JWT received, expires: " + jsonWebToken.getExpires());
            this.tokenProviders.put(account.getId(), jsonWebToken);
            return jsonWebToken;
        }
    }

    private boolean isTokenValid(JsonWebToken token) {
        // A token counts only when isValid reports true and it carries a token string. The null
        // check also covers an empty map entry.
        return token != null && token.isValid() && token.getToken() != null;
    }

    /**
     * Pairs the certificate with the auth base URL. It is built by zip's combiner, so it exists
     * only after both have been emitted.
     */
    static class TokenRequest {

        private final CertResponse certResponse;
        private final Uri baseUrl;

        TokenRequest(CertResponse certResponse, Uri baseUrl) {
            this.certResponse = certResponse;
            this.baseUrl = baseUrl;
        }

        Single<JsonWebToken> getResponse(Core360Account account) {

            try {
                JSONObject headers = new JSONObject();
                headers.put("deviceId", account.getDeviceId());

                // When getId is null, the id is sent under the key ibdAccountId, taken from
                // getIdBySource, instead of accountId.
                if (account.getId() != null) {
                    headers.put("accountId", account.getId());
                } else {
                    headers.put("ibdAccountId",
                            account.getIdBySource(OriginSourceConstants.ORIGIN_TYPE.IBRIGHT));
                }

                headers.put("secret", account.getSecret());

                RestRequest request = new RestRequest(this.baseUrl);
                request.urlParts("tokens");
                request.header(HEADER_TOKEN_KEY, "");
                // Sends the JSON object as the body of a POST to baseUrl/tokens.
                request.post(headers);
                return request.getResponse()
                        .map(res -> JsonWebToken.fromRestResponse(res, this.certResponse));
            } catch (JSONException e) {
                log.error("Error creating token request", e);
                // A JSONException from building the body becomes an error Single, so it surfaces
                // through blockingGet in getTokenImpl like any network failure.
                return Single.error(e);
            }
        }
    }
}
