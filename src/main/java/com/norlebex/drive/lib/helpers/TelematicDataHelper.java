/*
 * Reads the first row of telematic data from a content URI, and registers or unregisters a
 * ContentObserver on such URIs. The account-based overloads build the URI with
 * ContentUri.getTelematicUri from account, data type and data name. The array overloads repeat the
 * single-item call for each element.
 */
package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TelematicDataHelper {
    private TelematicDataHelper() {}
    private static final Logger log = LoggerFactory.getLogger(TelematicDataHelper.class);

    public static TelematicData getTelematicData(Context context, Core360Account account, String dataType, String dataName) {
        // A null account or data type gives null without any query; a null dataName is passed on
        // to the URI builder.
        if (account == null || dataType == null)
            return null;

        return getTelematicData(context, ContentUri.getTelematicUri(account, dataType, dataName));
    }

    public static TelematicData getTelematicData(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            TelematicData data = null;
            // Only the first row is read; an empty cursor gives null, as does a null cursor from
            // the resolver.
            if (cursor.moveToNext()) {
                data = TelematicData.fromCursorRow(context, cursor);
            }

            cursor.close();

            return data;
        }

        return null;
    }

    public static void registerObserverToTelematicData(
        Context context,
        Core360Account account,
        String dataType,
        String[] dataNames,
        ContentObserver observer
    ) {
        // dataNames must not be null; each name gets its own registration with the same observer,
        // so one observer hears several data names.
        for (String dataName : dataNames) {
            registerObserverToTelematicData(context, account, dataType, dataName, observer);
        }
    }

    public static void registerObserverToTelematicData(
        Context context,
        Core360Account account,
        String dataType,
        String dataName,
        ContentObserver observer
    ) {
        Uri uri = ContentUri.getTelematicUri(account, dataType, dataName);
        log.trace("Registering " + uri);
        // false for notifyForDescendants means that changes notified on URIs below this one do not
        // reach the observer.
        context.getContentResolver().registerContentObserver(uri, false, observer);
    }

    public static void unregisterObserversToTelematicData(Context context, ContentObserver... observers) {
        // The resolver call takes no URI, so each observer is removed from every URI it was
        // registered on.
        for (ContentObserver observer : observers) {
            unregisterObserverToTelematicData(context, observer);
        }
    }

    public static void unregisterObserverToTelematicData(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }


}
