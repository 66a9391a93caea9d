package com.norlebex.drive.jobs;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.norlebex.drive.jobs.JobsFixture.component;
import static com.norlebex.drive.jobs.JobsFixture.idle;
import static com.norlebex.drive.jobs.JobsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs and forms: two jobs and an ad hoc form synced from the stand-in, listed, run into a form and captured. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JobsFixture.StandIn standIn;
    private Core360AccountData account;
    private String formUrl;

    @Before
    public void setUp() throws Exception {
        standIn = new JobsFixture.StandIn();
        formUrl = standIn.baseUrl() + "forms/sign";
        standIn.pages.put("forms/sign", "<html><body><p>Sign for the delivery</p></body></html>");
        standIn.changes.put("job", new JSONArray().put(JobsFixture.job("j1", "A", formUrl, "1")).put(JobsFixture.job("j2", "B", formUrl, "2")));
        standIn.changes.put("adhocForm", new JSONArray().put(new JSONObject()
                .put("_id", "f1").put("display", "Fuel receipt").put("form", formUrl).put("sync", new JSONObject().put("anchor", "1"))));
        standIn.changes.put("site", new JSONArray().put(new JSONObject("{'_id':'A','display':'Depot A','sync':{'anchor':'1'}}"))
                .put(new JSONObject("{'_id':'B','display':'Depot B','sync':{'anchor':'2'}}")));
        account = JobsFixture.signIn(standIn.baseUrl());
        JobsFixture.sync(MasterSyncService.class, ContentUri.AUTHORITY_MASTER);
        JobsFixture.sync(JobSyncService.class, ContentUri.AUTHORITY_JOB);
    }

    @After
    public void tearDown() {
        standIn.close();
    }

    private ListView listOf(JobListActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private Intent openFirstJobForm() {
        JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class).setup().get();
        ListView list = listOf(jobs);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(jobs).getNextStartedActivity();
    }

    @Test
    public void jobListShowsTheVehiclesJobsAndFiltersBySite() {
        assertEquals(2, listOf(Robolectric.buildActivity(JobListActivity.class).setup().get()).getAdapter().getCount());

        Intent siteA = new Intent(app, JobListActivity.class).putExtra("siteIdFilter", "A");
        ListView filtered = listOf(Robolectric.buildActivity(JobListActivity.class, siteA).setup().get());
        assertEquals(1, filtered.getAdapter().getCount());
        assertEquals("Job j1", filtered.getAdapter().getItem(0).toString());
    }

    @Test
    public void formActionOpensTheFormForTheJobsAccount() {
        Intent form = openFirstJobForm();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(formUrl, form.getDataString());
        // FormActivity and its host interface look the account up by the "accountId" extra
        assertNotNull(component().accountModel().getAccountLegacy(form));
        assertEquals(account.getId(), component().accountModel().getAccountLegacy(form).getId());
    }

    @Test
    public void signedCaptureIsStoredAndPushed() throws Exception {
        FormActivity form = Robolectric.buildActivity(FormActivity.class, openFirstJobForm()).setup().get();
        WebView web = form.findViewById(R.id.webView);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        FormHostInterface host = (FormHostInterface) shadowOf(web).getJavascriptInterface("host");
        assertEquals("j1", new JSONObject(host.getData()).getJSONObject("job").getString("_id"));

        host.captureSignature("onSigned");
        idle();
        form.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((SignatureFragment) form.getFragmentManager().findFragmentByTag("CaptureSignature")).getDialog();
        AnnotationView pad = dialog.findViewById(R.id.signature);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onSigned('data:image/jpeg;base64,"));

        String signature = js.substring("javascript:onSigned('".length(), js.length() - "');".length());
        host.callback(new JSONObject().put("signature", signature).put("setStepState", "complete").toString());
        assertTrue(form.isFinishing());

        JobsFixture.sync(FormSyncService.class, ContentUri.AUTHORITY_FORM);
        List<String> pushed = standIn.posts.get("capture");
        assertNotNull(pushed);
        JSONObject capture = new JSONArray(pushed.get(0)).getJSONObject(0);
        assertEquals("j1", capture.getString("jobId"));
        assertEquals(signature, capture.getString("signature"));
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
        assertEquals(formUrl, next.getDataString());
    }

    @Test
    public void jobUpdatesCardCountsRemovedJobs() {
        JobsDatabase db = JobsDatabase.getFactory().create(app, account);
        ContentValues deleted = new ContentValues();
        deleted.put("isDeleted", 1);
        db.update("job", "j2", deleted);

        Robolectric.buildService(JobService.class).create();
        idle();
        Card card = null;
        for (Card c : component().cardModel().toObservableCardsChanged().blockingFirst()) {
            if (c.pkg.equals(JobService.class.getPackage().getName())) card = c;
        }
        assertNotNull(card);
        assertEquals("1 removed\n1 new", card.text);
    }

    @Test
    public void captureTakesTheActionsCustomFields() throws Exception {
        FormProvider.createCapture(app, account, JobsFixture.VEHICLE,
                new JSONObject().put("jobId", "j1").put("stepId", "j1-s1").put("actionId", "j1-a1"));
        Cursor cursor = JobsDatabase.getFactory().create(app, account).query("capture", Sql.all(), new String[]{"captureJson"}, null);
        assertTrue(cursor.moveToFirst());
        JSONObject fields = new JSONObject(cursor.getString(0)).getJSONObject("customFields");
        cursor.close();
        assertEquals("L-j1", fields.optString("load"));
        assertFalse(fields.has("dock"));
    }
}
