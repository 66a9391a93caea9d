/*
 * REST client for ELD event days in the driver-logs service. The generic Core360 base client does
 * the requests and parsing, and this subclass only names the collection and the classes to parse
 * into.
 */
package com.renrorel.drive.modules.eld.sync;

import android.support.annotation.NonNull;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class EldEventDayRestClient extends Core360DataRestClient<EldEventDay> {

    public EldEventDayRestClient(@NonNull Core360ServiceDirectory serviceDirectory
            , @NonNull Core360TokenProvider serviceTokenProvider
            , AccountModel accountModel) {
        // The same service name as the events and rule-set clients, with a different resource
        // collection.
        super("driver-logs", "eld-event-days", serviceDirectory, serviceTokenProvider
                , accountModel);
    }

    @Override
    protected Class<EldEventDay> getTClass() {
        return EldEventDay.class;
    }

    @Override
    protected Class<EldEventDay.DataList> getListClass() {
        return EldEventDay.DataList.class;
    }

    @Override
    public Type getSimpleListType() {
        return EldEventDay.SimpleList;
    }
}
