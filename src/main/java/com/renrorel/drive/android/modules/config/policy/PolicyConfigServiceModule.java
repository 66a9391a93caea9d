/*
 * Dagger module that binds ConfigService to PolicyConfigServiceImpl and supplies
 * PolicyCompilerFactory. Both bindings are @Singleton, so a component that includes this module
 * keeps one instance of each.
 */
package com.renrorel.drive.android.modules.config.policy;

import android.app.Application;

import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.config.policy.PolicyCompilerFactory;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class PolicyConfigServiceModule {

    @Provides
    @Singleton
    PolicyCompilerFactory providesPolicyCompilerFactory() {
        return new PolicyCompilerFactory();
    }

    @Provides
    @Singleton
    ConfigService providesConfigService(Application application,
                                        PolicyCompilerFactory compilerFactory,
                                        SecurityContextSource securityContextSource,
                                        AccountModel accountModel) {
        // Calling the constructor directly means this binding does not go through
        // PolicyConfigServiceImpl_Factory or its members injector.
        return new PolicyConfigServiceImpl(application, compilerFactory, securityContextSource, accountModel);
    }
}
