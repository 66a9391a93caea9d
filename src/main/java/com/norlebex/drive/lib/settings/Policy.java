package com.norlebex.drive.lib.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.DatabaseContract;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Policy class contains methods to retrieve the policies stored for an account.
 * <p/>
 * To retrieve a single policy value, you can use {@link #getPolicy(Context, Core360Account, String id)}.
 * To retrieve all policy values, you can use {@link #getPolicy(Context, Core360Account)}
 * To retrieve a set of policy values, you can use {@link #getPolicy(Context, Core360Account, Set)}
 * To retrieve all policy values matching a prefix, you can use {@link #getPolicyByPrefix(Context, Core360Account, String)}
 * <p/>
 * Constants representing policy names can be found in this class or in {@link SharedPolicyNames}.
 * <p/>
 * The resulting values are added to a {@link Policies} class that functions like a Map.
 * To access a policy value, you can use the {@link Policies#get(String)} method or {@link Policies#get(String, String)} to return a default value.
 */
@SuppressWarnings("JavaDoc")
public class Policy {
    //---------------------------
    // Policies
    //---------------------------

    /**
     * Use 3rd party authentication
     * <p/>
     * Value format: boolean
     */
    public static final String POLICY_3RD_PARTY_AUTH = "com.norlebex.drive.policy.3RD_PARTY_AUTH";

    /**
     * Name of the form for the change vehicle activity
     * <p/>
     * Value format: String
     */
    public static final String POLICY_CHANGE_VEHICLE_FORM = "com.norlebex.drive.policy.CHANGE_VEHICLE_FORM";

    /**
     * Dashboard logo URL
     * <p/>
     * Value format: String
     */
    public static final String POLICY_DASHBOARD_LOGO_URL = "com.norlebex.drive.policy.DASHBOARD_LOGO_URL";

    /**
     * Help menu prefix for url, title and icon
     * <p/>
     * Value format: String
     */
    public static final String POLICY_HELP_MENU_PREFIX = "com.norlebex.drive.policy.HELP_MENU_";

    /**
     * Prefix for canned message policies
     */
    public static final String POLICY_CANNED_MESSAGES_PREFIX = "com.norlebex.drive.policy.CANNED_MESSAGE";

    /**
     * Prefix for a single canned message policy
     */
    public static final String POLICY_SINGLE_CANNED_MESSAGE_PREFIX = "com.norlebex.drive.policy.CANNED_MESSAGE_";

    /**
     * Policy restricting the Home Mode enable/disable.
     * <p/>
     * Value format: Boolean
     */
    public static final String POLICY_HOME_MODE = "com.norlebex.drive.policy.HOME_MODE";

    /**
     * Policy suppressing Assign Equipment in the app.
     * <p/>
     * Value format: Boolean
     */
    public static final String POLICY_SUPPRESS_ASSIGN_EQUIPMENT = "com.norlebex.drive.policy.SUPPRESS_ASSIGN_EQUIPMENT";

    /**
     * Policy determining whether to suppress certain internet popups in the app.
     * <p/>
     * Value format: String
     */
    public static final String POLICY_SUPPRESS_INTERNET_POPUPS = "com.norlebex.drive.policy.SUPPRESS_INTERNET_POPUPS";
    /**
     * HOS Control List: Policy stating number of Trailers
     * <p/>
     * Value format: int
     */
    public static final String POLICY_TRAILERS_MAX_NUMBER = "com.norlebex.drive.policy.SET_TRAILERS_MAX_NUMBER";
    /**
     * HOS Control List: Policy stating maximum number of Trailers of a particular type
     * <p/>
     * Value format: int
     */
    public static final String POLICY_TRAILERS_MAX_NUMBER_FOR_TYPE = "com.norlebex.drive.policy.SET_TRAILERS_MAX_NUMBER_";

    private static final String COLUMN_NAME_VALUE = "value";
    /**
     * The column order is relied on: both readers take the policy id from index 0 and the value
     * from index 1.
     */
    private static final String[] PROJECTION = {
            DatabaseContract.COLUMN_NAME_ID,
            COLUMN_NAME_VALUE
    };

    /**
     * Name of the pre sign in form
     * <p/>
     * Value format: String
     */
    public static final String POLICY_PRE_SIGN_IN_FORM = "com.norlebex.drive.policy.PRE_SIGN_IN_FORM";
    public static final String POLICY_PRE_SIGN_IN_FORM_FIRST_USER = "com.norlebex.drive.policy.PRE_SIGN_IN_FORM_FIRST_USER";
    public static final String POLICY_SIGN_IN_SHOW_SELECT_VEHICLE = "com.norlebex.drive.policy.SIGN_IN_SHOW_SELECT_VEHICLE";
    public static final String POLICY_SIGN_IN_SHOW_SELECT_VEHICLE_FIRST = "com.norlebex.drive.policy.SIGN_IN_SHOW_SELECT_VEHICLE_FIRST";
    public static final String POLICY_POST_SIGN_IN_FORM = "com.norlebex.drive.policy.POST_SIGN_IN_FORM";
    public static final String POLICY_POST_SIGN_IN_FORM_FIRST_USER = "com.norlebex.drive.policy.POST_SIGN_IN_FORM_FIRST_USER";
    public static final String POLICY_SIGN_OUT_FORM_LAST_USER = "com.norlebex.drive.policy.SIGN_OUT_FORM_LAST_USER";
    public static final String POLICY_SIGN_OUT_FORM_EXTRA_USERS = "com.norlebex.drive.policy.SIGN_OUT_FORM_EXTRA_USERS";
    public static final String POLICY_FORM_REST_API_AUTH_PREFIX = "com.norlebex.drive.policy.FORM_REST_API_AUTH_";

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private Policy() {
    }

    /**
     * Reads every remaining row; if two rows share an id the later one wins. A SQL NULL value is
     * stored as a null entry, which Policies.get then returns instead of the default.
     */
    private static Policies read(Cursor cursor) {
        Policies result = new Policies();
        while (cursor.moveToNext()) {
            // Schemaless key-value pairs
            result.put(cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1));
        }
        return result;
    }

    /**
     * Read all of the policies matching a given query
     *
     * @param context The given context
     * @param query   A query for policy IDs
     * @return An object containing all of the policy data matching the given query
     */
    private static Policies read(@NonNull Context context, @NonNull Core360Account account, @Nullable Query query) {
        // Create the query
        if (query == null) {
            query = Sql.all();
        }
        // The selection text and its arguments come from the same build, so placeholders and
        // arguments stay aligned.
        BuiltQuery builtQuery = query.build();

        Uri uri = ContentUri.getPolicyUri(account);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    PROJECTION,
                    builtQuery.query(),
                    builtQuery.queryArgs(),
                    null
            );
            // A null cursor from the resolver yields an empty result instead of null, so callers
            // can call get without a null check.
            return (cursor == null) ? new Policies() : read(cursor);
        } finally {
            // The cursor is closed even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get the policies that apply to a given context
     *
     * @param context The context to get the policies for
     * @return Policies applying to the given context
     */
    @NonNull
    public static Policies getPolicy(@NonNull Context context, @NonNull Core360Account account) {
        // Passing null makes read fall back to Sql.all().
        return read(
                context,
                account,
                null
        );
    }

    /**
     * Get a subset of the policies matching a given set of policy IDs
     *
     * @param context   The given context
     * @param policyIds A set of policy IDs to look for
     * @return Policies having and IDs matching the given set
     */
    @NonNull
    public static Policies getPolicy(@NonNull Context context, @NonNull Core360Account account, @NonNull Set<String> policyIds) {
        // Ids are matched exactly; requested ids with no stored row are simply absent from the
        // result, so get on them returns the default.
        return read(
                context,
                account,
                Sql.in(DatabaseContract.COLUMN_NAME_ID, policyIds.toArray(new String[policyIds.size()]))
        );
    }

    /**
     * Get all of the policies having IDs containing a given prefix
     *
     * @param context The given context
     * @param prefix  The prefix to match
     * @return Policies having IDs containing the given prefix
     */
    @NonNull
    public static Policies getPolicyByPrefix(@NonNull Context context, @NonNull Core360Account account, @NonNull String prefix) {
        return read(
                context,
                account,
                Sql.like(DatabaseContract.COLUMN_NAME_ID, prefix)
        );
    }

    /**
     * Get the value of a policy with the given ID
     *
     * @param context  The given context to get the policy for
     * @param policyId The policy ID
     * @param account  Core360 login session information
     * @return String if a policy is stored in the content provider, or null if not.
     */
    public static String getPolicy(@NonNull Context context, @NonNull Core360Account account, @NonNull String policyId) {
        Policies policies = read(
                context,
                account,
                Sql.equals(DatabaseContract.COLUMN_NAME_ID, policyId)
        );
        // Returns null both when the policy has no row and when its row holds a null value.
        return policies.get(policyId);
    }

    /**
     * An object containing a collection of string-valued policies
     */
    public static class Policies {
        /**
         * Keys are policy ids; a key may map to null, which is distinct from being absent.
         */
        private final Map<String, String> map = new HashMap<>();

        public String get(String policyId) {
            return get(policyId, null);
        }

        public String get(String policyId, String defaultValue) {
            // containsKey is checked first so a stored null is returned as null rather than
            // replaced by defaultValue.
            return map.containsKey(policyId) ? map.get(policyId) : defaultValue;
        }

        public String[] getAllValues() {
            // Order follows the HashMap and is not stable; null values appear as null elements.
            return map.values().toArray(new String[map.size()]);
        }

        protected void put(String policyId, String value) {
            map.put(policyId, value);
        }

        /**
         * Returns the backing map itself, so changes made through it alter this object.
         */
        public Map<String, String> getMap() {
            return map;
        }
    }

    /**
     * register starts delivering values and unregister stops them; onChange receives a null value
     * when a policy has no value.
     */
    public interface PolicyChangeListener {
        void register();

        void unregister();

        void onChange(String key, String value);
    }

    /**
     * Base class for managing a policy listener
     */
    public static abstract class BasePolicyChangeListener implements PolicyChangeListener {
        protected final Context context;
        protected final Core360Account account;

        public BasePolicyChangeListener(@NonNull Context context, @NonNull Core360Account account) {
            this.context = context;
            this.account = account;
        }

        /**
         * Returns the current values of the watched policies; used for the first report on
         * register and for full reloads.
         */
        protected abstract Policies getMatchingPolicies();

        /**
         * Filters ids arriving from change notifications so only watched policies reach onChange.
         */
        protected abstract boolean matchesPolicyFilter(String policyId);

        /**
         * The handler is bound to the main looper, so every notification, and the query it runs,
         * happens on the main thread.
         */
        protected final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // This callback carries no URI; passing null routes it to a full reload.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Without a URI the changed row is unknown, so every watched policy is reported
                // again.
                if (uri == null) {
                    // Reload all of the policy values
                    notifyAllPolicies();
                    return;
                }

                // Queries the changed URI itself, which may return one row, several rows or none.
                Cursor c = context.getContentResolver().query(
                        uri,
                        PROJECTION,
                        null,
                        null,
                        null
                );

                // A null cursor means nothing can be read, so no change is reported.
                if (c == null) {
                    return;
                }
                try {
                    // The first moveToNext already positions the cursor on row one; the loop
                    // reports it, then advances until the cursor is exhausted.
                    if (c.moveToNext()) {
                        // Cycle through each returned item and report the matching ones
                        while (true) {
                            String policyId = c.getString(0);
                            if (matchesPolicyFilter(policyId)) {
                                String value = c.isNull(1) ? null : c.getString(1);
                                BasePolicyChangeListener.this.onChange(policyId, value);
                            }
                            if (!c.moveToNext()) {
                                break;
                            }
                        }
                    } else {
                        // Cursor is empty, so the policy named by the URI has no value
                        String key = Uri.decode(uri.getLastPathSegment());
                        // The key is decoded from the URI path, so a percent-encoded id still
                        // compares equal to the plain id in the filter; it is reported with a null
                        // value.
                        if (matchesPolicyFilter(key)) {
                            BasePolicyChangeListener.this.onChange(key, null);
                        }
                    }
                } finally {
                    // Closed in finally so a throwing listener does not leak the cursor.
                    c.close();
                }
            }
        };

        @Override
        public void register() {
            Uri uri = ContentUri.getPolicyUri(account);
            // notifyForDescendants is true, so changes posted on URIs below the account's policy
            // URI also arrive here.
            context.getContentResolver().registerContentObserver(uri, true, observer);
            // Registering before reading means a change made between the two steps is still
            // delivered, and the listener starts with current values.
            notifyAllPolicies();
        }

        @Override
        public void unregister() {
            // Only this instance's observer is removed; other listeners on the same URI keep
            // running.
            context.getContentResolver().unregisterContentObserver(observer);
        }

        protected void notifyAllPolicies() {
            Policy.Policies policies = getMatchingPolicies();
            // Only policies that have a row are reported; a watched id with no row gets no call
            // here.
            for (String key : policies.map.keySet()) {
                onChange(key, policies.map.get(key));
            }
        }
    }

    public static abstract class PolicyChangeListenerImpl extends BasePolicyChangeListener {
        /**
         * The given set is kept, not copied, so later changes to it change what this listener
         * loads and matches.
         */
        private Set<String> policySet;

        public PolicyChangeListenerImpl(@NonNull Context context, @NonNull Core360Account account, @NonNull Set<String> policySet) {
            super(context, account);
            this.policySet = policySet;
        }

        /**
         * Convenience for watching exactly one policy id.
         */
        public PolicyChangeListenerImpl(@NonNull Context context, @NonNull Core360Account account, @NonNull String policyId) {
            super(context, account);
            this.policySet = new HashSet<>();
            policySet.add(policyId);
        }

        @Override
        protected Policy.Policies getMatchingPolicies() {
            return Policy.getPolicy(context, account, policySet);
        }

        @Override
        protected boolean matchesPolicyFilter(String policyId) {
            return policySet.contains(policyId);
        }
    }
}
