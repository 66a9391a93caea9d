/*
 * Binds the generic Core360 data REST client to the vehicles resource of the master-data service.
 * It supplies VehicleData as the element class, with its DataList wrapper and list Type;
 * VehicleSynchronizer takes this client as its source.
 */
package com.renrorel.drive.modules.masterdata.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

/**
 * DataRestClient for the master-data vehicles resource.
 */

public class VehicleRestClient extends Core360DataRestClient<VehicleData>
{

    public VehicleRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel)
    {
        // Only the resource name vehicles distinguishes this client from the other master-data
        // clients.
        super("master-data", "vehicles", serviceDirectory, tokenProvider, accountModel);
    }

    @Override
    protected Class<VehicleData> getTClass()
    {
        return VehicleData.class;
    }

    @Override
    protected Class<VehicleData.DataList> getListClass()
    {
        return VehicleData.DataList.class;
    }

    @Override
    public Type getSimpleListType()
    {
        return VehicleData.SimpleList;
    }
}
