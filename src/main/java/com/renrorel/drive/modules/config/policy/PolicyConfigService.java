/*
 * Turns policy values into config lists for a config key, as a stream that follows the current
 * account. getConfig takes a compiler from the factory and, for each account, emits the compiled
 * result of the initial policies and then one list per later policy change. Subclasses supply
 * where the initial values and the change notifications come from. The listener is registered
 * after the initial emission and unregistered when that account's stream is disposed.
 */
package com.renrorel.drive.modules.config.policy;

import android.support.annotation.NonNull;

import com.renrorel.drive.modules.config.Config;
import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.lambda.Action2;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows to load config from policy values.
 */
public abstract class PolicyConfigService implements ConfigService {

	private static final Logger log = LoggerFactory.getLogger(PolicyConfigService.class);

	private final PolicyCompilerFactory policyCompilerFactory;

	private final SecurityContextSource securityContextSource;
	private final AccountModel accountModel;

	public PolicyConfigService(PolicyCompilerFactory policyCompilerFactory, SecurityContextSource securityContextSource, AccountModel accountModel) {
		this.policyCompilerFactory = policyCompilerFactory;
		this.securityContextSource = securityContextSource;

		this.accountModel = accountModel;
	}

	@Override
	public Observable<List<Config>> getConfig(final String configKey) {
		final PolicyCompiler policyCompiler = policyCompilerFactory.getFromConfigKey(configKey);
		// A null compiler yields an error stream at subscription rather than a
		// NullPointerException later on.
		if (policyCompiler == null) {
			return Observable.error(new UnsupportedOperationException("Unable to compile policy configs for " + configKey));
		}
		// switchOnNext disposes the previous account's subject when a new account arrives, and the
		// doOnDispose below then unregisters that account's listener.
		return Observable.switchOnNext(securityContextSource.getCurrentAccountObservable().map(adt -> {
			if (adt != null && adt.getAccountId() != null) {
				final Core360Account account = accountModel.getAccountLegacy(adt.getAccountId());
				BehaviorSubject<List<Config>> subject = BehaviorSubject.create();
				Set<String> policyKeys = policyCompiler.getPolicyKeys();
				final Policy.PolicyChangeListener listener = getPolicyChangeListener(account, policyKeys, (key, value) -> {
					final Config[] configs = policyCompiler.setPolicy(key, value);
					if (configs == null) return;
					subject.onNext(Arrays.asList(configs));
				});
				final Policy.Policies policies = getInitialPolicies(account, policyKeys);
				// Each call overwrites configs, so only the result of the last map entry is
				// emitted; with an empty map configs stays null and an empty list is emitted
				// instead.
				Config[] configs = null;
				for (Map.Entry<String, String> entry : policies.getMap().entrySet()) {
					configs = policyCompiler.setPolicy(entry.getKey(), entry.getValue());
				}
				if (configs != null) {
					subject.onNext(ArrayHelper.arrayToList(configs));
				} else {
					subject.onNext(new ArrayList<>());
				}
				// The listener is registered only after the initial list is on the subject, so
				// change updates follow it; the BehaviorSubject replays the latest list to whoever
				// subscribes.
				listener.register();
				return subject.doOnDispose(listener::unregister);
			} else {
				log.trace("getConfig: accountId is null");
				// With no account id, nothing is emitted until the account source sends its next
				// value.
				return Observable.empty();
			}
		}));
	}

	@NonNull
	protected abstract Policy.PolicyChangeListener getPolicyChangeListener(Core360Account account, Set<String> policyKeys, Action2<String, String> policyUpdateAction);

	@NonNull
	protected abstract Policy.Policies getInitialPolicies(Core360Account account, Set<String> policyKeys);
}
