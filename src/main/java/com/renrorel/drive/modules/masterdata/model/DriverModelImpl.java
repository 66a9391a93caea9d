/*
 * Keeps the drivers signed in to each account as rows of the associatedUser table in the security
 * database, and decides which of them is primary. Sign-in and primary changes go through one
 * synchronized write method. It inserts or updates the row, prunes rows whose users can no longer
 * be found, announces the change and may switch the current account. Every sign-in and sign-out
 * ends in notifyDriversChanged, which sends a broadcast, a content change, a new UserState on
 * currentUsersSubject and a context-history cleanup. Primary selection asks the registered plugins
 * from the highest priority down, with this instance registered at priority 0, and otherwise falls
 * back to the first listed driver. Dashboard cards are built for automatic primary changes and for
 * vehicle assignment prompts.
 */
package com.renrorel.drive.modules.masterdata.model;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.R;
import com.norlebex.drive.account.security.SecurityDatabase;
import com.norlebex.drive.account.security.SecurityDatabaseContract;
import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.CursorHelper;
import com.norlebex.drive.lib.helpers.ObjectHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.DriverModelPlugin;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.user.UserState;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverModelImpl extends DriverModelClientImpl
    implements DriverModel, DriverModelPlugin {

    private static final Logger log = LoggerFactory.getLogger(DriverModelImpl.class);

    /**
     * Uses reverseOrder, so iterating values() visits the largest priority key first. A plugin
     * added at 5 is asked before this instance at 0, and one at -1 is asked after it. Each key
     * holds one plugin.
     */
    private final Map<Integer, DriverModelPlugin> userModelPlugins = new TreeMap<>(Collections.<Integer>reverseOrder());

    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;
    private final ContextHistoryModel contextHistoryModel;
    private final CardModel cardModel;

    public DriverModelImpl(@NonNull Application context,
                           AccountModel accountModel,
                           UserModel userModel,
                           AssignmentModel assignmentModel,
                           ContextHistoryModel contextHistoryModel,
                           CardModel cardModel,
                           SchedulerProvider schedulerProvider) {

        super(context, accountModel, userModel, schedulerProvider);

        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
        this.contextHistoryModel = contextHistoryModel;

        this.cardModel = cardModel;

        // Registers this instance as the plugin at priority 0, so addPlugin or removePlugin with
        // priority 0 replaces or drops it.
        this.userModelPlugins.put(0, this);

    }

    /**
     * Nothing in this class reacts to account changes until this runs. After that, every emitted
     * current account runs currentAccountChanged, and a stream error goes to
     * RxHelper.logDisposableFatal. The subscription is kept in disposables.
     */
    @Override
    public void initialize() {
        // React to current account changes.
        disposables.add(accountModel.observeCurrentAccount()
                .subscribe(this::currentAccountChanged, e -> RxHelper.logDisposableFatal(log, "Observe account", e)));
    }

    private void onError(Throwable err) {
        log.error("", err);
    }

    /**
     * Also handles a null account: each Crashlytics key then gets the literal text "null", and the
     * broadcast carries a null accountId.
     */
    private void currentAccountChanged(Core360Account newAccount) {
        // keep track of accountId
        if (Fabric.isInitialized()) {
            Crashlytics.setString("accountId", newAccount != null ? newAccount.getId() : "null");
            Crashlytics.setString("divisionId", newAccount != null ? newAccount.getDivisionId() : "null");
            Crashlytics.setString("terminalId", newAccount != null ? newAccount.getTerminalId() : "null");
            Crashlytics.setString("environment", newAccount != null ? newAccount.getAuthUrl(): "null");
            Crashlytics.setString("deviceId", newAccount != null ? newAccount.getDeviceId(): "null");
        }
        // Sends the change type reset with the full driver id list of the new account. The add and
        // remove paths pass only the affected ids.
        notifyDriversChanged(newAccount, "reset", this.getDriverIds(newAccount));
    }

    /**
     * Fans one change out in a fixed order. First a broadcast with accountId, the change type and
     * the target ids; then a content change on the account's current-users uri; then a UserState
     * pushed to currentUsersSubject; then cleanupUser with the same ids as a set. targetUserIds
     * must not be null because toArray is called on it; an empty list sends an empty array.
     */
    private void notifyDriversChanged(Core360Account account, String change, List<String> targetUserIds) {
        Intent intent = new Intent("com.renrorel.drive.CURRENT_USERS_CHANGED");
        intent.putExtra("accountId", account == null ? null : account.getId());
        intent.putExtra("change", change);
        intent.putExtra("targetUserIds", targetUserIds.toArray(new String[targetUserIds.size()]));
        context.sendBroadcast(intent);
        context.getContentResolver().notifyChange(ContentUri.getSecurityCurrentUsersUri(account), null);
        // The emitted state and the cleanup set come from the no-argument getDrivers(), not from
        // targetUserIds or the account passed in.
        final List<CurrentUser> archivedUsers = getDrivers();
        this.currentUsersSubject.onNext(new UserState(account, CollectionHelper.map(archivedUsers, user -> user.id)));
        this.contextHistoryModel.cleanupUser(new HashSet<>(CollectionHelper.map(archivedUsers, user -> user.id)));
        if (Fabric.isInitialized()) {
            Crashlytics.setUserIdentifier(CollectionHelper.reduceString(targetUserIds));
        }
    }

    /**
     * Writes with no whenCreated and with replaceExisting and resetSinceCreation set. An existing
     * row therefore keeps its creation date while whenPrimary moves to now, and the account is
     * made current. The auto-changed card is then requested on every call.
     */
    @Override
    public void setPrimaryDriver(@NonNull final Core360Account account, final String userId) {
        loginToDrivers(account, userId, null, true, true, true);

        // add a card to Dashboard notifying the setPrimary
        displayPrimaryDriverAutoChangedCard(account, userId);
    }

    /**
     * Plain sign-in with whenCreated set to now. An existing row for the same account and user is
     * left untouched because replaceExisting is false, but cleanup, the add notification and
     * setUserLogin still run.
     */
    @Override
    public void loginToDrivers(@NonNull final Core360Account account, final String userId, final boolean setAsCurrent) {
        loginToDrivers(account, userId, new Date(), setAsCurrent, false, false);
    }

    /**
     * Synchronized on this instance, so the exists check and the write that follows cannot
     * interleave with the other synchronized sign-in and sign-out methods here. Callers pass these
     * flags: setPrimaryDriver (null, true, true, true), loginToDrivers (now, its flag, false,
     * false), updateDriverSignDate (the date, true, true, false).
     */
    private synchronized  void loginToDrivers(@NonNull final Core360Account account,
                                             final String userId,
                                             final Date whenCreated,
                                             boolean setAsCurrent,
                                             boolean replaceExisting,
                                             boolean resetSinceCreation)
    {
        log.info("loginToDrivers: {}/{}", account, userId);

        final Query.And query = Sql.and(Sql.equals("accountId", account.getId()), Sql.equals("userId", userId));
        // result is 1 when a row for this account and user exists, else 0. The check and the write
        // below each get their own handle from the factory.
        final int result = SecurityDatabase.getFactory().create(context, null).exists("associatedUser", query) ? 1 : 0;

        // Check if userId exists in current account the replace current else insert new.
        ContentValues values = new ContentValues();
        values.put("accountId", account.getId());
        values.put("userId", userId);
        // Every write marks the row as needing sync, including an update that changes no date.
        values.put("synced", SecurityDatabaseContract.SYNCED_REQUIRED);
        // A null whenCreated leaves the column out, so an update keeps the stored value and an
        // insert omits it. listCurrentUsers reads a null there as the time of reading.
        if (whenCreated != null) {
            values.put("whenCreated", Sql.date(whenCreated));
        }
        // whenPrimary is written only when resetSinceCreation is set, which is how
        // updateDriverSignDate keeps the stored primary date.
        if (resetSinceCreation) {
            values.put("whenPrimary", Sql.date(new Date()));
        }
        // With an existing row and replaceExisting false, nothing is written here, yet cleanup and
        // notification below still run.
        if (result == 0) // no entry found
        {
            SecurityDatabase.getFactory().create(context, null).insert("associatedUser", values);
        }
        else if (replaceExisting)
        {
            SecurityDatabase.getFactory().create(context, null).update("associatedUser", query, values);
        }

        // Pruning runs before the notification, so the list read inside notifyDriversChanged comes
        // after the cleanup.
        cleanUpDrivers(account);

        notifyDriversChanged(account, "add", CollectionHelper.itemToList(userId));
        contextHistoryModel.setUserLogin(userId, true);


        if (setAsCurrent)
        {
            // The lambda runs only when a current account is emitted. When that account already
            // equals account, nothing is set and no account change is triggered. With no current
            // account emitted, setCurrentAccount is not called here.
            accountModel.mayCurrentAccount().subscribe(activeAccount -> {
                if (ObjectHelper.isEquals(activeAccount, account)) {
                    return;
                }
                accountModel.setCurrentAccount(account);
            });
        }
    }

    /**
     * set the sign-in date for an driverId
     *
     * @return number of affected rows
     */
    @Override
    public int updateDriverSignDate(@NonNull Core360Account account, String userId, Date signInDate) {
        log.info("updateDriverSignDate: {}/{}", account, userId);

        // update the existing entry and keep the original primary date
        loginToDrivers(account, userId, signInDate, true, true, false);
        // Returns 1 for every call; the value does not come from the database. When no row
        // existed, one is inserted instead of updated.
        return 1;
    }

    @Override
    public void signOutDriver(Core360Account account, final String userId) {
        signOutDrivers(account, CollectionHelper.itemToList(userId));
    }

    @Override
    public synchronized void signOutDrivers(@NonNull final Core360Account account, final Collection<String> userIds) {
        log.info("Drivers to sign-out: {}/{} ", account, StringHelper.join("+", userIds));

        final String[] userIdsArray = userIds.toArray(new String[userIds.size()]);

        // Reads the primary synchronously before deleting, so that afterwards it can tell whether
        // the primary was among the removed ids.
        Core360User primaryDriver = mayPrimaryDriver().blockingGet();
        // With no primary driver found, the method returns before deleting anything, even when
        // userIds have stored rows.
        if (primaryDriver == null) {
            log.info("No driver to sign-out"); // Nothing to remove
            return;
        }

        // Deletes only rows of this account whose userId is in userIds; ids without a row match
        // nothing.
        SecurityDatabase.getFactory().create(context, null).delete("associatedUser",
            Sql.and(Sql.equals("accountId", account.getId()), Sql.in("userId", userIdsArray)));

        cleanUpDrivers(account);
        // A new primary is chosen only when the old one was removed, through
        // ensurePrimaryDriverSignOut, which reads the remaining drivers.
        if (userIds.contains(primaryDriver.getUserId())) {
            ensurePrimaryDriverSignOut();
        }

        accountModel.activateBestAccount();

        // Copies userIds because notifyDriversChanged takes a List, while the parameter may be any
        // Collection.
        notifyDriversChanged(account, "remove", new ArrayList<>(userIds));
    }

    @Override
    public synchronized void signOutAllDrivers(final Core360Account account) {

        log.info("All users signed out for: {}", account);

        if (account == null)
        {
            return;
        }

        synchronized (DriverModelImpl.class) {
            Query query = Sql.equals("accountId", account.getId());
            SecurityDatabase database = SecurityDatabase.getFactory().create(context, null);
            // The ids are read before the delete so the remove notification can list every driver
            // whose row was deleted.
            final String[] userIds = CursorHelper.getSingleStringArray(database.query("associatedUser", query, new String[]{"userId"}, null));
            database.delete("associatedUser", query);

            accountModel.activateBestAccount();
            notifyDriversChanged(account, "remove", ArrayHelper.arrayToList(userIds));
        }
    }

    /**
     * Drops associatedUser rows of the account whose user is not returned by
     * userModel.getUsersLegacy. For example, rows for A, B and C with only A and C found give
     * sizes 3 and 2, so B's row is deleted. When the sizes match, no row is checked or deleted.
     */
    private void cleanUpDrivers(Core360Account account) {
        if (account == null) {
            return;
        }

        // purpose of this is to quickly remove users that it is known they are inactivated.
        SecurityDatabase database = SecurityDatabase.getFactory().create(context, null);

        List<CurrentUser> signedInUsers = getDrivers(account);
        List<Core360User> signedInDrivers = userModel.getUsersLegacy(account, CollectionHelper.map(signedInUsers, CurrentUser::getId));

        if (signedInUsers.size() != signedInDrivers.size()) {
            // Pairs a row with a user when the row's id equals the user's getUserId.
            Set<CurrentUser> notFoundUsers = CollectionHelper.without(signedInUsers, signedInDrivers, (u,d) -> u.getId().equals(d.getUserId()));
            if (!CollectionHelper.nullOrEmpty(notFoundUsers)) {
                // who needs to sign out?
                log.info("User signed out (cleanup) {} / {}", account.getId(), notFoundUsers.size());

                String[] userIds = new String[notFoundUsers.size()];
                int idx = 0;
                for (CurrentUser u : notFoundUsers)
                {
                    userIds[idx] = u.getId();
                    idx++;
                }

                database.delete("associatedUser", Sql.and(Sql.equals("accountId", account.getId()), Sql.in("userId", userIds)));
            }
            List<CurrentUser> leftOver = new ArrayList<>(CollectionHelper.without(signedInUsers, notFoundUsers));
        }
    }

    /**
     * With zero or one driver, nothing is checked or changed, even if the single driver has no
     * whenPrimary. Example: for [A, B] where only B has whenPrimaryUser, a first plugin returning
     * B stops the loop and changes nothing. If it returns A instead, A is made primary and the
     * method returns.
     */
    private void ensurePrimaryDriver(Core360Account activeAccount, List<CurrentUser> signedInUsers) {
        CurrentUser primaryUser = null;

        if (signedInUsers.size() == 0) {
            log.info("ensurePrimaryDriver cannot find a driver to set as primary");
            return;
        }
        if (signedInUsers.size() == 1) {
            log.info("ensurePrimaryDriver found only one driver in signedIn list, skipping checks");
            return;
        }
        // pick the whenPrimary set, if any.
        for (CurrentUser u : signedInUsers) {
            if (u.whenPrimaryUser != null) {
                primaryUser = u;
                break;
            }
        }
        // Find a best driver based on plugins or fallback to default, oldest user.
        for (DriverModelPlugin plugin : userModelPlugins.values()) {
            CurrentUser bestPrimary = plugin.getBestPrimaryDriver(activeAccount, signedInUsers);
            // A plugin that returns the current primary stops the loop, so lower-priority
            // plugins cannot pick someone else.
            if (bestPrimary != null && bestPrimary.equals(primaryUser)) {
                break;
            }
            if (bestPrimary != null && !bestPrimary.equals(primaryUser)) {
                log.info("ensurePrimaryDriver will force a change of primary driver to '{}'", bestPrimary);
                setPrimaryDriver(activeAccount, bestPrimary.getId());
                displayPrimaryDriverAutoChangedCard(activeAccount, bestPrimary.getId());
                return;
            }
        }

        // Reached when every plugin returned null, or one returned the current primary. The first
        // list entry becomes primary only when no user had whenPrimaryUser.
        if (primaryUser == null) // default to the oldest
        {
            // we are guaranteed that size is not == 0
            setPrimaryDriver(activeAccount, signedInUsers.get(0).getId());
        }
    }

    /**
     * Runs after the primary was signed out, so it does not look for an existing primary. The
     * first plugin in priority order that returns any user wins; otherwise the first entry of
     * getDrivers() becomes primary.
     */
    private void ensurePrimaryDriverSignOut() {
        List<CurrentUser> signedInUsers = getDrivers();

        if (signedInUsers.size() == 0) {
            log.info("ensurePrimaryDriver cannot find a driver to set as primary");
            return;
        }

        // blockingGet yields null when no current account is emitted, and that null is passed on
        // to the plugins and setPrimaryDriver.
        Core360Account activeAccount = accountModel.mayCurrentAccount().blockingGet();

        // Find a best driver based on plugins or fallback to default, oldest user.
        for (DriverModelPlugin plugin : userModelPlugins.values()) {
            CurrentUser bestPrimary = plugin.getBestPrimaryDriver(activeAccount, signedInUsers);
            if (bestPrimary != null) {
                log.info("ensurePrimaryDriver will force a change of primary driver to '{}'", bestPrimary);
                setPrimaryDriver(activeAccount, bestPrimary.getId());
                displayPrimaryDriverAutoChangedCard(activeAccount, bestPrimary.getId());
                return;
            }
        }

        // we are guaranteed that size is not == 0
        setPrimaryDriver(activeAccount, signedInUsers.get(0).getId());
    }

    @Override
    public void addPlugin(DriverModelPlugin plugin, int priority) {
        // A plugin with the same priority replaces the previous one after a warning; priority 0
        // holds this instance.
        if (this.userModelPlugins.get(priority) != null)
        {
            log.warn("addPlugin will override the plugin '{}' that has the same priority", this.userModelPlugins.get(priority));
        }
        this.userModelPlugins.put(priority, plugin);
    }

    @Override
    public void removePlugin(int priority) {
        this.userModelPlugins.remove(priority);
    }

    @Override
    public void ensurePrimaryDriver() {
        // Blocks until the current account is known; with none emitted, activeAccount is null.
        final Core360Account activeAccount = accountModel.mayCurrentAccount().blockingGet();
        ensurePrimaryDriver(activeAccount, getDrivers(activeAccount));
    }

    private void displayPrimaryDriverAutoChangedCard(Core360Account account, String userId)
    {
        // Looks the user up asynchronously. If no user is found, no card is shown, and a lookup
        // error is only logged.
        userModel.getUser(account, userId).subscribe(user -> {
            displayPrimaryDriverAutoChangedCard(account, user);
        }, e -> log.error("displayPrimaryDriverAutoChangedCard", e));
    }

    private void displayPrimaryDriverAutoChangedCard(Core360Account account, Core360User user) {
        // Every card built in this class uses this package name and id 4565, the same pair
        // removeSkipVehicleCard passes to cardModel.removeCard.
        PendingIntentCard card = new PendingIntentCard(context, "com.norlebex.drive.dashboard", 4565);
        Resources r = context.getResources();

        card.when = new Date().getTime();
        card.source = "Sign In";
        // Priority -1000 against 10 for the vehicle cards. A click only removes the card, and no
        // popup is shown.
        card.priority = -1000;
        card.title = r.getString(R.string.sign_in_assign_driver_automatic);
        card.text = r.getString(R.string.sign_in_assign_driver_automatic_text, user.getName());
        card.color = Color.GRAY;

        card.clickAction = PendingIntentCard.createRemoveCardAction(context, card);
        card.showPopup = false;

        cardModel.displayCard(card);
    }

    @Override
    public void displaySkipVehicleCard() {

        PendingIntentCard card = new PendingIntentCard(context, "com.norlebex.drive.dashboard", 4565);
        Resources r = context.getResources();

        card.when = new Date().getTime();
        card.source = "Sign In";
        card.priority = 10;

        card.title = r.getString(R.string.sign_in_assign_vehicle_title);
        card.subtitle = r.getString(R.string.sign_in_assign_vehicle_subtitle);

        card.text = "You have not yet completed your set up activity. Please click here to continue.";

        card.color = -3942912;
        card.showPopup = true;

        final Intent assignmentService = new Intent(context, SecurityService.class);
        assignmentService.setAction("com.renrorel.drive.CHANGE_VEHICLE");
        // Request code 0 with FLAG_UPDATE_CURRENT: a matching PendingIntent for this service and
        // action is reused, with its extras updated.
        card.clickAction = PendingIntent.getService(context, 0, assignmentService, PendingIntent.FLAG_UPDATE_CURRENT);

        cardModel.displayCard(card);
    }

    @Override
    public void removeSkipVehicleCard() {
        cardModel.removeCard("com.norlebex.drive.dashboard", 4565);


    }

    @Override
    public void displayRemoteSetAssignmentCard(@NonNull Assignment assignment, String reason) {
        PendingIntentCard card = new PendingIntentCard(context, "com.norlebex.drive.dashboard", 4565);
        Resources r = context.getResources();

        card.when = new Date().getTime();
        card.source = "System";
        card.priority = 10;

        card.title = r.getString(R.string.sign_in_remote_set_assignment);
        StringBuilder sb = new StringBuilder();
        // Example: reason "X" gives "Vehicles assigned to this device have been changed because X.
        // Please confirm the vehicles assigned to this device. ", while a null reason drops the
        // because clause.
        sb.append("Vehicles assigned to this device have been changed");

        if (reason != null) {
            sb.append(" because ")
                .append(reason);
        }
        sb.append(". ");

        sb.append("Please confirm the vehicles assigned to this device. ");

        card.text = sb.toString();
        card.speech = "Vehicles assigned to this device have been changed. Please confirm.";

        card.color = -17613;
        card.showNotification = true;
        card.showPopup = true;

        final Intent setAssignmentService = new Intent(context, SecurityService.class);
        setAssignmentService.setAction("com.renrorel.drive.CHANGE_VEHICLE");
        // Unlike displaySkipVehicleCard, the request code here is card.id.
        card.clickAction = PendingIntent.getService(context, card.id, setAssignmentService, PendingIntent.FLAG_UPDATE_CURRENT);

        cardModel.displayCard(card);
    }

    @Override
    public void dispose() {

    }
}
