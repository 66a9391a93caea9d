package com.renrorel.drive.android;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.datasync.SyncModuleDriver;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.shared.models.DebugModel;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;
import com.renrorel.drive.modules.tracking.data.TrackingQueue;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.norlebex.drive.modules.account.AccountHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.messaging.MessagingModel;
import com.norlebex.drive.modules.user.DriverModel;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Foreground service started by DriveApplication. It takes its dependencies from the app
 * component, initialises the domain models in a fixed order, deletes an account's database when
 * that account is removed, and keeps a persistent notification that opens the dashboard. onDestroy
 * releases the tracking model, the removal receiver and the ELD model.
 */
public class MainService extends Service
{
    private static final Logger log = LoggerFactory.getLogger(MainService.class);
    /**
     * Used both as the foreground notification id and as the request code of the notification's
     * PendingIntent.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 7435637;

    @Inject
    protected TrackingModel trackingModel;

    @Inject
    protected TrackingQueue trackingQueue;

    @Inject
    protected DatabaseFactory databaseFactory;

    @Inject
    protected AccountModel accountModel;

    @Inject
    protected DriverModel driverModel;

    @Inject
    protected InspectionModel inspectionModel;

    @Inject
    protected AssignmentModel assignmentModel;

    @Inject
    protected SyncModuleClientLegacy syncModuleClient;

    @Inject
    protected SyncModuleDriver syncModuleDriver;

    @Inject
    protected MessagingModel messagingModel;

    @Inject
    protected LockDownModel lockDownModel;

    @Inject
    protected EldModel eldModel;

    @Inject
    protected DebugModel debugModel;

    @Inject
    protected DeviceMonitorDriver deviceMonitorDriver;

    @Inject
    protected AccountRestClient accountRestClient;

    /**
     * Does nothing for a null account. Otherwise it deletes the database whose key is the account
     * id. It is registered in onCreate and unregistered in onDestroy.
     */
    private final AccountHelper.AccountReceiver accountDeleteReceiver = new AccountHelper.AccountReceiver()
    {
        @Override
        protected void accountReceived(Core360Account account)
        {
            if (account == null)
                return;

            databaseFactory.deleteDatabase(account.getId());
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        log.info("MainService onCreate");

        // The @Inject fields stay null until this call, so it has to come before every initialize
        // call below.
        DriveApplication.getAppComponent(this).inject(this);

        // Models are initialised in this fixed order; the sync client and device monitor come
        // first, and the lockdown model comes last.
        syncModuleClient.initialize();
        deviceMonitorDriver.initialize();
        accountModel.initialize();
        driverModel.initialize();
        syncModuleDriver.initialize();
        trackingModel.onCreate();
        messagingModel.initialize();
        inspectionModel.initialize();
        eldModel.initialize();
        lockDownModel.initialize();

        // listen for account removal
        AccountHelper.listenAccountRemoval(this, accountModel, accountDeleteReceiver);

        // display notification
        displayNotification();
    }

    private void displayNotification()
    {
        log.info("displaying notification");

        // compose the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.notification_touch_to_launch));
        builder.setShowWhen(false);

        // add on-click action
        Intent intent = new Intent();
        // Opens an activity in another package by explicit package and class name, so the tap only
        // works if that activity is installed and exported.
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.DashboardActivity");
        // FLAG_UPDATE_CURRENT keeps any existing PendingIntent with this request code and replaces
        // its extras with this intent's.
        builder.setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID_FOREGROUND, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // display the notification
        startForeground(NOTIFICATION_ID_FOREGROUND, builder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy()
    {
        log.info("onDestroy");

        trackingModel.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered on
        // this context, so it relies on listenAccountRemoval having registered it here.
        unregisterReceiver(accountDeleteReceiver);
        eldModel.dispose();
        super.onDestroy();
    }
}
