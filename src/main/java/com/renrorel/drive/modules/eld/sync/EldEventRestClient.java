/*
 * REST client for ELD events in the driver-logs service. The generic base client does the standard
 * requests and parsing. updateRecordStatus adds one targeted call: it resolves the current
 * account, builds a request for it, appends the event id, the literal recordStatus and the new
 * status to the URL, sends an empty PUT, and parses the reply as a CreateResponse.
 */
package com.renrorel.drive.modules.eld.sync;

import android.support.annotation.NonNull;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.datasync.data.CreateResponse;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.NoSuchElementException;

public class EldEventRestClient extends Core360DataRestClient<EldEvent> {

    public EldEventRestClient(@NonNull Core360ServiceDirectory serviceDirectory
            , @NonNull Core360TokenProvider serviceTokenProvider
            , AccountModel accountModel) {
        super("driver-logs", "eld-events", serviceDirectory, serviceTokenProvider
                , accountModel);
    }

    @Override
    protected Class<EldEvent> getTClass() {
        return EldEvent.class;
    }

    @Override
    protected Class<EldEvent.DataList> getListClass() {
        return EldEvent.DataList.class;
    }

    @Override
    public Type getSimpleListType() {
        return EldEvent.SimpleList;
    }

    @NonNull
    public Single<CreateResponse> updateRecordStatus(@NonNull EldEvent eldEvent) {
        // With no current account, the empty Maybe becomes a NoSuchElementException error, so the
        // Single fails with a descriptive message instead of never yielding a request.
        return accountModel.mayCurrentAccount()
                .switchIfEmpty(Maybe.error(new NoSuchElementException("Core360DataRestClient account empty")))
                .toSingle()
                .flatMap(account -> createRequest(account)
                        .flatMap(request -> {
                            // URL parts go in this order: event id, then recordStatus, then the
                            // event's status value; a null id throws here.
                            request.addUrlPart(eldEvent.getId().toString());
                            request.addUrlPart("recordStatus");
                            request.addUrlPart(eldEvent.getRecordStatus());
                            // The new status travels in the URL, so the PUT body is an empty
                            // string.
                            request.put("");
                            return request.getResponse();
                        })
                        .map(response -> response.parse(CreateResponse.class))
                );
    }
}
