/*
 * Lets the user register this device from an invitation URL. The URL comes first from a VIEW link,
 * then from a one-time provisioning file in public storage, and otherwise from a scanner activity
 * started for a result. On each resume the activity asks whether an account may be created,
 * confirming replacement when one already exists, and suggests a device name from the owner's
 * profile or the model. It pushes the invitation into a debounced subject that fetches and shows
 * the invitation's details. Submitting from the menu validates the URL and name, registers through
 * the REST client, hands the result to the account model and opens the dashboard.
 */
package com.norlebex.drive.account;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorel.drive.lib.helper.DialogHelper;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.ConnectionHelper;
import com.norlebex.drive.lib.helpers.FileHelper;
import com.norlebex.drive.modules.account.AccountModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers this device using an invitation URL taken from a link, a provisioning file or a scanned code.
 */
public class AuthenticatorActivity extends AppCompatActivity {

    /**
     * Public external storage directory searched for the provisioning file, joined with
     * FILE_NAME_REGISTRATION in checkProvisioningFile.
     */
    public static final File FILE_PATH_REGISTRATION = Environment.getExternalStoragePublicDirectory("com.norlebex.drive");
    public static final String FILE_NAME_REGISTRATION = "register.txt";
    /**
     * An invitation goes over https, or over plain http only to this device's own loopback
     * address, so the device name and serial never cross the network in clear text.
     */
    public static final String REGISTER_URL_REGEX = "(https://|http://(localhost|127\\.0\\.0\\.1)(:\\d+)?(?=/)).*/device/v1/register/.*";
    /**
     * Static, so the name and invitation are shared beyond one activity instance; invitationCode
     * is reset to empty in onCreate unless restored from saved state.
     */
    public static String deviceName;
    public static String invitationCode;
    private static final int CALLBACK_RESULT_SCAN = 1;
    private static final Logger log = LoggerFactory.getLogger(AuthenticatorActivity.class);
    /**
     * Carries each invitation to display: populateView feeds it, and the subscription made in
     * onResume turns it into a details request.
     */
    private final PublishSubject<String> showInvitation = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AccountModel accountModel;
    /**
     * False while the registration progress dialog is up, so another submit tap sends nothing.
     */
    private boolean saveEnabled = true;
    private EditText deviceNameEditText;
    private DialogHelper dialogHelper;

    /**
     * Set when the invitation came from a VIEW link or from a provisioning file that was deleted;
     * both survive recreation through saved state and change back navigation and result handling.
     */
    private boolean cameFromUrl;
    private boolean cameFromFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("onCreate");
        setContentView(R.layout.activity_authenticator);

        accountModel = LegacyApplication.getAppComponent(this).accountModel();
        ActivityHelper.setupToolbar(this, R.id.statusBar, true);

        // On recreation the restored state is used and neither the intent nor the file is read
        // again.
        if (savedInstanceState != null) {
            log.trace("savedInstanceState != null");
            cameFromUrl = savedInstanceState.getBoolean("cameFromUrl", false);
            cameFromFile = savedInstanceState.getBoolean("cameFromFile", false);
            invitationCode = savedInstanceState.getString("invitationCode", "");
        } else {
            invitationCode = "";
            // The link takes precedence: the provisioning file is only read, and deleted, when the
            // intent carries no matching URL.
            if (checkUrlIntent()) {
                return;
            }
            if (checkProvisioningFile()) {
                return;
            }
        }
    }

    private boolean checkUrlIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        // Only a VIEW intent whose data fully matches REGISTER_URL_REGEX counts; any other launch
        // falls through to the file check.
        if (!Intent.ACTION_VIEW.equals(action)) return false;
        final Uri uri = intent.getData();
        if (uri == null) return false;
        final String url = uri.toString();
        if (!url.matches(REGISTER_URL_REGEX)) return false;
        invitationCode = url;
        cameFromUrl = true;
        return true;
    }

    private boolean checkProvisioningFile() {
        try {
            final File file = new File(FILE_PATH_REGISTRATION, FILE_NAME_REGISTRATION);
            if (!file.exists()) {
                log.info("provisioning file NOT found at " + file.getAbsolutePath());
                return false;
            }
            log.info("provisioning file found at " + file.getAbsolutePath());
            String content = FileHelper.getStringFromFile(file);
            // Because the whole content must match and . does not match line terminators, content
            // spanning more than one line is rejected.
            if (!content.matches(REGISTER_URL_REGEX)) {
                log.info("content does not match correct form: " + content);
                return false;
            }
            // The file is deleted before its URL is used, making it single-use; if deletion fails
            // the invitation is dropped and onResume opens the scanner instead.
            cameFromFile = file.delete();
            if (!cameFromFile) {
                log.info("unable to delete file " + file.getAbsolutePath());
                return false;
            }
            invitationCode = content;
            return true;
        } catch (Exception e) {
            log.error("error using provisioning file", e);
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.trace("onResume");
        // Subscribed on every resume and cleared in onPause. The one-second debounce collapses the
        // two populateView calls a resume can make into one details request, and the filter drops
        // the empty invitation emitted when the scanner is about to open.
        disposables.add(
                showInvitation
                        .debounce(1, TimeUnit.SECONDS)
                        .filter(s -> !"".equals(s))
                        .subscribe(
                                this::showInvitationDetails,
                                e -> log.error("Device registration fails", e)
                        ));

        // Decides the next step once account creation is allowed or refused: refusal closes the
        // activity, an existing invitation is displayed, and an empty one opens the scanner.
        final AsyncListener listener = isAccountCreatable -> {
            if (!isAccountCreatable) {
                finish();
            } else {
                if (invitationCode != null && !invitationCode.isEmpty()) {
                    populateView();
                } else {
                    startScanner();
                }
            }
        };

        // With an account already present, the decision waits for the dialog answer, so the rest
        // of this method runs before the listener does.
        if (!accountModel.hasAccountLegacy()) {
            log.trace("no account exists");
            listener.onContinue(true);
        } else {
            log.trace("accounts already exist");
            confirmReplaceAccount(listener);
        }

        // Runs without waiting for the dialog: the display name in the first profile row becomes
        // the suggested device name, and the device model is used when the profile has no rows.
        final Cursor c = getCursor(this);
        if (c != null) {
            try {
                if (c.getCount() > 0)
                    deviceName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                else
                    deviceName = Build.MODEL;
            } finally {
                c.close();
            }
        } else {
            // No profile to read (no provider or no permission).
            deviceName = Build.MODEL;
        }
        // Called again so the name field shows the name just derived; when no account existed, the
        // listener already called it with the earlier value.
        populateView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log.trace("onSaveInstanceState");
        outState.putBoolean("cameFromUrl", cameFromUrl);
        outState.putBoolean("cameFromFile", cameFromFile);
        outState.putString("invitationCode", invitationCode);
    }

    /**
     * Returns the profile cursor already moved to its first row so columns can be read directly,
     * or null when the resolver returns none; the caller closes it.
     */
    public Cursor getCursor(Context context) {
        final Cursor cursor = context.getContentResolver()
                .query(
                        ContactsContract.Profile.CONTENT_URI,
                        null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * The scanned URL comes back through onActivityResult under CALLBACK_RESULT_SCAN.
     */
    private void startScanner() {
        log.trace("startScanner");
        final Intent intent = new Intent(this, ScanInvitationActivity.class);
        startActivityForResult(intent, CALLBACK_RESULT_SCAN);
    }

    /**
     * Publishes the current invitation, even an empty one, to the debounced subject.
     */
    private void populateView() {
        deviceNameEditText = findViewById(R.id.device_name);
        deviceNameEditText.setText(deviceName);
        showInvitation.onNext(invitationCode);
    }

    private void showInvitationDetails(String url) {
        // The callback receives either an invitation or a list of errors; its work is posted to
        // the main looper so view changes run on the UI thread whatever thread the client calls
        // back on.
        DeviceRegistrationRestClient.getDeviceInvitation(
                url,
                (invitation, errors) -> {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (invitation == null) {
                            logErrors(errors);
                        } else {
                            // Each optional field, when present, reveals both its title and its
                            // value; absent fields keep the visibility set by the layout.
                            if (invitation.getProvisionedName() != null) {
                                EditText text = findViewById(R.id.provisioned_device_name);
                                text.setText(invitation.getProvisionedName());
                                ((TextView) findViewById(R.id.provisioned_device_name_title)).setVisibility(View.VISIBLE);
                                text.setVisibility(View.VISIBLE);
                            }
                            if (invitation.getAccountDisplay() != null) {
                                EditText text = findViewById(R.id.account);
                                text.setText(invitation.getAccountDisplay());
                                ((TextView) findViewById(R.id.account_title)).setVisibility(View.VISIBLE);
                                text.setVisibility(View.VISIBLE);
                            }
                            if (invitation.getProvisionedVehicleDisplay() != null) {
                                EditText text = findViewById(R.id.provisioned_vehicle);
                                text.setText(invitation.getProvisionedVehicleDisplay());
                                ((TextView) findViewById(R.id.provisioned_vehicle_title)).setVisibility(View.VISIBLE);
                                text.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // After a scanned invitation, back reopens the scanner; only link and file origins leave
        // through the normal back behaviour.
        if (!cameFromUrl && !cameFromFile) {
            startScanner();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void sendRegistration() {
        // Checked here because a scanned URL is taken without validation in onScanActivityResult.
        if (!invitationCode.matches(REGISTER_URL_REGEX)) {
            ActivityHelper.showToast(this, R.string.scan_barcode_invalid);
            return;
        }
        // The name the user typed replaces the suggested one in the shared static field.
        deviceName = deviceNameEditText.getText().toString();
        if (deviceName.isEmpty()) {
            ActivityHelper.showToast(this, R.string.authent_account_device_ask);
            return;
        }
        // Disables further submits until the request fails or finishRegistration dismisses the
        // dialog.
        showProgress(true);
        final View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        final Device device = new Device();
        device.setName(deviceName);
        DeviceRegistrationRestClient.registerDevice(this, invitationCode, device,
                (registration, errors) -> {
                    // On failure each error is toasted and submitting is enabled again; on success
                    // the registration is completed.
                    if (registration == null) {
                        logErrors(errors);
                        showProgress(false);
                    } else {
                        finishRegistration(registration);
                    }
                });
    }

    private void logErrors(List<String> errors) {
        // A null error list shows nothing.
        if (errors != null) for (String error : errors) {
            ActivityHelper.showToast(this, error);
        }
    }

    private boolean finishRegistration(DeviceRegistration authenticationResult) {
        log.trace("finishRegistration");
        accountModel.finishRegistration(authenticationResult);
        showProgress(false);
        ActivityHelper.showToast(this, R.string.authent_account_created);

        if (!cameFromUrl) setResult(RESULT_OK, new Intent());

        final Intent intent = new Intent();
        // The dashboard is started by explicit package and class name, then this activity
        // finishes.
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.dashboard.DashboardActivity");
        startActivity(intent);
        finish();

        return true;
    }

    private void confirmReplaceAccount(final AsyncListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling counts as No, so dismissing the dialog finishes the activity through the
        // listener.
        builder.setCancelable(true);
        builder.setTitle(R.string.authent_account_already_dialog_title);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> listener.onContinue(true));
        builder.setNegativeButton(R.string.no, (dialog, which) -> listener.onContinue(false));
        builder.setOnCancelListener(dialog -> listener.onContinue(false));
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // Without network the submit is refused before any validation runs.
            if (!ConnectionHelper.isNetworkAvailable(this)) {
                ActivityHelper.showToast(this, R.string.authent_account_no_network);
                return false;
            }
            // Returns true even when a registration is already in flight and the tap is ignored.
            if (saveEnabled) sendRegistration();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.trace("onActivityResult {}", data);
        // Other request codes are ignored.
        switch (requestCode) {
            case CALLBACK_RESULT_SCAN:
                onScanActivityResult(resultCode, data);
                break;
        }
    }

    private void onScanActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The scanner returns the invitation URL as the result intent's data URI; any non-OK
            // result closes the activity.
            invitationCode = data.getData().toString();
            populateView();
        } else {
            finish();
        }
    }

    private void showProgress(boolean show) {
        saveEnabled = !show;
        // Created on first use and reused for both showing and dismissing the dialog.
        if (dialogHelper == null) dialogHelper = new DialogHelper(this);
        if (show) {
            dialogHelper.showUnCancelableProgressDialog();
        } else {
            dialogHelper.dismissProgressDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear disposes the debounced subscription but keeps the container usable for the next
        // onResume, so subscriptions do not accumulate.
        disposables.clear();
        // No dialog can be showing if the helper was never created.
        if (dialogHelper == null) return;
        dialogHelper.dismissProgressDialog();
    }

    /**
     * Receives the yes-or-no decision on whether a new account may be created.
     */
    public interface AsyncListener {
        void onContinue(boolean isAccountCreatable);
    }
}
