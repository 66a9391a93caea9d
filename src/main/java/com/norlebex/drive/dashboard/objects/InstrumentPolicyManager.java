/*
 * Maps policy settings to dashboard slots. Twelve numbered policy keys, each holding a TYPE|id
 * string, fill an ordered map from key name to parsed InstrumentKey, and a separate lock policy
 * sets the lock flag. After construction loads both, registerForPolicyChanges watches every key in
 * that map. Each change updates the map or the flag and is passed to the single registered
 * listener. The context is held weakly, so loading and registration do nothing once it is gone.
 */
package com.norlebex.drive.dashboard.objects;

import android.content.Context;

import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.Core360Account;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentPolicyManager {
    private static final Logger log = LoggerFactory.getLogger(InstrumentPolicyManager.class);
    private final WeakReference<Context> context;
    private final Core360Account account;
    private IInstrumentPolicyManagerListener instrumentPolicyManagerListener;
    public static final String INSTRUMENT_POLICY_PREFIX = "com.norlebex.drive.policy.INSTRUMENT_";
    private static final int NUMBER_OF_POLICY_SET_INSTRUMENTS = 12;
    /**
     * Keyed by full policy name in insertion order: slots 0 to 11, then the lock key mapped to
     * null. A value is null when the policy is unset or its string could not be parsed.
     */
    public LinkedHashMap<String, InstrumentKey> instrumentPolicies;
    public boolean policySetInstrumentsLock = false;
    private Policy.PolicyChangeListenerImpl policyChangeListener;

    public InstrumentPolicyManager(Context context, Core360Account account) {
        this.context = new WeakReference<>(context);
        this.account = account;
        this.policySetInstrumentsLock = loadPolicySettingForInstrumentsLock();
        this.loadPolicySettingsForInstruments();
    }

    public void loadPolicySettingsForInstruments() {
        if (context.get() == null) return;

        // Capacity 13 with load factor 1.0 fits the twelve slot keys plus the lock key without
        // resizing; false keeps insertion order rather than access order.
        instrumentPolicies = new LinkedHashMap<>(NUMBER_OF_POLICY_SET_INSTRUMENTS + 1, 1.0f, false);
        String policyKey;
        String itemPolicyValue;
        for (int i = 0; i < NUMBER_OF_POLICY_SET_INSTRUMENTS; i++) {
            policyKey = INSTRUMENT_POLICY_PREFIX + String.valueOf(i);

            itemPolicyValue = Policy.getPolicy(context.get(), account).get(policyKey, null);

            instrumentPolicies.put(policyKey, itemPolicyValue != null ? InstrumentKey.create(itemPolicyValue) : null);
        }

        // add lock policy but set to null because isn't a policy being used for an instrument
        instrumentPolicies.put("com.norlebex.drive.policy.LOCK_DASHBOARD_INSTRUMENTS", null);
    }

    public boolean loadPolicySettingForInstrumentsLock() {
        if (context.get() == null) return false;

        // Any non-null result counts as locked; the value itself is not examined.
        return null != Policy.getPolicy(context.get(), account, "com.norlebex.drive.policy.LOCK_DASHBOARD_INSTRUMENTS");
    }

    public void registerForPolicyChanges(IInstrumentPolicyManagerListener listener) {

        this.instrumentPolicyManagerListener = listener;
        registerReceiver();
    }

    public void unregisterForPolicyChanges() {
        // Expects an earlier registerForPolicyChanges call to have created policyChangeListener.
        // The listener is cleared first so no callback reaches it from here on.
        this.instrumentPolicyManagerListener = null;
        // unregister context listener
        policyChangeListener.unregister();
    }

    private void registerReceiver() {
        if (context.get() == null) return;

        // Watches the keys of instrumentPolicies, which include the lock key that the load step
        // adds for exactly this purpose.
        policyChangeListener = new Policy.PolicyChangeListenerImpl(context.get(), account, instrumentPolicies.keySet()) {
            @Override
            public void onChange(final String key, final String value) {
                InstrumentPolicyManager.this.processPolicyChanged(key, value);
            }
        };

        policyChangeListener.register();

    }

    private void processPolicyChanged(final String policyKey, final String value) {
        log.trace("Policy changed " + policyKey + " " + value);
        if (policyKey.equals("com.norlebex.drive.policy.LOCK_DASHBOARD_INSTRUMENTS")) {
            // As in the initial load, any non-null value turns the lock on, and null turns it off.
            policySetInstrumentsLock = value != null;
            notifyListenerOfPolicyLock(policySetInstrumentsLock);
        } else if (policyKey.startsWith(INSTRUMENT_POLICY_PREFIX)) {
            // A value that cannot be parsed is stored as null, the same as a removed policy.
            instrumentPolicies.put(policyKey, value != null ? InstrumentKey.create(value) : null);
            // Runs after the put because the listener is handed the value just stored in the map.
            notifyListener(policyKey);
        }
    }

    private void notifyListener(final String policyKey) {
        if (instrumentPolicyManagerListener != null) {
            try {
                // The slot index is the numeric suffix after the prefix, so
                // INSTRUMENT_POLICY_PREFIX + "7" gives index 7. A non-numeric suffix is logged,
                // and no callback is made.
                int index = Integer.parseInt(policyKey.substring(INSTRUMENT_POLICY_PREFIX.length()));
                instrumentPolicyManagerListener.onPolicyChanged(index, instrumentPolicies.get(policyKey));
            } catch (NumberFormatException e) {
                log.error("Instrument Policy key is malformed " + policyKey);
            }

        }
    }

    private void notifyListenerOfPolicyLock(final boolean policySetInstrumentsLock) {
        if (instrumentPolicyManagerListener != null) {
            instrumentPolicyManagerListener.onPolicyLockChanged(policySetInstrumentsLock);
        }
    }

    public interface IInstrumentPolicyManagerListener {
        void onPolicyChanged(int index, InstrumentKey instrumentKey);

        void onPolicyLockChanged(boolean policyLock);
    }

}
