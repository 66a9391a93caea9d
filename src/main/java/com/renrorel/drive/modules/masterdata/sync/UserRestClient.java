/*
 * Binds the generic Core360 data REST client to the persons resource of the master-data service.
 * It supplies Core360UserData as the element class, with its DataList wrapper and the list Type
 * that the base class works with.
 */
package com.renrorel.drive.modules.masterdata.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class UserRestClient extends Core360DataRestClient<Core360UserData>
{
  //-----( method overrides from Core360DataRestClient )-----------------------
  public UserRestClient(Core360ServiceDirectory serviceDirectory,
                         Core360TokenProvider tokenProvider,
                         AccountModel accountModel)
  {
    // The resource is named persons, while the records are typed as Core360UserData.
    super("master-data", "persons", serviceDirectory, tokenProvider, accountModel);
  }
  @Override
  protected Class<Core360UserData> getTClass()
  {
    return Core360UserData.class;
  }
  @Override
  protected Class<Core360UserData.DataList> getListClass()
  {
    return Core360UserData.DataList.class;
  }
  @Override
  public Type getSimpleListType()
  {
    return Core360UserData.SimpleList;
  }
  //-----( /method overrides from Core360DataRestClient )----------------------

}
