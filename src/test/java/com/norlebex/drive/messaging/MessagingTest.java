/*
 * Exercises the messaging screen, the unread-message card and the settings screen under
 * Robolectric against a test server. setUp starts the server and signs in, and tearDown stops it,
 * so every test begins from the same seed. serveMessages puts dispatch messages on the server and
 * runs one message sync so the local provider holds them. The tests then drive MessageActivity,
 * the card model or SettingsActivity, and check provider rows through rows, list counts through
 * list, payloads the server received, or the services the app started.
 */
package com.norlebex.drive.messaging;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.AppStart;
import com.norlebex.drive.jobs.JobsFixture;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.messaging.datasync.MessageProvider;
import com.norlebex.drive.messaging.datasync.MessageSyncService;
import com.norlebex.drive.messaging.services.MessageService;
import com.norlebex.drive.messaging.settings.SettingsActivity;
import com.norlebex.drive.modules.account.Core360Account;
import com.renrorel.drive.modules.cards.Card;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;

import static com.norlebex.drive.jobs.JobsFixture.component;
import static com.norlebex.drive.jobs.JobsFixture.idle;
import static com.norlebex.drive.jobs.JobsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messaging: the conversation synced from the stand-in (the seed's welcome message msg-1 and dispatch's messages m1...),
 * sending, pulling, the unread card and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * The Robolectric application; its content resolver serves both the rows queries and
     * MessageProvider.markAsViewed.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn server;
    private Core360Account account;

    /** Dispatch sends messages m{from}..m{to} to Truck 101 (ibd-veh-101 on the server) a second apart after msg-1, then the app syncs. */
    private void serveMessages(int from, int to) throws Exception {
        for (int i = from; i <= to; i++) {
            // The JSON uses single quotes, which Gson's lenient parseString accepts.
            server.put("legacy/message", JsonParser.parseString(String.format("{'_id':'m%d','vehicleId':'ibd-veh-101','text':'Message %d',"
                    + "'whenSent':'2026-01-05T08:%02d:%02d.000Z','source':{'type':'dispatch'}}", i, i, i / 60, i % 60)).getAsJsonObject());
        }
        // One sync runs after all the puts, so the app pulls the whole batch in a single pass.
        JobsFixture.sync(MessageSyncService.class, ContentUri.AUTHORITY_MESSAGE);
    }

    @Before
    public void setUp() throws Exception {
        server = JobsFixture.start();
        account = JobsFixture.signIn(server);
    }

    @After
    public void tearDown() throws Exception {
        JobsFixture.stop(server);
    }

    /**
     * Counts the signed-in account's message rows that match a raw SQL selection; a null selection
     * counts every row. Only the id column is asked for because just the count is used, and the
     * cursor is closed before returning.
     */
    private int rows(String selection) {
        Cursor cursor = app.getContentResolver().query(ContentUri.getMessageUri(account), new String[]{"id"}, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The pull-to-refresh widget wraps the real ListView, so counts and items are read from the
     * inner view the activity fills.
     */
    private static ListView list(MessageActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.messageSpace)).getRefreshableView();
    }

    @Test
    public void conversationIsReadAndSentMessagesAreSynced() throws Exception {
        // Two dispatch messages plus the seeded welcome message msg-1 make the three list items.
        // Opening the screen marks all three viewed, which the whenViewed count confirms.
        serveMessages(1, 2);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> list(activity).getCount() == 3);
        waitFor(() -> rows("whenViewed IS NOT NULL") == 3);

        EditText input = activity.findViewById(R.id.edittext_input);
        input.setText("On my way");
        activity.sendClicked(input);
        // A sent message is appended at the end of the conversation, so the last position holds
        // it.
        int shown = list(activity).getCount();
        assertEquals("On my way", ((Message) list(activity).getItemAtPosition(shown - 1)).textMessage);
        // Input that is only whitespace sends nothing: the count stays at shown.
        input.setText("   ");
        activity.sendClicked(input);
        assertEquals(shown, list(activity).getCount());
        // Exactly one outgoing row (direction 0) waits for upload with syncStatus 1; the blank
        // send added no row.
        assertEquals(1, rows("direction = 0 AND syncStatus = 1"));

        // The outbox and status flags make this sync upload the pending message and the viewed
        // statuses. Afterwards no row keeps a syncStatus.
        Bundle push = new Bundle();
        push.putBoolean("outbox", true);
        push.putBoolean("status", true);
        JobsFixture.sync(MessageSyncService.class, ContentUri.AUTHORITY_MESSAGE, push);
        assertTrue(server.received("message").get(0).toString().contains("On my way"));
        assertTrue(server.received("message/status").get(0).toString().contains("viewed"));
        assertEquals(0, rows("syncStatus IS NOT NULL"));
    }

    /**
     * setSelection takes effect only on the next layout, so the list is measured and laid out
     * again at its current size. The pull widget then sees the list actually at its top or bottom.
     */
    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * Sends a down event, four move events each a quarter of the way and 10 ms apart, then an up
     * event at 50 ms. For example, 20 to 600 moves through y = 165, 310, 455 and 600.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void pullingDownLoadsOlderMessagesAndPullingUpSyncsTheInbox() throws Exception {
        // 105 dispatch messages plus msg-1 make 106 rows, and the screen's first page holds 100 of
        // them. Pulling down at the top loads the remaining 6.
        serveMessages(1, 105);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView pull = activity.findViewById(R.id.messageSpace);
        waitFor(() -> list(activity).getCount() == 100);

        scrollTo(list(activity), 0);
        drag(pull, 20, 600);
        assertTrue(pull.isRefreshing());
        waitFor(() -> list(activity).getCount() == 106);

        // The shadow counts sync requests per account and authority. Reading the count before the
        // pull proves that the upward pull asked for exactly one more sync.
        ShadowContentResolver.Status syncs = ShadowContentResolver.getStatus(component().accountModel().getAndroidAccount(), ContentUri.AUTHORITY_MESSAGE);
        int requested = syncs.syncRequests;
        // Position 105 is the last of the 106 items, and dragging from 290 up to 10 pulls from the
        // end of the list.
        scrollTo(list(activity), 105);
        drag(pull, 290, 10);
        assertTrue(pull.isRefreshing());
        assertEquals(requested + 1, syncs.syncRequests);
    }

    @Test
    public void unreadMessagesShowACardAndBeepUntilViewed() throws Exception {
        // initialize makes the messaging model watch for unread messages. With msg-1, m1 and m2
        // unread, its card is shown under the messaging package with id 1.
        serveMessages(1, 2);
        component().messagingModel().initialize();
        idle();
        assertTrue(component().cardModel().isInDisplay("com.norlebex.drive.messaging", 1));

        serveMessages(3, 3);
        idle();
        // The card's quantity counts every unread message, msg-1 included: three before m3 arrives
        // and four after.
        assertEquals(4, card().quantity);

        // Marking all four messages viewed leaves nothing unread, so the card is removed.
        MessageProvider.markAsViewed(app, account, new String[]{"msg-1", "m1", "m2", "m3"});
        idle();
        assertFalse(component().cardModel().isInDisplay("com.norlebex.drive.messaging", 1));

        // Drains every service the app started, in order. The beep must have started, and a stop
        // must come after that start.
        List<String> actions = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) actions.add(started.getAction());
        assertTrue(actions.indexOf(MessageService.ACTION_START_BEEP) >= 0);
        assertTrue(actions.lastIndexOf(MessageService.ACTION_STOP_BEEP) > actions.indexOf(MessageService.ACTION_START_BEEP));
    }

    /**
     * Takes the first card list the observable emits and returns the messaging package's card, or
     * null when none is shown.
     */
    private Card card() {
        for (Card c : component().cardModel().toObservableCardsChanged().blockingFirst()) {
            if (c.pkg.equals("com.norlebex.drive.messaging")) return c;
        }
        return null;
    }

    @Test
    public void settingsScreenShowsTheMessagePreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Finding the preference title among the visible texts proves the preference screen was
        // inflated into the activity.
        assertTrue(AppStart.visibleTexts(settings.getWindow().getDecorView()).contains("Repeat new message beep"));
    }

    @Test
    public void withoutVehicleTheScreenSendsToWelcome() {
        // A null vehicle and an empty array leave the account without a vehicle assignment. The
        // message screen then starts MessageWelcomeActivity and finishes itself.
        component().assignmentModel().setAssignment(account, null, new String[0]);
        idle();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
