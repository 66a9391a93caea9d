/*
 * Synchronizes account records through the shared segmented synchronization base, segmented by
 * ACCOUNT_OBJECT. Received records are not written straight to the database. saveDataList hands
 * each one to AccountModel.updateAccountData and reports how many updates finished, which gives
 * the base class its count of saved records.
 */
package com.renrorel.drive.modules.masterdata.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.Database;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.message.EventBroadcast;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSynchronizer extends SegmentedSynchronizer<Core360AccountData>
{
  //-----( static fields )-----------------------------------------------------
  private static final Logger log = LoggerFactory.getLogger(AccountSynchronizer.class);

  //-----( instance fields )---------------------------------------------------
  private final AccountModel accountModel;

  //-----( method overrides from SegmentedSynchronizer )-----------------------
  public AccountSynchronizer(Application application,
                              DatabaseFactory databaseFactory,
                              AccountRestClient restClient,
                              AccountModel accountModel,
                              EventBroadcast eventBroadcast,
                              SchedulerProvider schedulerProvider,
                              KeyValueStoreModel keyValueStore)
  {
    super(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStore);
    this.accountModel = accountModel;
  }
  @Override
  public SegmentationType getSegmentationType()
  {
    return SegmentationType.ACCOUNT_OBJECT;
  }

  // API method to over-ride for applying data to database...
  @Override
  protected Single<Integer> saveDataList(Database db, Collection<Core360AccountData> data )
  {
    // The db argument is not used; each record is cast to Core360Account and applied through the
    // account model. flatMapSingle may let updates finish out of order, but reduce counts one per
    // finished update whatever its result, so three records give 3 and an empty collection gives
    // 0. A single failed update fails the whole Single.
    return Observable.fromIterable(data)
        .cast(Core360Account.class)
        .flatMapSingle(accountData -> accountModel.updateAccountData(accountData))
        .reduce(0, (count, x) -> count+1)
        .subscribeOn(schedulerProvider.io()); // do our work off the main thread...
  }
  //-----( /method overrides from SegmentedSynchronizer )----------------------

}
