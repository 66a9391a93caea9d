/*
 * Limits the service directory to the auth service, with no token provider.
 */
package com.renrorel.drive.modules.datasync;

import android.net.Uri;

import com.renrorel.drive.modules.datasync.base.RestRequest;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;

/**
 * A directory for unauthorized services like the authentication service
 */
class UnauthorizedServiceDirectoryRestClient extends ServiceDirectoryRestClient {

    UnauthorizedServiceDirectoryRestClient() {
        super(null);
    }

    /**
     * Because serviceUrl answers "auth" from the account before calling this, every lookup that
     * reaches here through serviceUrl ends in the error branch.
     */
    @Override
    protected Single<RestRequest> createRequest(Core360Account account, String serviceName, Uri authApiBaseUri) {
        return "auth".equals(serviceName)
                ? Single.just(new RestRequest(authApiBaseUri))
                : Single.error(new Exception("Only the auth service can be accessed without authorization"));
    }
}
