/*
 * REST client for the dvir inspection-templates collection. It supplies the DvirTemplate item,
 * response list and simple list types to the base client.
 */
package com.renrorel.drive.modules.dvir.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.dvir.data.DvirTemplate;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class TemplateRestClient extends Core360DataRestClient<DvirTemplate> {

    /**
     * Public constant that the constructor passes to the base class as the collection name.
     */
    public static final String COLLECTION_NAME ="inspection-templates";

    public TemplateRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel) {
        super("dvir", COLLECTION_NAME, serviceDirectory, tokenProvider, accountModel);
    }

    /**
     * Public here, while the other clients keep getTClass protected.
     */
    @Override
    public Class<DvirTemplate> getTClass() {
        return DvirTemplate.class;
    }

    @Override
    public Type getSimpleListType() {
        return DvirTemplate.SimpleList;
    }

    @Override
    protected Class<DvirTemplate.ResponseList> getListClass() {
        return DvirTemplate.ResponseList.class;
    }
}
