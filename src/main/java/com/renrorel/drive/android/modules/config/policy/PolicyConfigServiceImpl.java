/*
 * Connects the shared PolicyConfigService to Android by giving the base class its compiler
 * factory, security context source and account model, while keeping the Application for two hooks.
 * One hook loads the initial policies for an account and rule set. The other builds a change
 * listener that forwards each changed pair to the callback it receives.
 */
package com.renrorel.drive.android.modules.config.policy;

import android.app.Application;
import android.support.annotation.NonNull;

import com.renrorel.drive.modules.config.policy.PolicyCompilerFactory;
import com.renrorel.drive.modules.config.policy.PolicyConfigService;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.norlebex.drive.lib.lambda.Action2;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Set;

import javax.inject.Inject;

public class PolicyConfigServiceImpl extends PolicyConfigService {

    @SuppressWarnings("WeakerAccess")
    private final Application application;

    @Inject
    public PolicyConfigServiceImpl(Application application,
                                   PolicyCompilerFactory policyCompilerFactory,
                                   SecurityContextSource securityContextSource,
                                   AccountModel accountModel) {
        super(policyCompilerFactory, securityContextSource, accountModel);
        this.application = application;
    }

    @NonNull
    @Override
    protected Policy.Policies getInitialPolicies(Core360Account account, Set<String> rules) {
        return Policy.getPolicy(application, account, rules);
    }

    @NonNull
    @Override
    protected Policy.PolicyChangeListenerImpl getPolicyChangeListener(Core360Account account, Set<String> rules, final Action2<String, String> onPolicyChange) {
        // An anonymous subclass adapts the policy listener to the Action2 callback. The callback
        // is captured as final.
        return new Policy.PolicyChangeListenerImpl(application, account, rules) {
            @Override
            public void onChange(String p, String v) {
                // Both values are forwarded unchanged and in the same order.
                onPolicyChange.act(p, v);
            }
        };
    }
}
