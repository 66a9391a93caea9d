/*
 * REST client for dvir inspections against the inspections collection. It relies on the base
 * client for request building and supplies only the inspection, response list and simple list
 * types.
 */
package com.renrorel.drive.modules.dvir.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class DvirInspectionRestClient extends Core360DataRestClient<DvirInspection> {

    public DvirInspectionRestClient(Core360ServiceDirectory serviceDirectory,
                                    Core360TokenProvider tokenProvider, AccountModel accountModel) {
        // The service id "dvir" and the collection "inspections" are handed to the base client
        // unchanged.
        super("dvir", "inspections", serviceDirectory, tokenProvider, accountModel);
    }

    @Override
    protected Class<DvirInspection> getTClass() {
        return DvirInspection.class;
    }

    @Override
    protected Class<DvirInspection.ResponseList> getListClass() {
        return DvirInspection.ResponseList.class;
    }

    @Override
    public Type getSimpleListType() {
        // Type form of the inspection list, kept on DvirInspection alongside ResponseList.
        return DvirInspection.SimpleList;
    }
}
