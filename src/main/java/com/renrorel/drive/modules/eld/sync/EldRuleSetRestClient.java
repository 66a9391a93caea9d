/*
 * REST client for ELD rule sets in the driver-logs service. The generic base client does the
 * requests and parsing, and this subclass names the collection and the classes to parse into.
 */
package com.renrorel.drive.modules.eld.sync;

import android.support.annotation.NonNull;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class EldRuleSetRestClient  extends Core360DataRestClient<EldRuleSet> {

    public EldRuleSetRestClient(@NonNull Core360ServiceDirectory serviceDirectory
            , @NonNull Core360TokenProvider serviceTokenProvider
            , AccountModel accountModel){
        // Shares the driver-logs service name with the event and event-day clients.
        super("driver-logs", "eld-rule-sets", serviceDirectory, serviceTokenProvider
                , accountModel);
    }

    @Override
    protected Class<EldRuleSet> getTClass() {
        return EldRuleSet.class;
    }

    @Override
    protected Class<EldRuleSet.DataList> getListClass() {
        return EldRuleSet.DataList.class;
    }

    @Override
    public Type getSimpleListType() {
        return EldRuleSet.SimpleList;
    }

}
