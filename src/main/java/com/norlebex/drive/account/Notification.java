/*
 * Turns incoming push messages into app actions. onNotification first uses the message's _id to
 * drop a message already seen, then passes each recognised top-level section to its own handler:
 * sync requests, card display, intent launch, driver sign-out, vehicle un-assign and assign, and
 * registration broadcast. Every other key then goes to the push driver. The handlers share
 * collaborators that the constructor takes once from the application component. Un-assign and
 * assign both end in setAssignment, which stores, displays and sends a link update only when the
 * vehicle or trailers actually change.
 */
package com.norlebex.drive.account;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.norlebex.drive.account.datasync.MasterProvider;
import com.norlebex.drive.account.datasync.NotificationRestClient;
import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.LinkingRestClient;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.mapping.LegacyIdMapper;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.IntentHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.helpers.SyncHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.notification.PushDriver;
import com.norlebex.drive.notification.message.PushMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles incoming push notification messages.
 */
public final class Notification {

    public static final String ACTION_REGISTER = "com.norlebex.drive.REGISTER";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_URL = "url";
    private static final Logger log = LoggerFactory.getLogger(Notification.class);

    /**
     * Keys skipped when forwarding to the push driver. Other sections that have a handler above
     * are not in this set, so they are also forwarded.
     */
    private static final Set<String> LEGACY_MESSAGE_TYPE = CollectionHelper.createHashSet(new String[]{
            "sent", "_id", "whenCreated", "update-data"});

    /**
     * One shared instance for the process, created by the first call to get.
     */
    private static Notification instance = null;
    private final Context context;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;
    private final DriverModel driverModel;
    private final LegacyIdMapper idMapper;

    private PushDriver pushDriver;

    /**
     * Each collaborator is looked up once here and kept for the life of the singleton.
     */
    private Notification(Context context) {
        this.context = context;
        this.pushDriver = LegacyApplication.getAppComponent(context).pushDriver();
        this.accountModel = LegacyApplication.getAppComponent(context).accountModel();
        this.assignmentModel = LegacyApplication.getAppComponent(context).assignmentModel();
        this.driverModel = LegacyApplication.getAppComponent(context).driverModel();
        this.idMapper = LegacyApplication.getAppComponent(context).legacyIdMapper();
    }

    /**
     * Double-checked creation: the outer test avoids locking once the instance exists, and the
     * inner test stops two racing callers from both constructing. Only the first caller's context
     * is kept.
     */
    public static Notification get(Context context) {
        if (instance == null) {
            synchronized (Notification.class) {
                if (instance == null) {
                    instance = new Notification(context);
                }
            }

        }
        return instance;
    }

    /**
     * Handles sections in a fixed order. A JSONException from any handler stops the rest,
     * including forwarding to the push driver, and is only logged.
     */
    public void onNotification(NotificationRestClient notificationClient, JSONObject json) {
        try {
            log.info("Notification received");

            // Make sure we do not process the same action more than once.
            String id = JsonHelper.optString(json, "_id");
            Date sentDate = json.has("whenCreated") ? DateHelper.parseIsoDate(json.getString("whenCreated")) : null;
            // Deduplication runs only when both the message id and a client are present. Without
            // either, the message is always processed.
            if (id != null && notificationClient != null) {
                if (notificationClient.exists(id)) {
                    log.info("notification {} has already been processed", id);
                    return;
                }
                // The id is recorded before any handler runs, so a redelivery is ignored even if
                // handling below fails.
                notificationClient.confirmNotification(id, sentDate);
            }

            // Check Suggest Sync
            JSONObject suggestSync = json.optJSONObject("suggest-sync");
            if (suggestSync != null) {
                onSuggestSync(suggestSync);
            }

            // Check Update Data
            JSONObject updateData = json.optJSONObject("update-data");
            if (updateData != null) {
                onUpdateData(updateData);
            }

            // Check Notifications
            JSONObject notification = json.optJSONObject("notification");
            if (notification != null) {
                onDisplayNotification(notification);
            }

            // Check Intents
            JSONObject intent = json.optJSONObject("intent");
            if (intent != null) {
                onIntent(intent);
            }

            // Check Sign Out
            JSONObject signOut = json.optJSONObject("sign-out");
            if (signOut != null) {
                onSignOut(signOut);
            }

            // Check Un-assign Vehicles
            JSONObject unAssign = json.optJSONObject("un-assign");
            if (unAssign != null) {
                onUnAssign(unAssign);
            }

            // Check Assign Primary Vehicle
            JSONObject setAssignment = json.optJSONObject("assign");
            if (setAssignment != null) {
                onSetAssignment(setAssignment);
            }

            // Check Registration Code
            JSONObject register = json.optJSONObject("register");
            if (register != null) {
                onRegister(register);
            }

            // All other notifications are sent to the push engine.
            Iterator<String> it = json.keys();
            // A value that is not a JSON object is forwarded with null data.
            while (it.hasNext()) {
                String type = it.next();
                if (LEGACY_MESSAGE_TYPE.contains(type)) {
                    continue;
                }
                JSONObject data = json.optJSONObject(type);
                pushDriver.pushNotification(new PushMessage(type, data));
            }

        } catch (JSONException e) {
            RemoteLog.e(Notification.class.getName(), "Parsing JSON notification", e);
        }

    }

    private void onSuggestSync(JSONObject data) throws JSONException {
        SyncHelper.suggestSync(context);
    }

    /**
     * Splits the requested tables into two groups. Tables listed in tableMap are synced through
     * their own provider authority, each set syncable and automatic. All other tables go as one
     * request to the master provider. For example, tables [job, jobState, vehicle] give one bundle
     * {job, jobState} for the job provider and {vehicle} for the master provider.
     */
    private void onUpdateData(JSONObject data) throws JSONException {
        idMapper.convertJsonIds(null, data, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, OriginSourceConstants.ORIGIN_TYPE.CORE360);

        // Convert the table names to an array
        JSONArray jsonArray = data.getJSONArray("tables");
        String[] tables = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            tables[i] = jsonArray.getString(i);
        }

        Bundle syncBundle = new Bundle();

        // Map tables to authorities to decide which we can sync automatically
        Map<String, String> tableMap = new HashMap<>();
        tableMap.put("registration", "com.renrorel.drive.account.provider");
        tableMap.put("policy", "com.renrorel.drive.account.provider");

        tableMap.put("message", "com.renrorel.drive.message.provider");
        tableMap.put("job", "com.renrorel.drive.job.provider");
        tableMap.put("jobState", "com.renrorel.drive.job.provider");
        tableMap.put("jobStateFields", "com.renrorel.drive.job.provider");
        tableMap.put("adhocForm", "com.renrorel.drive.form.provider");

        Map<String, Bundle> autoBundles = new HashMap<>();
        for (String table : tables) {
            if (tableMap.containsKey(table)) {
                String authority = tableMap.get(table);
                // Several tables can share one authority, so they collect into one bundle and give
                // one sync request per authority.
                if (!autoBundles.containsKey(authority)) {
                    autoBundles.put(authority, new Bundle());
                }
                autoBundles.get(authority).putBoolean(table, true);
            } else {
                syncBundle.putBoolean(table, true);
            }
        }

        // Simple tables handled by the master sync
        ContentResolver.setMasterSyncAutomatically(true);
        Account account = accountModel.getAndroidAccount();
        // The master provider is enabled and asked to sync only when at least one table had no
        // mapping.
        if (syncBundle.size() > 0) {

            MasterProvider.enableSync(context);

            ContentResolver.requestSync(account, "com.renrorel.drive.master.provider", syncBundle);
        }

        // Configure the providers to sync automatically
        Iterator<Map.Entry<String, Bundle>> entries = autoBundles.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Bundle> entry = entries.next();
            String authority = entry.getKey();
            Bundle bundle = entry.getValue();
            // Marking the authority syncable and automatic before requesting the sync lets later
            // automatic syncs run as well as this one.
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            ContentResolver.requestSync(account, authority, bundle);

            entries.remove();
        }

    }

    private void onDisplayNotification(JSONObject json) throws JSONException {
        // Convert any persistent ibright ids in the message to core360 ids
        idMapper.convertJsonIds(null, json, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, OriginSourceConstants.ORIGIN_TYPE.CORE360);

        // Without an _id a random card id is used, so two such cards would not share an id.
        int cardId = json.optInt("_id", new Random().nextInt());
        PendingIntentCard pic = PendingIntentCard.fromJson(context, Notification.class.getPackage().getName(), cardId, json);

        LegacyApplication.getAppComponent(context).cardModel().displayCard(pic);
    }

    private void onIntent(JSONObject json) throws JSONException {
        // Convert any persistent ibright ids in the message to core360 ids
        idMapper.convertJsonIds(null, json, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, OriginSourceConstants.ORIGIN_TYPE.CORE360);

        // Launch failures are caught here, so a bad intent does not stop the sections handled
        // after it.
        try {
            Intent i = IntentHelper.buildIntent(json);
            // An absent _type means an activity. Any other value starts a service instead.
            String type = JsonHelper.optString(json, "_type", "activity");
            if ("activity".equals(type)) {
                context.startActivity(i);
            } else {
                context.startService(i);
            }

        } catch (ActivityNotFoundException ex) {
            RemoteLog.w(Notification.class.getName(), "Activity not found");
        } catch (SecurityException ex) {
            RemoteLog.w(Notification.class.getName(), "You do not have permission to start the given service");
        } catch (Exception ex) {
            RemoteLog.e(Notification.class.getName(), "onIntent", ex);
        }

    }

    /**
     * An empty or absent userIds list signs out every driver on the account. A non-empty list
     * signs out only those drivers. Either way a link message is sent afterwards, except when
     * nobody was signed in to begin with.
     */
    private void onSignOut(JSONObject json) throws JSONException {
        // Convert any persistent ibright ids in the message to core360 ids
        idMapper.convertJsonIds(null, json, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, OriginSourceConstants.ORIGIN_TYPE.CORE360);

        String ibrightAccountId = JsonHelper.optString(json, "accountId");
        String[] driverIdsStr = JsonHelper.getStringArray(json, "userIds");
        String reason = JsonHelper.optString(json, "reason");

        List<String> driverIds = ArrayHelper.arrayToList(driverIdsStr);

        if (ibrightAccountId == null) {
            RemoteLog.i(Notification.class.getName(), "Not signing out users: ibrightAccountId not set. " + json.toString());
            return;
        }

        // Ids were already converted above, so the legacy lookup receives the converted accountId
        // value.
        Core360Account account = accountModel.getAccountLegacy(ibrightAccountId);

        List<String> loggedinDriverIds = driverModel.getDriverIds(account);
        // Stays empty on the sign-out-all path, so the notification is told that no drivers
        // remain.
        List<String> remainingDriverIds = new ArrayList<>();

        if (driverIds == null || driverIds.size() == 0) {
            if (loggedinDriverIds == null || loggedinDriverIds.size() == 0) {
                // No users to sign out
                return;
            }
            // No user ids specified; sign everyone out
            driverModel.signOutAllDrivers(account);
        } else {
            // Sign out only the specified users
            driverModel.signOutDrivers(account, driverIds);

            // Return updated list of logged in users
            remainingDriverIds = driverModel.getDriverIds(account);
        }

        // Send updated link message
        LinkingRestClient.send(context, account);

        // Show the sign out notification if this account is currently being displayed.
        if (accountModel.isCurrentAccountLegacy(account)) {
            SecurityService.showSignedOutNotification(context, account, driverIds, remainingDriverIds, reason);
        }

    }

    /**
     * Trailers are treated as an ordered chain. Removing one also removes every trailer after it.
     * Removing the primary vehicle clears the whole assignment. For example, primary P with
     * trailers [T1, T2, T3] and vehicleIds {T2} gives P with [T1]. vehicleIds {P} gives no vehicle
     * and no trailers.
     */
    private void onUnAssign(JSONObject json) throws JSONException {
        // Convert any persistent ibright ids in the message to core360 ids
        idMapper.convertJsonIds(null, json, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, OriginSourceConstants.ORIGIN_TYPE.CORE360);

        String ibrightAccountId = JsonHelper.optString(json, "accountId");
        String[] vehicleIds = JsonHelper.getStringArray(json, "vehicleIds");
        String reason = JsonHelper.optString(json, "reason");

        if (ibrightAccountId == null) {
            RemoteLog.i(Notification.class.getName(), "Not un-assigning vehicles: ibrightAccountId not set. " + json.toString());
            return;
        }

        if (vehicleIds == null || vehicleIds.length == 0) {
            RemoteLog.i(Notification.class.getName(), "Not un-assigning vehicles: no vehicleIds specified. " + json.toString());
            return;
        }

        Core360Account account = accountModel.getAccountLegacy(ibrightAccountId);

        Assignment assignment = assignmentModel.getAssignment(account);

        // If there are no assignments, stop here
        if (assignment.primaryVehicleId == null) {
            RemoteLog.i(Notification.class.getName(), "Not un-assigning vehicles: no vehicles assigned. " + json.toString());
            return;
        }

        Assignment newAssignment;

        Set<String> requestIds = ArrayHelper.arrayToSet(vehicleIds);

        if (requestIds.contains(assignment.primaryVehicleId)) {
            // If the primary vehicle is in the specified list, then unassign everything
            newAssignment = new Assignment(null, null, new Date());
        } else {
            // Check if any of the trailers should be un-assigned
            List<String> newTrailerIds = new ArrayList<>();
            // The loop stops at the first requested trailer, so later trailers are dropped even if
            // they were not named.
            for (String trailerId : assignment.trailerIds) {
                if (requestIds.contains(trailerId)) {
                    // Everything from here on should be un-assigned
                    break;
                }
                newTrailerIds.add(trailerId);
            }

            // If no trailers need to be un-assigned, stop here
            if (newTrailerIds.size() == assignment.trailerIds.length) {
                return;
            }

            // Un-assign the dismounted trailers
            String[] trailerArray = new String[newTrailerIds.size()];
            newTrailerIds.toArray(trailerArray);

            // Reassign to the existing primary vehicle and trailers
            newAssignment = new Assignment(assignment.primaryVehicleId, trailerArray, new Date());
        }

        setAssignment(account, newAssignment, reason);
    }

    /**
     * A missing primaryVehicleId or trailerIds becomes null in the new assignment, and this clears
     * those parts if they were set.
     */
    private void onSetAssignment(JSONObject json) throws JSONException {
        // Convert any persistent ibright ids in the message to core360 ids
        idMapper.convertJsonIds(null, json, OriginSourceConstants.ORIGIN_TYPE.IBRIGHT, OriginSourceConstants.ORIGIN_TYPE.CORE360);

        String accountId = JsonHelper.optString(json, "accountId");
        String primaryVehicleId = JsonHelper.optString(json, "primaryVehicleId");
        String[] trailerIds = JsonHelper.getStringArray(json, "trailerIds");
        String reason = JsonHelper.optString(json, "reason");

        if (accountId == null) {
            log.info("Not setting assignment: ibrightAccountId not set. " + json.toString());
            return;
        }

        Core360Account account = accountModel.getAccountLegacy(accountId);
        Assignment assignment = new Assignment(primaryVehicleId, trailerIds, new Date());

        setAssignment(account, assignment, reason);
    }

    /**
     * Both code and url are required. The broadcast is matched by ScanInvitationActivity against
     * the code it is showing.
     */
    private void onRegister(JSONObject json) throws JSONException {
        String code = JsonHelper.optString(json, "code");
        String url = JsonHelper.optString(json, "url");

        if (code == null) {
            log.warn("Registration received without 'code'. " + json.toString());
            return;
        }

        if (url == null) {
            log.warn("Registration received without 'url'. " + json.toString());
            return;
        }

        Intent intent = new Intent(ACTION_REGISTER);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_URL, url);
        context.sendBroadcast(intent);
    }

    /**
     * Only the vehicle and trailer ids are compared, not the timestamp, so a repeated assignment
     * with a new date counts as no change. On a change it stores the new pair, shows a card only
     * for the account on screen, and sends a link update.
     */
    private void setAssignment(Core360Account account, Assignment assignment, String reason) {
        // Only update if changed
        Assignment cached = assignmentModel.getAssignment(account);
        if (!StringHelper.equals(assignment.primaryVehicleId, cached.primaryVehicleId) ||
                !ArrayHelper.equals(assignment.trailerIds, cached.trailerIds)) {

            log.info("setAssignment " + assignment);

            assignmentModel.setAssignment(account, assignment.primaryVehicleId, assignment.trailerIds);

            if (accountModel.isCurrentAccountLegacy(account)) {
                // Display notification
                driverModel.displayRemoteSetAssignmentCard(assignment, reason);
            }

            // Send a link update
            LinkingRestClient.send(context, account);
        } else {
            log.info("setAssignment no change");
        }
    }

}
