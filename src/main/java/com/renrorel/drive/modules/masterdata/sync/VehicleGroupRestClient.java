/*
 * Binds the generic Core360 data REST client to the vehicle-groups resource of the master-data
 * service. It supplies VehicleGroup as the element class, together with its list Type and its
 * ResponseList wrapper class, for the base class to work with.
 */
package com.renrorel.drive.modules.masterdata.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.masterdata.data.VehicleGroup;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class VehicleGroupRestClient extends Core360DataRestClient<VehicleGroup>
{
  //-----( method overrides from Core360DataRestClient )-----------------------
  public VehicleGroupRestClient(Core360ServiceDirectory serviceDirectory,
                                 Core360TokenProvider tokenProvider,
                                 AccountModel accountModel)
  {
    // The service and resource names go to the base class, which also receives the directory,
    // token provider and account model.
    super("master-data", "vehicle-groups", serviceDirectory, tokenProvider, accountModel);
  }
  @Override
  protected Class<VehicleGroup> getTClass()
  {
    return VehicleGroup.class;
  }
  @Override
  public Type getSimpleListType()
  {
    return VehicleGroup.SimpleList;
  }
  @Override
  protected Class<VehicleGroup.ResponseList> getListClass()
  {
    // This resource uses a ResponseList wrapper, whereas the account, user and vehicle clients
    // here use a DataList.
    return VehicleGroup.ResponseList.class;
  }
  //-----( /method overrides from Core360DataRestClient )----------------------

}
