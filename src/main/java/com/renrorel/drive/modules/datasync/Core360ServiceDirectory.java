/*
 * Maps an account and a service id to a Single of that service's base Uri, obtained from the
 * ServiceDirectoryRestClient given at construction and parsed with Uri.parse. Each Single is
 * stored in a HashMap under a key built from both values, so later calls for the same pair reuse
 * it without calling the client again. Entries are never removed. All map reads and writes happen
 * under the instance lock, because HashMap itself is not thread-safe.
 */
package com.renrorel.drive.modules.datasync;

import android.net.Uri;

import com.renrorel.drive.lib.helper.SingleCache;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class Core360ServiceDirectory {

    private final ServiceDirectoryRestClient serviceDirectoryRestClient;
    /**
     * One Single per account and serviceId, keyed by account id and serviceId.
     */
    private final Map<String, Single<Uri>> urlProviders = new HashMap<>();

    public Core360ServiceDirectory(ServiceDirectoryRestClient serviceDirectoryRestClient) {
        this.serviceDirectoryRestClient = serviceDirectoryRestClient;
    }

    public Single<Uri> getBaseUrl(Core360Account account, String serviceId) {

        synchronized (this) {
            if (account != null) {
                // Example: account id 42 with serviceId "auth" gives the key "42/auth", so each
                // account keeps its own URL for the same service.
                String key = account.getId() + "/" + serviceId;
                Single<Uri> provider = urlProviders.get(key);

                if (provider != null) {
                    return provider;
                }

                synchronized (this) {
                    provider = urlProviders.get(key);
                    if (provider == null) {
                        // serviceUrl is called only on a cache miss. The stored Single maps the
                        // string it emits through Uri.parse.
                        provider = SingleCache.create(this.serviceDirectoryRestClient
                                .serviceUrl(account, serviceId).map(Uri::parse));

                        urlProviders.put(key, provider);
                    }

                    return provider;
                }
            }
            // A null account gets an error Single, and nothing is cached for it.
            return Single.error(
                    new Exception("No ibright account found to get the service url"));
        }


    }
}
