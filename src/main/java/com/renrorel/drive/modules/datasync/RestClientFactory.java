package com.renrorel.drive.modules.datasync;

import com.norlebex.drive.modules.account.Core360Account;

/**
 * Used to instanciate a Rest Client
 */
@Deprecated
public interface RestClientFactory<T extends DataSyncable> {
    /**
     * Builds a client bound to the given account for items of type T.
     */
    GenericRestClient<T> createRestClient(Core360Account account);
}
