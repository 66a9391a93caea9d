package com.norlebex.drive.jobs;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.norlebex.drive.R;
import com.norlebex.drive.account.datasync.MasterSyncService;
import com.norlebex.drive.jobs.datasync.FormProvider;
import com.norlebex.drive.jobs.datasync.FormSyncService;
import com.norlebex.drive.jobs.datasync.JobSyncService;
import com.norlebex.drive.jobs.datasync.JobsDatabase;
import com.norlebex.drive.jobs.services.JobService;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.sqlite.Sql;
import com.google.gson.JsonArray;
import com.norlebex.drive.modules.account.Core360Account;
import com.renrorel.drive.modules.cards.Card;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIn;

import static com.norlebex.drive.jobs.JobsFixture.component;
import static com.norlebex.drive.jobs.JobsFixture.idle;
import static com.norlebex.drive.jobs.JobsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs and forms: the seed's two jobs and ad hoc form synced from the stand-in, listed, run into a form and captured. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn server;
    private Core360Account account;

    @Before
    public void setUp() throws Exception {
        server = JobsFixture.start();
        // The account returned is kept because the database and model checks below are keyed by
        // it.
        account = JobsFixture.signIn(server);
        JobsFixture.sync(MasterSyncService.class, ContentUri.AUTHORITY_MASTER);
        JobsFixture.sync(JobSyncService.class, ContentUri.AUTHORITY_JOB);
    }

    @After
    public void tearDown() throws Exception {
        JobsFixture.stop(server);
    }

    private ListView listOf(JobListActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        // The list loads asynchronously, so this waits until an adapter exists and holds at least
        // one row; the same ListView is returned.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private Intent openFirstJobForm() {
        JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class).setup().get();
        ListView list = listOf(jobs);
        // Clicking the first job starts its form action; the started intent is returned without
        // launching it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(jobs).getNextStartedActivity();
    }

    @Test
    public void jobListShowsTheVehiclesJobsAndFiltersBySite() {
        // Without a filter the vehicle's two jobs are listed.
        assertEquals(2, listOf(Robolectric.buildActivity(JobListActivity.class).setup().get()).getAdapter().getCount());

        // The "siteIdFilter" extra limits the list to one site, which leaves a single job.
        Intent depot = new Intent(app, JobListActivity.class).putExtra("siteIdFilter", "site-depot");
        ListView filtered = listOf(Robolectric.buildActivity(JobListActivity.class, depot).setup().get());
        assertEquals(1, filtered.getAdapter().getCount());
        assertEquals("Delivery to Dock A", filtered.getAdapter().getItem(0).toString());
    }

    @Test
    public void formActionOpensTheFormForTheJobsAccount() {
        Intent form = openFirstJobForm();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/forms/sign.html", form.getDataString());
        // FormActivity and its host interface look the account up by the "accountId" extra
        assertNotNull(component().accountModel().getAccountLegacy(form));
        assertEquals(account.getId(), component().accountModel().getAccountLegacy(form).getId());
    }

    @Test
    public void signedCaptureIsStoredAndPushed() throws Exception {
        FormActivity form = Robolectric.buildActivity(FormActivity.class, openFirstJobForm()).setup().get();
        WebView web = form.findViewById(R.id.webView);
        // The WebView is shown once the page has loaded, so its host object can then be used.
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        FormHostInterface host = (FormHostInterface) shadowOf(web).getJavascriptInterface("host");
        // getData returns JSON whose "job" object carries the id of the job the form was opened
        // for.
        assertEquals("job-1", new JSONObject(host.getData()).getJSONObject("job").getString("_id"));

        // "onSigned" names the page function that will receive the signature.
        host.captureSignature("onSigned");
        idle();
        // The signature dialog is added by a fragment transaction; running pending transactions
        // lets findFragmentByTag see it.
        form.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((SignatureFragment) form.getFragmentManager().findFragmentByTag("CaptureSignature")).getDialog();
        AnnotationView pad = dialog.findViewById(R.id.signature);
        // One stroke, down at (10, 10), moved to (60, 40) and lifted 10 ms apart, gives the pad
        // something drawn.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The signature is returned by loading a javascript: URL that calls onSigned with a JPEG
        // data URL.
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onSigned('data:image/jpeg;base64,"));

        // The data URL is the text between "javascript:onSigned('" and the closing "');".
        String signature = js.substring("javascript:onSigned('".length(), js.length() - "');".length());
        // The page's callback stores the signature and marks the step complete, which finishes the
        // form.
        host.callback(new JSONObject().put("signature", signature).put("setStepState", "complete").toString());
        assertTrue(form.isFinishing());

        // The form sync pushes the stored capture; the first body received holds an array of
        // captures.
        JobsFixture.sync(FormSyncService.class, ContentUri.AUTHORITY_FORM);
        JsonArray pushed = server.received("capture").get(0).getAsJsonArray();
        assertEquals("job-1", pushed.get(0).getAsJsonObject().get("jobId").getAsString());
        assertEquals(signature, pushed.get(0).getAsJsonObject().get("signature").getAsString());
        // the stand-in applied the capture: the job's only step, and so the job, is complete
        assertTrue(server.items("legacy/jobState").get("job-1").get("isComplete").getAsBoolean());
    }

    @Test
    public void adhocFormFromTheListOpensInTheForm() throws Exception {
        JobsFixture.sync(FormSyncService.class, ContentUri.AUTHORITY_FORM);
        AdhocFormListActivity forms = Robolectric.buildActivity(AdhocFormListActivity.class).setup().get();
        ListView list = forms.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Fuel receipt", list.getAdapter().getItem(0).toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(forms).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/forms/fuel.html", next.getDataString());
    }

    @Test
    public void formCutOffMidDownloadShowsTheFailure() throws Exception {
        // the form's host sends the headers and the page's start, then the connection drops
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = host.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    // Request header lines are read until the blank line that ends them.
                    while (!request.readLine().isEmpty()) { }
                    // The response promises 1000 bytes but sends six; the socket then closes at
                    // the end of the try, so the body is cut short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<html>".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                }
            }).start();
            // The job's own form intent is reused with its data pointed at the local socket,
            // keeping its other extras.
            Intent intent = openFirstJobForm().setData(Uri.parse("http://127.0.0.1:" + host.getLocalPort() + "/forms/sign.html"));
            FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
            waitFor(() -> form.findViewById(R.id.layout_failed).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void jobUpdatesCardCountsRemovedJobs() {
        // The account's database is opened directly so job-2 is marked deleted before the service
        // builds its card.
        JobsDatabase db = JobsDatabase.getFactory().create(app, account);
        ContentValues deleted = new ContentValues();
        deleted.put("isDeleted", 1);
        db.update("job", "job-2", deleted);

        // Creating JobService builds the job card from the current database; idle runs the work it
        // queued.
        Robolectric.buildService(JobService.class).create();
        idle();
        Card card = null;
        for (Card c : component().cardModel().toObservableCardsChanged().blockingFirst()) {
            // The job card is the one whose package is JobService's; the last matching card is
            // kept.
            if (c.pkg.equals(JobService.class.getPackage().getName())) card = c;
        }
        assertNotNull(card);
        // The card counts the deleted job-2 as removed and the one other job as new, each count on
        // its own line.
        assertEquals("1 removed\n1 new", card.text);
    }

    @Test
    public void captureTakesTheActionsCustomFields() throws Exception {
        // The capture is created for job, step and action ids; its custom fields come from that
        // action.
        FormProvider.createCapture(app, account, JobsFixture.VEHICLE,
                new JSONObject().put("jobId", "job-1").put("stepId", "job-1-deliver").put("actionId", "job-1-sign"));
        // Sql.all selects every capture row; only the captureJson column is read.
        Cursor cursor = JobsDatabase.getFactory().create(app, account).query("capture", Sql.all(), new String[]{"captureJson"}, null);
        assertTrue(cursor.moveToFirst());
        JSONObject fields = new JSONObject(cursor.getString(0)).getJSONObject("customFields");
        cursor.close();
        // The action's "load" field is taken with its value, while no "dock" field appears in the
        // capture.
        assertEquals("L-1", fields.optString("load"));
        assertFalse(fields.has("dock"));
    }

    @Test
    public void completingTheOnlyStepCompletesTheJob() throws Exception {
        FormActivity form = Robolectric.buildActivity(FormActivity.class, openFirstJobForm()).setup().get();
        WebView web = form.findViewById(R.id.webView);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        FormHostInterface host = (FormHostInterface) shadowOf(web).getJavascriptInterface("host");
        // The step is completed through the page callback with no signature at all.
        host.callback(new JSONObject().put("setStepState", "complete").toString());

        // isComplete is stored as an integer, 1 once the job's only step is complete.
        Cursor job = JobsDatabase.getFactory().create(app, account).query("job", Sql.equals("id", "job-1"), new String[]{"isComplete"}, null);
        assertTrue(job.moveToFirst());
        assertEquals(1, job.getInt(0));
        job.close();
    }
}
