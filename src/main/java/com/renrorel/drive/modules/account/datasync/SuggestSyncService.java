/*
 * Sends a sync request and then linking information for each legacy account, running on the
 * IntentService worker thread one intent at a time. Dependencies come from the application
 * component in onCreate, which Android calls before any onHandleIntent. Each account is handled on
 * its own, so one failure does not stop the rest.
 */
package com.renrorel.drive.modules.account.datasync;

import android.app.IntentService;
import android.content.Intent;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.norlebex.drive.lib.LinkingRestClient;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuggestSyncService extends IntentService {


    private static final Logger log = LoggerFactory.getLogger(SuggestSyncService.class);

    private AccountModel accountModel;
    private SyncModuleClient syncModuleClient;

    public SuggestSyncService() {
        // Names the worker thread that IntentService creates.
        super("SuggestSyncService");
    }

    public void onCreate() {
        super.onCreate();
        accountModel = DriveApplication.getAppComponent(this).accountModel();
        syncModuleClient = DriveApplication.getAppComponent(this).syncModuleClient();
    }

    protected void onHandleIntent(Intent intent) {

        // trigger sync now
        syncModuleClient.syncCore360Now((String) null);

        List<Core360Account> accounts = accountModel.getAccountsLegacy();

        for (Core360Account a : accounts) {

            // Exceptions are caught per account and logged, and the loop moves on to the next
            // account.
            try {
                LinkingRestClient.ensureSent(getBaseContext(), a);
            } catch (Exception e) {
                log.error("Error updating linking information", e);
            }

        }
    }
}
