/*
 * Instrument that opens a web address in whatever app handles viewing it; the address is kept as
 * the instrument id. When no title is given, the constructor derives one from the address, falling
 * back to the raw address.
 */
package com.norlebex.drive.dashboard.objects;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.norlebex.drive.dashboard.objects.enums.InstrumentType;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.UrlHelper;

/**
 * An instrument that opens a website.
 */
public class WebsiteInstrument extends Instrument {

    private final static String TAG = "website-instrument";

    private Application mApplication;

    @Override
    public InstrumentType getType() {
        return InstrumentType.Website;
    }

    public WebsiteInstrument(Application application, String url, String websiteTitle, Drawable icon) {
        super("com.norlebex.drive.dashboard", url, websiteTitle, icon);
        mApplication = application;

        // Runs only when an address exists and no title is set yet.
        if (id != null && title == null) {
            String websiteTitle1 = UrlHelper.extractWebsiteTitle(id);
            if (websiteTitle1 != null) {
                title = websiteTitle1;
            }
            else {
                // If no title can be extracted, the address itself is shown and the fallback is
                // logged remotely.
                title = id;
                RemoteLog.w(TAG, "Website Instrument is not a valid url");
            }
        }
    }

    @Override
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
        // Required because the activity is started from the Application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mApplication.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            RemoteLog.w(TAG, "No activity found to open website instrument");
            Toast.makeText(mApplication, "Unable to open website", Toast.LENGTH_SHORT).show();
        }
    }
}
