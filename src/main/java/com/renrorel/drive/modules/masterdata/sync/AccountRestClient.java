/*
 * Binds the generic Core360 data REST client to the accounts resource of the master-data service.
 * It supplies the Core360AccountData element class, its DataList wrapper class and the list Type
 * that the base class works with.
 */
package com.renrorel.drive.modules.masterdata.sync;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.norlebex.drive.modules.account.AccountModel;

import java.lang.reflect.Type;

public class AccountRestClient extends Core360DataRestClient<Core360AccountData>
{
  //-----( method overrides from Core360DataRestClient )-----------------------
  public AccountRestClient(Core360ServiceDirectory serviceDirectory,
                            Core360TokenProvider tokenProvider,
                            AccountModel accountModel)
  {
    // The service and resource names go to the base class along with the directory, token provider
    // and account model it needs.
    super("master-data", "accounts", serviceDirectory, tokenProvider, accountModel);
  }
  @Override
  protected Class<Core360AccountData> getTClass()
  {
    return Core360AccountData.class;
  }
  @Override
  protected Class<Core360AccountData.DataList> getListClass()
  {
    return Core360AccountData.DataList.class;
  }
  @Override
  public Type getSimpleListType()
  {
    return Core360AccountData.SimpleList;
  }
  //-----( /method overrides from Core360DataRestClient )----------------------

}
