/*
 * Synchronizes person records from the master-data service for each ACCOUNT_DIVISION segment. It
 * narrows every segment's request to the driver user group by handing the base class a
 * serializable filter object. Saving the records is left to the base class.
 */
package com.renrorel.drive.modules.masterdata.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.datasync.data.SegmentationData;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import java.io.Serializable;

public class UserSynchronizer extends SegmentedSynchronizer<Core360UserData>
{
  //-----( static fields )-----------------------------------------------------
  public static final String DriverUserGroup = "driver";

  //-----( method overrides from SegmentedSynchronizer )-----------------------
  public UserSynchronizer(Application application,
                           DatabaseFactory databaseFactory,
                           UserRestClient restClient,
                           EventBroadcast eventBroadcast,
                           SchedulerProvider schedulerProvider,
                           KeyValueStoreModel keyValueStore)
  {
    super(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStore);
  }
  @Override
  public SegmentationType getSegmentationType()
  {
    return SegmentationType.ACCOUNT_DIVISION;
  }

  @Override
  protected Serializable getSegmentFilter( SegmentationData segment)
  {
    // Every segment gets the same filter because the segment argument is never consulted; each
    // call builds a new instance whose userGroup is driver.
    return new UserGroupFilter();
  }
  //-----( /method overrides from SegmentedSynchronizer )----------------------

  //-----( nested classes )----------------------------------------------------
  private static class UserGroupFilter implements Serializable
  {
    /**
     * The field is never read in Java code; its value matters only when the filter object is
     * serialized.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    String userGroup = DriverUserGroup;
  }
  //-----( /nested classes )---------------------------------------------------

}
