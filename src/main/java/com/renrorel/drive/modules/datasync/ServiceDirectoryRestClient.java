/*
 * Resolves the base URL of a named service for an account. The auth service's URL is read straight
 * from the account, while every other name is looked up through a request to the auth service,
 * whose JSON reply must carry a url field. createRequest chooses the request type and is
 * overridable, which lets a subclass limit which services can be reached.
 */
package com.renrorel.drive.modules.datasync;

import android.net.Uri;

import com.renrorel.drive.modules.datasync.base.Core360RestRequest;
import com.renrorel.drive.modules.datasync.base.RestRequest;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;
import io.reactivex.exceptions.Exceptions;

public class ServiceDirectoryRestClient {

    /**
     * Shape that the directory reply is parsed into; only its url field is read.
     */
    private static class UrlJsonFormat {
        public String url;
    }


    /**
     * Given to Core360RestRequest for non-auth lookups; a subclass passes null here.
     */
    private final Core360TokenProvider tokenProvider;
    ServiceDirectoryRestClient(Core360TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }


    /**
     * For example, serviceName "auth" returns account.getAuthUrl() at once with no network call,
     * while any other name goes through createRequest.
     */
    Single<String> serviceUrl(Core360Account account, final String serviceName) {

        // No need to bother MS to ask for Auth URL, it's in the account
        if (account == null) {
            return Single.error(new Exception("No fleetco account found to get the authUrl"));
        } else if (account.getAuthUrl() == null) {
            return Single.error(new Exception("fleetco account does not contains the URL to the microservices"));
        } else if ("auth".equals(serviceName)) {
            return Single.just(account.getAuthUrl());
        }

        // The account's auth URL is the base for every directory lookup.
        final Uri authApiBaseUri = Uri.parse(account.getAuthUrl());
        if (authApiBaseUri == null) {
            return Single.error(new Exception("No microservice-auth URL found for that account"));
        }

        return createRequest(account, serviceName, authApiBaseUri)
                .flatMap(request -> {
                    // The path parts are the literal "services", the requested name and the
                    // literal "url", in that order.
                    request.urlParts(
                            "services",
                            serviceName,
                            "url"
                    );

                    return request.getResponse();
                })
                .map(response -> {
                    final UrlJsonFormat json = response.parse(UrlJsonFormat.class);
                    // A reply that cannot be parsed, or has no url, becomes an error;
                    // Exceptions.propagate wraps the checked exception so it can be thrown from
                    // map.
                    if (json == null || json.url == null) {
                        throw Exceptions.propagate(new Exception("Cannot retrieve the URL for " + serviceName));
                    }
                    return json.url;
                })
                ;
    }

    protected Single<RestRequest> createRequest(final Core360Account account, final String serviceName, final Uri authApiBaseUri) {
        // Picks a plain RestRequest for "auth" and, for any other name, a Core360RestRequest
        // carrying the account and token provider.
        return Single.just("auth".equals(serviceName)
                ? new RestRequest(authApiBaseUri)
                : new Core360RestRequest(account, authApiBaseUri, tokenProvider)
        );
    }

}
