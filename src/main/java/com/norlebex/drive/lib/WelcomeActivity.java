/*
 * Welcome screen that starts account registration. scanInvitation opens the authenticator activity
 * without data. The clipboard menu item reads a registration URL from the clipboard, checks it
 * against REGISTER_URL_REGEX, plays a success sound, opens the authenticator with that URL and
 * finishes. Empty, missing or invalid clipboard content only shows a toast and keeps the screen
 * open. The Up button behaves like Back.
 */
package com.norlebex.drive.lib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.AudioHelper;
import com.norlebex.drive.lib.helpers.PackageHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * String.matches must match the whole text: a value starting with http, containing
     * /device/v1/register/ and anything after passes. Leading text or a trailing newline fails,
     * since dot does not match line breaks.
     */
    public final static String REGISTER_URL_REGEX = "http.*/device/v1/register/.*";

    protected final Logger log = LoggerFactory.getLogger(WelcomeActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("onCreate");
        setContentView(R.layout.activity_welcome);
        ActivityHelper.setupToolbar(this, R.id.statusBar, true);
    }

    public void scanInvitation(View view) {
        // Passes a null URI, so the authenticator starts without registration data.
        PackageHelper.startDashboardActivity(
                this,
                "com.norlebex.drive.account.AuthenticatorActivity",
                null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.welcome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clipboard_registration) {
            // Gets the ClipboardManager
            ClipboardManager copyManager =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // getPrimaryClip returns null when the clipboard holds nothing, which the next check
            // turns into a toast.
            ClipData clipboard = copyManager.getPrimaryClip();

            if (clipboard == null) {
                Toast.makeText(this, "Nothing in clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (clipboard.getItemCount() == 0) {
                Toast.makeText(this, "Could not get clipboard data", Toast.LENGTH_SHORT).show();
                return true;
            }
            CharSequence clipboardData = clipboard.getItemAt(0).getText();
            // A clip item with no text becomes an empty string, which fails the regex and shows
            // the invalid-code toast.
            String scanValue = (clipboardData!=null ? clipboardData.toString() : "");
            if (!scanValue.matches(REGISTER_URL_REGEX)) {
                Toast.makeText(this, "Invalid code in clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
            AudioHelper.playSoundAsset(this, "audio_scan_success.ogg");
            PackageHelper.startDashboardActivity(
                    this,
                    "com.norlebex.drive.account.AuthenticatorActivity",
                    Uri.parse(scanValue));
            // Finishing removes this screen so Back from the authenticator does not return here.
            finish();

        } else {
            // Other items go to the default handling, which reports whether they were consumed.
            return super.onOptionsItemSelected(item);
        }
        // Reached only for the clipboard item; returning true marks it handled even when only a
        // toast was shown.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
