/*
 * REST client that pairs the dvir service with the item-types collection and supplies the ItemType
 * classes the base client works with. Unlike the assignment client, it keeps the base request
 * building.
 */
package com.renrorel.drive.modules.dvir.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.dvir.data.ItemType;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class DefectItemRestClient extends Core360DataRestClient<ItemType> {

    public DefectItemRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel) {
        // "dvir" and "item-types" name the service and the collection that the base client
        // targets.
        super("dvir", "item-types", serviceDirectory, tokenProvider, accountModel);
    }

    @Override
    protected Class<ItemType> getTClass() {
        return ItemType.class;
    }

    @Override
    protected Class<ItemType.ResponseList> getListClass() {
        return ItemType.ResponseList.class;
    }

    @Override
    public Type getSimpleListType() {
        return ItemType.SimpleList;
    }
}
