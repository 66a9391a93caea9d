/*
 * Supplies, per account, a Single that GETs the certificate from the account's auth URL under
 * tokens/cert and parses the reply as a CertResponse. The Single is built once and kept together
 * with the account it was built for. A call for an equal account gets that same Single, while a
 * call for a different account replaces both fields. Building is guarded by a lock on the
 * instance, with a check before and after taking it.
 */
package com.renrorel.drive.modules.datasync;

import android.net.Uri;

import com.renrorel.drive.lib.helper.SingleCache;
import com.renrorel.drive.modules.datasync.base.RestRequest;
import com.renrorel.drive.modules.datasync.data.CertResponse;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the certificate from the authorization service and caches it.
 */
public class Core360CertTokenProvider {

    private static final Logger log =
            LoggerFactory.getLogger(Core360CertTokenProvider.class);

    private final Core360ServiceDirectory serviceDirectory;

    /**
     * The Single for certificateAccount; a different account gets a new one.
     */
    private Single<CertResponse> certificate;
    private Core360Account certificateAccount;

    Core360CertTokenProvider(Core360ServiceDirectory serviceDirectory) {
        this.serviceDirectory = serviceDirectory;
    }

    public Single<CertResponse> getCert(Core360Account account) {

        // A null account yields an error Single instead of an exception thrown at the caller.
        if (account == null) {
            return Single.error(new Exception("No ibright account provided to get the cert"));
        }

        if (certificate != null && account.equals(certificateAccount)) {
            return certificate;
        }

        synchronized (this) {

            // Checked again under the lock, so two threads that both missed the first check build
            // only one request for the same account.
            if (certificate != null && account.equals(certificateAccount)) {
                return certificate;
            }

            RestRequest request = new RestRequest(Uri.parse(account.getAuthUrl()));
            request.urlParts("tokens", "cert");
            request.get();

            certificate = SingleCache.create(request.getResponse()
                    .map(response -> response.parse(CertResponse.class)));
            // certificate and certificateAccount are set together inside the lock. The match uses
            // Core360Account.equals, so an equal but distinct account object still reuses the
            // Single.
            certificateAccount = account;
        }

        return certificate;
    }
}
