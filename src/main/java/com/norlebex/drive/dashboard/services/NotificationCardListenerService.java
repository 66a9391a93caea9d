/*
 * Mirrors status bar notifications from other apps as dash cards through the card model. Newly
 * posted notifications go through showNotification, and so do all active ones when a
 * LOAD_ACTIVE_NOTIFICATIONS start command arrives. showNotification builds a card keyed by package
 * name and notification id, and a removal deletes the card with that same key. A clearable
 * notification's card carries a pending intent that sends CLEAR_NOTIFICATION back to this service;
 * that command removes the card and cancels the notification. The card model is fetched in
 * onCreate and set to null in onDestroy.
 */
package com.norlebex.drive.dashboard.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.renrorel.drive.modules.cards.CardModel;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listen for notifications arriving and add cards to display them
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) // Only available on Android 4.3+
public class NotificationCardListenerService extends NotificationListenerService {
    private static final Logger log = LoggerFactory.getLogger(NotificationCardListenerService.class);

    /**
     * Start-command actions, and the extras CLEAR_NOTIFICATION reads to get the package, tag and
     * id that cancelNotification needs.
     */
    public static final String ACTION_LOAD_ACTIVE_NOTIFICATIONS = "LOAD_ACTIVE_NOTIFICATIONS";
    public static final String ACTION_CLEAR_NOTIFICATION = "CLEAR_NOTIFICATION";
    public static final String EXTRA_PACKAGE_ID = "pkg";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_ID = "id";

    private CardModel cardModel;

    /**
     * Returns the extra as text through toString, so a styled CharSequence loses its spans. An
     * absent or null value gives null.
     */
    private static String getString(Bundle extras, String name) {
        Object value = extras.get(name);
        if (value == null) {
            return null;
        } else {
            return value.toString();
        }
    }

    /**
     * Skips any package whose name starts with the app's own prefix, and the system "android"
     * package, so those notifications never become cards.
     */
    private static boolean isIgnored(String packageName) {
        return packageName.startsWith("com.norlebex.drive") || "android".equals(packageName);
    }

    /**
     * True when some activity handles the notification listener settings screen.
     */
    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

    /**
     * Returns false at once when the settings screen is unavailable. Otherwise returns true only
     * if a service of this exact class is among the running services.
     */
    public static boolean accessGranted(Context context) {
        if (!isAvailable(context)) {
            return false;
        }

        ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (NotificationCardListenerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Request code for the clear pending intent: 31 times the package name hash plus the id,
     * wrapping on int overflow. Example: package "a" (hash 97) with id 5 gives 3012. Pairs with
     * the same result share one PendingIntent.
     */
    private static int hashCode(String packageName, int id) {
        return (31 * packageName.hashCode()) + id;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any start command or notification callback, so the card model is
        // set before they use it.
        cardModel = LegacyApplication.getAppComponent(this).cardModel();
    }

    @Override
    public void onDestroy() {
        cardModel = null;
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.trace("onStartCommand {}", intent);
        // A null intent, which the system passes when it restarts a sticky service, goes straight
        // to super.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        // Loads every active notification as a card, but only when accessGranted finds this
        // service running.
        if (ACTION_LOAD_ACTIVE_NOTIFICATIONS.equals(intent.getAction()) && accessGranted(this)) {

            try {
                StatusBarNotification[] notifications = getActiveNotifications();
                if (notifications != null) {

                    for (StatusBarNotification notification : notifications) {
                        showNotification(notification);
                    }
                } else {
                    log.warn("notifications = null");
                }

            } catch (NullPointerException e) {
                // A NullPointerException here is logged as missing notification access.
                log.info("notification access not granted");
            } catch (Exception e) {
                log.error("Error in getActiveNotifications", e);
            }

        }

        if (ACTION_CLEAR_NOTIFICATION.equals(intent.getAction())) {
            try {
                String packageId = intent.getStringExtra(EXTRA_PACKAGE_ID);
                String tag = intent.getStringExtra(EXTRA_TAG);
                // A missing id extra becomes 0. The card is removed before the notification is
                // cancelled, and an exception from either call is logged and ends this branch.
                Integer id = intent.getIntExtra(EXTRA_ID, 0);

                cardModel.removeCard(packageId, id);
                cancelNotification(packageId, tag, id);
            } catch (Exception e) {
                log.error("Error in cancelNotification", e);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        showNotification(statusBarNotification);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showNotification(StatusBarNotification statusBarNotification) {
        log.info(String.format("Notification Posted: %s/%d", statusBarNotification.getPackageName(), statusBarNotification.getId()));

        // Ignored packages return before the extras are read, so they never reach the card model.
        if (isIgnored(statusBarNotification.getPackageName())) {
            return;
        }

        Notification noty = statusBarNotification.getNotification();

        Bundle extras = noty.extras;

        // Dump logs
        StringBuilder bundleString = new StringBuilder();
        // Writes every extra key and value to the verbose Android log.
        for (String key : extras.keySet()) {
            bundleString.append("\n\t");
            bundleString.append(key);
            bundleString.append(": ");
            bundleString.append(extras.get(key));
        }
        Log.v(getClass().getName(), bundleString.toString());


        // The package name and notification id form the card's key; onNotificationRemoved and
        // CLEAR_NOTIFICATION use the same pair to find it.
        PendingIntentCard card = new PendingIntentCard(this, statusBarNotification.getPackageName(), statusBarNotification.getId());

        card.when = noty.when;

        // High priority gives card priority 100 in opaque 0xffffbb33. Max gives 1000 in opaque
        // red. Low gives -1. Min gives -1000 with a fully transparent colour. Any other value,
        // such as default priority 0, is copied as is and no colour is set.
        switch (noty.priority) {
            case Notification.PRIORITY_HIGH:
                card.priority = 100;
                card.color = 0xffffbb33;
                break;
            case Notification.PRIORITY_MAX:
                card.priority = 1000;
                card.color = 0xffff0000;
                break;
            case Notification.PRIORITY_LOW:
                card.priority = -1;
                break;
            case Notification.PRIORITY_MIN:
                card.priority = -1000;
                card.color = 0x00000000;
                break;
            default:
                card.priority = noty.priority;
                break;
        }

        card.title = getString(extras, Notification.EXTRA_TITLE);
        card.subtitle = getString(extras, Notification.EXTRA_SUB_TEXT);
        card.quantity = noty.number;

        // noty.flags ignored
        // noty.category ignored

        card.icon = String.format("%d", noty.icon);
        card.largeIcon = noty.largeIcon;

        // The big picture is taken only when the extra really is a Bitmap.
        Object picture = extras.get(Notification.EXTRA_PICTURE);
        if (picture != null && picture instanceof Bitmap) {
            card.image = (Bitmap)picture;
        }

        // Inbox-style text lines are joined with newlines, e.g. lines "a" and "b" give "a\nb".
        // Without them, the plain text extra is used.
        if (extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) != null) {
            List<String> strings = new ArrayList<String>();
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (CharSequence sequence : lines) {
                strings.add(sequence.toString());
            }
            StringHelper.join("\n", strings);
            card.text = StringHelper.join("\n", strings);
        } else {
            card.text = getString(extras, Notification.EXTRA_TEXT);
        }
        // extras.Notification.EXTRA_PEOPLE ignored
        // extras.Notification.EXTRA_PROGRESS ignored

        PackageManager packageManager = getPackageManager();
        // The card's source is the posting app's label. If the package is not found, the source
        // stays unset and only a warning is logged.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(statusBarNotification.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            CharSequence title = applicationInfo.loadLabel(packageManager);
            if (title != null) {
                card.source = title.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.warn("showNotification", e);
        }

        if (statusBarNotification.isClearable()) {
            // Long-clicking on the card will clear the notification
            Intent intent = new Intent(this, NotificationCardListenerService.class);
            intent.setAction(ACTION_CLEAR_NOTIFICATION);
            intent.putExtra(EXTRA_PACKAGE_ID, statusBarNotification.getPackageName());
            intent.putExtra(EXTRA_TAG, statusBarNotification.getTag());
            intent.putExtra(EXTRA_ID, statusBarNotification.getId());
            // FLAG_UPDATE_CURRENT puts the new extras on an existing pending intent that has the
            // same request code.
            card.longClickAction = PendingIntent.getService(this,
                    hashCode(statusBarNotification.getPackageName(), statusBarNotification.getId()),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // A non-clearable notification is not cancelled from here, so long-clicking only
            // removes the card.
            card.longClickAction = PendingIntentCard.createRemoveCardAction(this, card);
        }

        // A click opens the notification's own content intent. Without one, a clearable
        // notification's card clears it on click, and a non-clearable one gets no click action.
        if (noty.contentIntent != null) {
            card.clickAction = noty.contentIntent;
        } else if (statusBarNotification.isClearable()) {
            card.clickAction = card.longClickAction;
        }

        cardModel.displayCard(card);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        log.info(String.format("Notification Removed: %s/%d", statusBarNotification.getPackageName(), statusBarNotification.getId()));

        if (isIgnored(statusBarNotification.getPackageName())) {
            return;
        }

        // Removes the card stored under the same package and id key that showNotification used.
        cardModel.removeCard(statusBarNotification.getPackageName(), statusBarNotification.getId());
    }


}
