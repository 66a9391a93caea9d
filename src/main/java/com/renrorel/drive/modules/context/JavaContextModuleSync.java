/*
 * Dependency-injection module for the device-context sync. It creates a DeviceContextRestClient
 * from the service directory, token provider and account model, and one DeviceContextModel per
 * component from the application and the account, assignment and history models.
 */
package com.renrorel.drive.modules.context;

import android.app.Application;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.context.sync.DeviceContextRestClient;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class JavaContextModuleSync {

	@Provides
	DeviceContextRestClient providesDeviceContextRestClient(Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider, AccountModel accountModel) {
		return new DeviceContextRestClient(serviceDirectory, tokenProvider, accountModel);
	}

	@Provides
	@Singleton
	DeviceContextModel providesDeviceContextModel(Application application, AccountModel accountModel, AssignmentModel assignmentModel, ContextHistoryModel contextHistoryModel) {
		// The constructor takes assignmentModel before accountModel, the reverse of this method's
		// parameter order.
		return new DeviceContextModel(application, assignmentModel, accountModel, contextHistoryModel);
	}
}
