/*
 * Hosts a WebView that shows a job form and gives the page's JavaScript access to native features.
 * onCreate resolves the account and primary vehicle from the launching Intent, registers three
 * JavaScript bridges, then loads the form HTML from the local jobs database; if it is not there,
 * it downloads the form and looks it up again. Signature and photo capture start when the page
 * stores a JavaScript callback name and a dialog fragment opens. That callback is later run with
 * the image URI, or with no argument when nothing was captured. Console output goes to the "form"
 * logger, and alert/confirm become native dialogs.
 */
package com.norlebex.drive.jobs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.datasync.FormProvider;
import com.norlebex.drive.jobs.datasync.FormRestClient;
import com.norlebex.drive.jobs.datasync.JobsDatabase;
import com.norlebex.drive.lib.camera.CameraHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jobs Web Form Main Activity
 */
public class FormActivity extends Activity implements SignatureFragment.OnSignatureListener, CapturePhotoFragment.CapturePhotoListener {

    @NonNull
    private static final Logger log = LoggerFactory.getLogger(FormActivity.class);
    /**
     * Logger named "form" that receives the page's console messages and the URL being opened; it
     * is public, so it can be used outside this class.
     */
    public static final Logger logConsole = LoggerFactory.getLogger("form");

    /**
     * Created while the activity is constructed on the main thread, so work posted to it runs on
     * the UI thread; it is shared with the bridges.
     */
    private final Handler handler = new Handler();

    @Nullable
    private AccountModel accountModel;
    @Nullable
    private AssignmentModel assignmentModel;
    @Nullable
    private FormConnectionInterface formConnectionInterface;

    @Nullable
    private WebView webView;

    /**
     * Pending signature callback: it is set by captureSignature and cleared by the first onSigned
     * or onNotSigned, so any later result is ignored.
     */
    private String signatureCallbackName = null; /* Used for onSigned callback */

    /**
     * Opens the signature dialog with imageUri passed as the "imageUri" argument; the outcome
     * arrives later through onSigned or onNotSigned. A second call before a result replaces the
     * callback name, so only the latest caller is answered.
     */
    public void captureSignature(@NonNull String signatureCallbackName, String imageUri) {

        this.signatureCallbackName = signatureCallbackName;

        DialogFragment fragment = new SignatureFragment();

        Bundle bundle = new Bundle();
        bundle.putString("imageUri", imageUri);
        fragment.setArguments(bundle);

        fragment.show(getFragmentManager(), "CaptureSignature");
    }

    public void onSigned(String imageUri) {
        if (signatureCallbackName == null) return;

        webView.loadUrl("javascript:" + signatureCallbackName + "('" + imageUri.replace("'", "\\'").replace("\n", "") + "');");

        // Clearing the name makes the callback one-shot.
        signatureCallbackName = null;
    }

    public void onNotSigned() {
        if (signatureCallbackName == null) return;

        // A call with no argument tells the page that nothing was signed.
        webView.loadUrl("javascript:" + signatureCallbackName + "();");

        signatureCallbackName = null;
    }


    private String photoCallbackName = null; /* Used for onPhotoCaptured callback */
    private ProgressDialog cameraStartingDialog;

    public void hasBackCamera(@NonNull String callbackName) {
        boolean hasBackCamera = CameraHelper.hasBackCamera(this);

        // post queues loadUrl on the WebView's UI thread, so this method works even when its
        // caller is on another thread.
        webView.post(() -> webView.loadUrl("javascript:" + callbackName + "(" + hasBackCamera + ");"));
    }

    /**
     * These overloads fill in defaults: annotation flag 0, no colour and no photo size.
     */
    public void capturePhoto(@NonNull String callbackName) {
        this.capturePhoto(callbackName, 0, null, null);
    }

    public void capturePhoto(@NonNull String callbackName, int annotationRequired) {
        this.capturePhoto(callbackName, annotationRequired, null, null);
    }

    public void capturePhoto(@NonNull String callbackName, int annotationRequired, @Nullable Integer annotationColor) {
        this.capturePhoto(callbackName, annotationRequired, annotationColor, null);
    }

    /**
     * Stores the callback before anything else, so the no-camera path below can still answer the
     * page through onPhotoNotCaptured. Otherwise a full-screen progress dialog with a transparent
     * layout stays up until onCameraReady dismisses it.
     */
    public void capturePhoto(@NonNull String callbackName, int annotationRequired, @Nullable Integer annotationColor, @Nullable Integer photoSize) {

        photoCallbackName = callbackName;

        if (!CameraHelper.hasBackCamera(this)) {
            runOnUiThread(() -> onPhotoNotCaptured());
            return;
        }

        cameraStartingDialog = ProgressDialog.show(this, null, null);
        cameraStartingDialog.setContentView(R.layout.transparent_progress_dialog);

        DialogFragment fragment = new CapturePhotoFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("Annotation Required", annotationRequired);

        // The colour is passed only when annotation is required (non-zero); with
        // annotationRequired 0 any colour is dropped.
        if (annotationRequired != 0 && annotationColor != null) {
            bundle.putInt("Annotation Color", annotationColor);
        }

        if (photoSize != null) {
            bundle.putInt("Photo Size", photoSize);
        }

        fragment.setArguments(bundle);

        fragment.show(getFragmentManager(), "CapturePhoto");
    }

    @Override
    public void onCameraReady(boolean cameraReady) {

        // Dismisses the startup spinner whether or not the camera started; the null check makes
        // repeated calls harmless.
        if (cameraStartingDialog != null) {
            cameraStartingDialog.dismiss();
            cameraStartingDialog = null;
        }
    }

    @Override
    public void onPhotoCaptured(String imageUri) {

        // Uses the same one-shot pattern as onSigned, with photoCallbackName.
        if (photoCallbackName == null) return;

        webView.loadUrl("javascript:" + photoCallbackName + "('" + imageUri.replace("'", "\\'").replace("\n", "") + "');");

        photoCallbackName = null;
    }

    @Override
    public void onPhotoNotCaptured() {
        if (photoCallbackName == null) return;

        webView.loadUrl("javascript:" + photoCallbackName + "();");

        photoCallbackName = null;
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        this.accountModel = LegacyApplication.getAppComponent(this).accountModel();
        this.assignmentModel = LegacyApplication.getAppComponent(this).assignmentModel();

        Intent intent = this.getIntent();

        View layoutWaiting = findViewById(R.id.layout_waiting);

        if (layoutWaiting != null) {
            layoutWaiting.setVisibility(View.VISIBLE);
        }

        webView = findViewById(R.id.webView);
        // JavaScript is enabled here, before any content is loaded, so the form's scripts run on
        // the first load.
        this.updateWebSettings(webView);

        // The account comes from the Intent and falls back to the current account. The vehicle id
        // falls back to the account's primary vehicle and stays null if there is none.
        Core360Account account = accountModel.getAccountLegacy(intent);
        String primaryVehicleId = intent.getStringExtra("primaryVehicleId");

        if (account == null) {
            account = accountModel.getCurrentAccountLegacy();
        }

        if (primaryVehicleId == null) {
            Vehicle vehicle = assignmentModel.getPrimaryVehicleLegacy(account);
            if (vehicle != null)
                primaryVehicleId = vehicle.getId();
        }

        String jobId = intent.getStringExtra("jobId");
        String stepId = intent.getStringExtra("stepId");
        String actionId = intent.getStringExtra("actionId");
        // The form URL is both the database lookup key and the source of the query string used in
        // the base URL.
        String url = intent.getData().toString();

        // "host", "web" and "connections" are the global object names the page's script calls;
        // renaming one breaks the form's JavaScript.
        webView.addJavascriptInterface(new FormHostInterface(this, account, jobId, stepId, actionId, url), "host");
        webView.addJavascriptInterface(new FormRestInterface(this, account, handler, webView), "web");
        formConnectionInterface = new FormConnectionInterface(this, account, primaryVehicleId, handler, webView);
        webView.addJavascriptInterface(formConnectionInterface, "connections");

        // Starts the receivers, the telematics observer and the location poll; onDestroy undoes
        // them.
        formConnectionInterface.onCreate();

        webView.setWebViewClient(new FormWebViewClient());


        webView.setWebChromeClient(new WebChromeClient() {

            /* Forward console messages to logcat */

            public boolean onConsoleMessage(@NonNull ConsoleMessage cm) {

                // Logs each console message, then falls back to the default handling.
                writeConsoleLog(cm);

                return super.onConsoleMessage(cm);
            }

            /* Convert javascript alert()/confirm() to Android dialogs */

            @Override
            public boolean onJsAlert(WebView view, String url, String msg, final JsResult result) {

                // Shows alert() as a non-cancelable dialog. Returning true tells the WebView the
                // dialog is handled, and the script waits until OK calls result.confirm().
                new AlertDialog.Builder(FormActivity.this)
                        .setTitle("Alert:")
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String msg, final JsResult result) {

                // confirm() maps OK to confirm (true in JavaScript) and Cancel, back or an outside
                // tap to cancel (false). Every path resolves result, so the script is not left
                // waiting.
                new AlertDialog.Builder(FormActivity.this)
                        .setTitle("Please confirm:")
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                        .setOnCancelListener(dialog -> result.cancel())
                        .setCancelable(true)
                        .create()
                        .show();

                return true;
            }
        });

        // Opens this account's jobs database, where cached form HTML is looked up by URL.
        JobsDatabase db = JobsDatabase.getFactory().create(this, account);

        logConsole.info("Opening: " + url);
        final String formData = FormProvider.getForm(db, url);

        String encodedQuery = Uri.parse(url).getEncodedQuery();

        if (formData != null) {

            webView.loadDataWithBaseURL(
                    "file:///android_asset/form/" + (encodedQuery != null ? "?" + encodedQuery : ""),
                    formData, "text/html", null, null);

            webView.setVisibility(View.VISIBLE);

            if (layoutWaiting != null)
                layoutWaiting.setVisibility(View.GONE);

        } else {

            log.info("attempting to download form " + url);
            FormRestClient formRestClient = new FormRestClient(this, account);

            // The download completion is posted to the handler so the views change on the UI
            // thread; the HTML is then re-read from the database, not taken from the callback.
            formRestClient.loadForm(intent.getData().toString(), () -> handler.post(() -> {

                // The activity may be destroyed while the download runs; onDestroy nulls webView,
                // so this returns early.
                if (webView == null) return;

                final String formData1 = FormProvider.getForm(db, url);

                if (layoutWaiting != null)
                    layoutWaiting.setVisibility(View.GONE);

                if (formData1 != null) {
                    log.info("form downloaded " + url);
                    webView.loadDataWithBaseURL(
                            "file:///android_asset/form/" + (encodedQuery != null ? "?" + encodedQuery : ""),
                            formData1, "text/html", null, null);

                    webView.setVisibility(View.VISIBLE);

                } else {
                    log.info("form download failed " + url);
                    // After a failed download, the waiting layout is hidden above and the failure
                    // layout shown here, so the WebView stays hidden.
                    View layoutFailed = findViewById(R.id.layout_failed);

                    if (layoutFailed != null) {
                        layoutFailed.setVisibility(View.VISIBLE);
                    }
                }
            }));

        }

        // Optional extras let the caller remove a card when the form opens; hideCardId defaults to
        // 0 when it is absent.
        if (intent.hasExtra("hideCardPackage")) {
            LegacyApplication.getAppComponent(this).cardModel()
                    .removeCard(intent.getStringExtra("hideCardPackage"), intent.getIntExtra("hideCardId", 0));
        }
    }

    private static void writeConsoleLog(@NonNull ConsoleMessage cm) {

        String msg = String.format("Line %s: %s", cm.lineNumber(), cm.message());

        // Maps console levels to logger levels: TIP goes to trace, and DEBUG or any unlisted level
        // goes to debug.
        switch (cm.messageLevel()) {
            case ERROR:
                logConsole.error(msg);
                break;
            case WARNING:
                logConsole.warn(msg);
                break;
            case LOG:
                logConsole.info(msg);
                break;
            case TIP:
                logConsole.trace(msg);
                break;
            case DEBUG:
            default:
                logConsole.debug(msg);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // Detaches the chrome client and blanks the page before dropping the reference; the null
        // is what stops a pending download callback.
        this.webView.setWebChromeClient(null);
        this.webView.loadUrl("about:blank");
        this.webView = null;

        // Unregisters the receivers and stops the location poll started in onCreate.
        this.formConnectionInterface.onDestroy();

        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void updateWebSettings(WebView webView) {

        webView.setBackgroundColor(Color.BLACK);

        // sets text size
        float fontSizeInPixels = getResources().getDimension(R.dimen.ui_form_text_size);
        // Converts the pixel dimension using the screen density, e.g. 24 px at density 1.5 gives
        // 16; the int cast below truncates any fraction.
        float fontSizeInDp = fontSizeInPixels / getResources().getDisplayMetrics().density; // webview font size is in DP
        log.debug("Webview font size: " + fontSizeInDp);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultFontSize((int) fontSizeInDp);

        // With caching off, each load fetches resources again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        Intent intent = this.getIntent();

        // If the launcher supplied a PendingIntent under "redirect", it is sent before finishing;
        // any failure is logged and the activity still finishes.
        if (intent != null && intent.hasExtra("redirect")) {
            try {
                PendingIntent pendingIntent = intent.getParcelableExtra("redirect");
                pendingIntent.send();
            } catch (Exception e) {
                log.error("Error processing redirect", e);
            }
        }

        // Calls finish directly instead of super.onBackPressed.
        super.finish();
    }

}
