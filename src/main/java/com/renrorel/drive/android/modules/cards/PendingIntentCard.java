/*
 * Holds a card whose click and long-click behaviour are PendingIntents, and converts it to and
 * from Intent extras and JSON. The factory methods fill the Card fields with defaults, then wrap
 * any click target they are given in a service intent for CardService that carries the card's pkg
 * and id and a removeCard flag. A card that closes on click but has no target gets a plain remove
 * action instead. toIntent writes the same extra keys that fromIntent reads, and
 * getPendingIntentToDisplay sends them with a DISPLAY_CARD action. onClick and onLongClick fire
 * the stored PendingIntents, and getIconBitmap resolves the icon from a bitmap, a resource id or
 * an android.resource URI.
 */
package com.renrorel.drive.android.modules.cards;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import com.renrorel.drive.modules.cards.Card;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.IntentHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * fromIntent, fromJson and toIntent read and write the public fields directly, and fields such as
 * title, when and icon come from Card.
 */
public class PendingIntentCard extends Card {
    private static final Logger log = LoggerFactory.getLogger(PendingIntentCard.class);

    /**
     * Used to build the PendingIntents, to open other packages' resources for the icon and to
     * reach the app component in onClick.
     */
    private final Context context;

    /**
     * Event name posted across processes on click, before clickAction is sent; null means no event
     * is posted.
     */
    public String eventOnClickAction;
    public PendingIntent clickAction;
    /**
     * Must be set before clickAction is built, because it decides whether a remove action is
     * created when no target is given, and it is passed on as the removeCard flag.
     */
    public boolean clickToClose;
    public PendingIntent longClickAction;
    public boolean longClickToClose;

    public RemoteViews widget;

    public PendingIntentCard(Context context, String pkg, int id) {
        super(pkg, id);
        this.context = context;
    }

    /**
     * Returns the ready card when the intent carries one under "card"; otherwise "pkg" and "id"
     * are both required, and without them the result is null.
     */
    public static PendingIntentCard fromIntent(ContextWrapper context, Intent intent) throws ClassNotFoundException {
        if (intent.hasExtra("card")) {
            return intent.getParcelableExtra("card");
        }

        PendingIntentCard card = null;

        if (intent.hasExtra("pkg") && intent.hasExtra("id")) {
            card = new PendingIntentCard(context, intent.getStringExtra("pkg"), intent.getIntExtra("id", 0));

            // Missing extras fall back to these defaults: popup shown, no notification, when set
            // to now, priority 0, quantity 1, gray colour, and close on both click and long click.
            card.showNotification = intent.getBooleanExtra("showNotification", false);
            card.showPopup = intent.getBooleanExtra("showPopup", true);
            card.when = intent.getLongExtra("when", new Date().getTime());
            card.priority = intent.getIntExtra("priority", 0);
            card.group = intent.getStringExtra("group");
            card.title = intent.getStringExtra("title");
            card.subtitle = intent.getStringExtra("subtitle");
            card.source = intent.getStringExtra("source");
            card.quantity = intent.getIntExtra("quantity", 1);
            card.icon = intent.getStringExtra("icon");
            if (intent.hasExtra("largeIcon")) {
                card.largeIcon = intent.getParcelableExtra("largeIcon");
            }
            card.color = intent.getIntExtra("color", Color.GRAY);
            if (intent.hasExtra("sound")) {
                card.sound = intent.getStringExtra("sound");
            }
            card.speech = intent.getStringExtra("speech");
            card.clickToClose = intent.getBooleanExtra("clickToClose", true);
            // A supplied target is wrapped so that CardService gets it together with the close
            // flag. With no target, a close-on-click card still gets a remove action, and a card
            // with clickToClose false gets no click action at all.
            if (intent.hasExtra("clickIntent")) {
                card.clickAction = createClickCardAction(context, card, (PendingIntent) intent.getParcelableExtra("clickIntent"), card.clickToClose);
            } else if (card.clickToClose) {
                card.clickAction = createRemoveCardAction(context, card);
            }
            if (intent.hasExtra("eventOnClickAction")) {
                card.eventOnClickAction = intent.getStringExtra("eventOnClickAction");
            }
            card.longClickToClose = intent.getBooleanExtra("longClickToClose", true);
            if (intent.hasExtra("longClickIntent")) {
                card.longClickAction = createLongClickCardAction(context, card, (PendingIntent) intent.getParcelableExtra("longClickIntent"), card.longClickToClose);
            } else if(card.longClickToClose) {
                card.longClickAction = createRemoveCardAction(context, card);
            }
            if (intent.hasExtra("image")) {
                card.image = intent.getParcelableExtra("image");
            }
            card.text = intent.getStringExtra("text");
            if (intent.hasExtra("widget")) {
                card.widget = intent.getParcelableExtra("widget");
            }
        }

        return card;
    }

    public static PendingIntentCard fromJson(Context context, String pkg, int id, JSONObject d) throws JSONException {
        PendingIntentCard card = new PendingIntentCard(context, pkg, id);

        // A numeric when is kept as is, so "when": 1500 stays 1500. optLong gives 0 for a
        // non-numeric string, which is then parsed as an ISO date string.
        if (d.has("when")) {
            card.when = d.optLong("when");
            if (card.when == 0) {
                card.when = DateHelper.isoDateStringToLong(d.getString("when"));
            }
        }
        // These defaults differ from fromIntent: source is "System", priority 100 and title
        // "System Message". showPopup, group, icon, sound and image are not read here and stay as
        // Card set them.
        card.source = JsonHelper.optString(d, "source", "System");
        card.priority = d.optInt("priority", 100);
        card.title = JsonHelper.optString(d, "title", "System Message");
        card.subtitle = JsonHelper.optString(d, "subtitle");
        card.text = JsonHelper.optString(d, "text");
        card.speech = JsonHelper.optString(d, "speech");
        if (d.has("color")) {
            // The alpha byte is forced to full, so 0x00FF00 becomes 0xFF00FF00 and a colour from
            // JSON is never transparent.
            card.color = d.getInt("color") | 0xFF000000;
        }

        card.quantity = d.optInt("quantity", 1);

        card.showNotification = d.optBoolean("showNotification", false);

        card.eventOnClickAction = d.optString("eventOnClickAction", null);

        card.clickToClose = d.optBoolean("clickToClose", true);
        if (d.has("clickIntent")) {
            JSONObject clickIntent = d.getJSONObject("clickIntent");

            Intent intent = IntentHelper.buildIntent(clickIntent);
            PendingIntent action;
            // _type defaults to activity, and any other value targets a service; the request code
            // is the card id.
            if ("activity".equals(JsonHelper.optString(clickIntent, "_type", "activity"))) {
                action = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                action = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            card.clickAction = createClickCardAction(context, card, action, card.clickToClose);
        } else if (card.clickToClose) {
            card.clickAction = createRemoveCardAction(context, card);
        }

        card.longClickToClose = d.optBoolean("longClickToClose", true);
        if (d.has("longClickIntent")) {
            JSONObject longClickIntent = d.getJSONObject("longClickIntent");

            Intent intent = IntentHelper.buildIntent(longClickIntent);
            PendingIntent action;
            if ("activity".equals(JsonHelper.optString(longClickIntent, "_type", "activity"))) {
                // The ~id request code keeps the long-click PendingIntent apart from the click one
                // (id 5 gives -6), so equal click and long-click intents still yield two separate
                // PendingIntents instead of one updated in place.
                action = PendingIntent.getActivity(context, ~id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                action = PendingIntent.getService(context, ~id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            card.longClickAction = createLongClickCardAction(context, card, action, card.longClickToClose);
        } else if(card.longClickToClose) {
            card.longClickAction = createRemoveCardAction(context, card);
        }

        return card;
    }

    /**
     * The public entry points take the card, and the private overloads do the work from pkg and id
     * alone.
     */
    public static PendingIntent createRemoveCardAction(Context context, PendingIntentCard card) {
        return createRemoveCardAction(context, card.pkg, card.id);
    }

    /**
     * The remove, click and long-click actions share the request code hashCode(pkg, id) but differ
     * in intent action, so each is a separate PendingIntent. With FLAG_UPDATE_CURRENT, rebuilding
     * one for the same card replaces its extras instead of adding another.
     */
    private static PendingIntent createRemoveCardAction(Context context, String pkg, int id) {
        log.trace("createRemoveCardAction {} {}", pkg, id);
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.card.CardService");
        intent.setAction("com.renrorel.drive.REMOVE_CARD");
        intent.putExtra("pkg", pkg);
        intent.putExtra("id", id);
        intent.putExtra("removeCard", true);

        return PendingIntent.getService(context, hashCode(pkg, id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createClickCardAction(Context context, PendingIntentCard card, PendingIntent clickIntent, boolean removeCard) {
        return createClickCardAction(context, card.pkg, card.id, clickIntent, removeCard);
    }

    private static PendingIntent createClickCardAction(Context context, String pkg, int id, PendingIntent clickIntent, boolean removeCard) {
        log.trace("createClickCardAction {} {}", pkg, id);
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.card.CardService");
        intent.setAction("com.renrorel.drive.CLICK_CARD");
        intent.putExtra("pkg", pkg);
        intent.putExtra("id", id);
        // The card's own target travels inside the service intent, with removeCard telling
        // CardService whether the card should also close.
        intent.putExtra("clickCard", clickIntent);
        intent.putExtra("removeCard", removeCard);

        return PendingIntent.getService(context, hashCode(pkg, id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createLongClickCardAction(Context context, PendingIntentCard card, PendingIntent longClickIntent, boolean removeCard) {
        return createLongClickCardAction(context, card.pkg, card.id, longClickIntent, removeCard);
    }

    private static PendingIntent createLongClickCardAction(Context context, String pkg, int id, PendingIntent longClickIntent, boolean removeCard) {
        log.trace("createLongClickCardAction {} {}", pkg, id);
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.card.CardService");
        intent.setAction("com.renrorel.drive.LONG_CLICK_CARD");
        intent.putExtra("pkg", pkg);
        intent.putExtra("id", id);
        intent.putExtra("longClickCard", longClickIntent);
        intent.putExtra("removeCard", removeCard);

        return PendingIntent.getService(context, hashCode(pkg, id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Combines the two values as 31 * pkg.hashCode() + id with int wrap-around, so a pkg hashing
     * to 10 with id 3 gives 313; a null pkg throws here.
     */
    private static int hashCode(String pkg, int id) {
        int result = pkg.hashCode();
        result = 31 * result + id;
        return result;
    }

    @Override
    public void onClick() {
        if (eventOnClickAction != null) {
            // The event is posted even when there is no clickAction.
            LegacyApplication.getAppComponent(context).eventBroadcast().postEventInterProcess(eventOnClickAction);
        }
        if (clickAction == null) {
            return;
        }

        try {
            // A CanceledException, thrown when the target has been cancelled, is ignored, so
            // clicking a stale card does nothing.
            clickAction.send();
        } catch (PendingIntent.CanceledException e) {
            // SILENT
        }
    }

    @Override
    public void onLongClick() {
        // Unlike onClick, a long click posts no event.
        if (longClickAction == null) {
            return;
        }

        try {
            longClickAction.send();
        } catch (PendingIntent.CanceledException e) {
            // SILENT
        }
    }


    /**
     * Writes the keys that fromIntent reads. Bitmaps, sound, the actions and the widget are added
     * only when set, so fromIntent's hasExtra checks treat them as absent. clickAction and
     * longClickAction go out under clickIntent and longClickIntent.
     */
    public void toIntent(Intent intent) {
        intent.putExtra("pkg", pkg);
        intent.putExtra("id", id);

        intent.putExtra("showNotification", showNotification);
        intent.putExtra("showPopup", showPopup);
        intent.putExtra("when", when);
        intent.putExtra("priority", priority);
        intent.putExtra("group", group);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("source", source);
        intent.putExtra("quantity", quantity);
        intent.putExtra("icon", icon);
        if (largeIcon != null) {
            intent.putExtra("largeIcon", largeIcon);
        }
        intent.putExtra("color", color);
        if (sound != null) {
            intent.putExtra("sound", sound);
        }
        intent.putExtra("speech", speech);
        intent.putExtra("eventOnClickAction", eventOnClickAction);
        if (clickAction != null) {
            intent.putExtra("clickIntent", clickAction);
        }
        intent.putExtra("clickToClose", clickToClose);
        if (longClickAction != null) {
            intent.putExtra("longClickIntent", longClickAction);
        }
        intent.putExtra("longClickToClose", longClickToClose);
        if (image != null) {
            intent.putExtra("image", image);
        }
        intent.putExtra("text", text);

        if (widget != null) {
            intent.putExtra("widget", widget);
        }
    }

    public PendingIntent getPendingIntentToDisplay() {
        Intent intent = new Intent();
        intent.setAction("com.renrorel.drive.DISPLAY_CARD");
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.card.CardService");
        toIntent(intent);

        // The request code is this object's no-argument hashCode(), not the static pkg/id helper.
        // Together with the DISPLAY_CARD action it decides which existing PendingIntent
        // FLAG_UPDATE_CURRENT refreshes with the new extras.
        return PendingIntent.getService(context, hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public Bitmap getIconBitmap() {
        // Lookup order: a supplied bitmap first, then a numeric icon as a resource id in pkg, then
        // an android.resource URI; anything else gives null.
        if (largeIcon != null) {
            return largeIcon;
        }

        if (icon == null) {
            return null;
        }

        // If a numeric icon such as "42" fails to load, the error is logged and the code falls
        // through to the URI parse, which returns null because a plain number has no scheme.
        if (icon.matches("^-?\\d+$")) {
            try {
                int iconId = Integer.parseInt(icon);
                Context packageContext = context.createPackageContext(pkg, 0);
                return BitmapFactory.decodeResource(packageContext.getResources(), iconId);
            } catch (Exception e) {
                log.error("Can not get Bitmap from resource " + icon, e);
            }
        }

        Uri iconUri = Uri.parse(icon);
        if (!ContentResolver.SCHEME_ANDROID_RESOURCE.equals(iconUri.getScheme())) {
            return null;
        }

        try {
            Context packageContext;
            Resources resources;
            int resId;
            // The URI host names the package whose resources are searched.
            packageContext = context.createPackageContext(iconUri.getHost(), 0);
            resources = packageContext.getResources();
            String path = iconUri.getPath();
            // The path must be /drawable/name. For /drawable/ic_car the second slash is at index
            // 9, the type is "drawable" and the name is "ic_car". Any other type, or a path with
            // no second slash, returns null.
            int idx = path.indexOf('/', 1);
            if (idx == -1 || !"drawable".equals(path.substring(1, idx))) {
                return null;
            }
            resId = resources.getIdentifier(path.substring(idx + 1), path.substring(1, idx), iconUri.getHost());
            // getIdentifier returns 0 when no such drawable exists.
            if (resId == 0) {
                return null;
            }
            return BitmapFactory.decodeResource(resources, resId);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives null instead of an error.
            return null;
        }
    }
}
