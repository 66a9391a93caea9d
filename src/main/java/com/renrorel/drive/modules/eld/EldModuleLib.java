/*
 * Declares the Dagger module that supplies the ELD layer's four REST clients and its data-access
 * object. Every REST client is built from the same three inputs: the service directory, the token
 * provider and the account model. The data-access object is built from the user, account,
 * database, key-value store and scheduler dependencies. The component resolves each parameter from
 * its own graph before calling a method here, so all of these types have to be bound somewhere in
 * that component.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccessImpl;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventDayRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.eld.sync.EldRuleSetRestClient;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class EldModuleLib
{
    /**
     * With no scope annotation, Dagger calls this method for each injection request, so every
     * consumer receives its own EldEventRestClient. The same applies to the other three client
     * methods below.
     */
    @Provides
    EldEventRestClient providesEldEventRestClient(final Core360ServiceDirectory serviceDirectory, final Core360TokenProvider tokenProvider,
                                            final AccountModel accountModel) {
        return new EldEventRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    @Provides
    EldEventDayRestClient providesEldEventDayRestClient(final Core360ServiceDirectory serviceDirectory, final Core360TokenProvider tokenProvider,
                                                  final AccountModel accountModel) {
        return new EldEventDayRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    @Provides
    EldRuleSetRestClient providesEldRuleSetRestClient(final Core360ServiceDirectory serviceDirectory, final Core360TokenProvider tokenProvider,
                                                final AccountModel accountModel) {
        return new EldRuleSetRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    /**
     * The method is named for a report client but returns EldDeviceReportRestClient. The matching
     * factory class takes its name from this method, not from the type.
     */
    @Provides
    EldDeviceReportRestClient providesEldReportRestClient(final Core360ServiceDirectory serviceDirectory, final Core360TokenProvider tokenProvider,
                                                    final AccountModel accountModel) {
        return new EldDeviceReportRestClient(serviceDirectory, tokenProvider, accountModel);
    }

    @Provides
    @Singleton
    EldDataAccess providesEldDataAccess(final UserModel userModel, final AccountModel accountModel, final DatabaseFactory databaseFactory,
                                        final KeyValueStoreModel keyValueStoreModel, final SchedulerProvider schedulerProvider) {
        return new EldDataAccessImpl(userModel, accountModel, databaseFactory, keyValueStoreModel, schedulerProvider);
    }
}
