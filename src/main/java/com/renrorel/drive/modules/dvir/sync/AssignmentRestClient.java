/*
 * REST client for dvir assignments. The base class does the remaining work, and this subclass
 * supplies the account-scoped URL plus the types used for a single item, the response list and the
 * simple list.
 */
package com.renrorel.drive.modules.dvir.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.datasync.base.Core360RestRequest;
import com.renrorel.drive.modules.datasync.base.RestRequest;
import com.renrorel.drive.modules.dvir.data.DvirAssignment;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Single;

import java.lang.reflect.Type;

public class AssignmentRestClient extends Core360DataRestClient<DvirAssignment> {

    public AssignmentRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel) {
        super("dvir", "assignments", serviceDirectory, tokenProvider, accountModel);
    }

    @Override
    protected Single<RestRequest> createRequest(Core360Account account) {
        // Resolves the service base URL for the account, then appends accounts/{id}/assignments,
        // so account 42 yields <base>/accounts/42/assignments. The resulting request carries the
        // account, that URI and the token provider.
        return serviceDirectory.getBaseUrl(account, this.serviceId)
                .map(uri -> uri.buildUpon().appendPath("accounts").appendPath(String.valueOf(account.getId())).appendPath("assignments").build())
                .map(uri -> new Core360RestRequest(account, uri, this.tokenProvider));
    }

    @Override
    protected Class<DvirAssignment> getTClass() {
        return DvirAssignment.class;
    }

    @Override
    public Type getSimpleListType() {
        // This is a reflect Type rather than a Class, so it can describe a parameterized list.
        return DvirAssignment.SimpleList;
    }

    @Override
    protected Class<DvirAssignment.ResponseList> getListClass() {
        return DvirAssignment.ResponseList.class;
    }
}
