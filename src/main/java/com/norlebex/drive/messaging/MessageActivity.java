/*
 * Shows the chat-style message thread for the account's primary vehicle, sends new messages and
 * lets the driver compose them by typing, speech or canned text. A content observer on the message
 * URI and the pull-to-refresh list both restart one cursor loader whose SQL row limit grows in
 * steps of 100. onLoadFinished compares the new row count and limit against the previous load to
 * decide whether a load was a reset, a successful or empty "load more", or a plain refresh. The
 * counters previousMessageCount, previousLimit and limit are the shared state that ties each
 * loader restart to the branch its result takes.
 */
package com.norlebex.drive.messaging;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.Filters;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.AssignmentActivity;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.UiRunnable;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.LocationHelper;
import com.norlebex.drive.lib.helpers.SoftKeyboardStateHelper;
import com.norlebex.drive.lib.helpers.SpeechHelper;
import com.norlebex.drive.lib.models.NavigationStrategy;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.messaging.datasync.MessageProvider;
import com.norlebex.drive.messaging.datasync.MessagingDatabase;
import com.norlebex.drive.messaging.settings.SettingsActivity;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.VehicleHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MessageActivity
    extends AssignmentActivity
    implements LoaderManager.LoaderCallbacks<Cursor>, LocationListener,
    CannedMessageFragment.OnCannedMessageSelectedListener
{
    /**
     * Pull down asks for older messages, pull up triggers an inbox sync; the list is bound to
     * messageAdapter in setUpMessageListView.
     */
    private PullToRefreshListView messageList;
    private MessageAdapter messageAdapter;
    /**
     * Row count of the last applied load; MESSAGE_COUNT_RESET (-1) marks that the next non-empty
     * load should replace the list and scroll to the end.
     */
    private int previousMessageCount = 0;
    /**
     * Limit used by the previous load; when it differs from limit, onLoadFinished treats the
     * result as a "load more" attempt.
     */
    private int previousLimit = 0;
    /**
     * Row limit written into the query's ORDER BY clause; starts at 100 and grows by MESSAGE_BULK
     * on each pull-down.
     */
    private int limit = 100;
    /**
     * Row to align to the bottom when a plain refresh completes; Integer.MAX_VALUE is passed as
     * the target row when the end of the list is wanted.
     */
    private int messageListPosition = 0;
private CardModel cardModel;
    private static final int MESSAGE_BULK = 100;
    private static final String MESSAGE_COUNT = "MessageCount";
    private static final String MESSAGE_LIMIT = "MessageLimit";
    private static final String MESSAGE_LIST_POSITION = "MessageListPosition";
    private static final int MESSAGE_COUNT_RESET = -1;
    /**
     * The list counts as "near the end" when the last visible row is within this many rows of the
     * last row.
     */
    private static final int MESSAGE_LIST_END_PROXIMITY = 3;
    private static final String SPACE = " ";
    private static final String FULL_STOP = ".";

    /**
     * Every restartLoader call uses this one id, so each restart replaces the same loader and only
     * its latest result is delivered.
     */
    private static final int LOADER_ID = 1;
    /**
     * Request code for the speech recognizer; onActivityResult matches it to route results into
     * the input box.
     */
    private static final int RESULT_SPEECH = 1;
    private EditText input;
    private LinearLayout speechLayout;
    /**
     * These four futures hold delayed UI work from load-more results; cancelFutures cancels them
     * before a new loader is created.
     */
    private ScheduledFuture refreshCompleteFuture;
    private ScheduledFuture refreshCompleteScrollFuture;
    private ScheduledFuture hideRefreshIconFuture;
    private ScheduledFuture closeRefreshHeaderFooterFuture;
    /**
     * A single scheduler thread runs the delayed tasks one at a time.
     */
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private boolean cannedMessagesEnabled;
    private Policy.PolicyChangeListenerImpl cannedMessagePolicyChangeListener;


    /**
     * The Handler is created when the activity is constructed, so change callbacks are delivered
     * on that thread's looper.
     */
    private ContentObserver messageObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            Assignment assignment = getAssignment();

            if (getAccount() != null && assignment.primaryVehicleId != null)
            {
                // If the user was already reading the newest rows, the refresh keeps them at the
                // end; otherwise it keeps the row they were looking at.
                if (isMessageListNearEnd())
                {
                    refreshMessagesAndShowEndOfMessageList();
                }
                else
                {
                    refreshMessagesAndReturnToCurrentPosition();
                }
            }
            else
            {
                // Without an account or vehicle the list is emptied instead of queried.
                clearMessages();
            }
        }
    };



    @Override
    protected void onAccountChanged(Core360Account account)
    {
        // Sync is enabled only when an account is present, but the observer is re-registered in
        // both cases.
        if (account != null)
            MessageProvider.enableSync(this);

        // Unregistering first keeps a single registration, now bound to the new account's message
        // URI.
        getContentResolver().unregisterContentObserver(messageObserver);
        getContentResolver().registerContentObserver(ContentUri.getMessageUri(account), true, messageObserver);

        super.onAccountChanged(account);
    }

    @Override
    protected void onPrimaryVehicleChanged()
    {
        Assignment assignment = getAssignment();
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            // Shows the primary vehicle as the toolbar subtitle.
            String vehicleName = VehicleHelper.getPrimaryVehicleSubtitle(this, assignmentModel.getPrimaryVehicleLegacy(getAccount(), assignment));
actionBar.setSubtitle(vehicleName);
        }

        // Old rows belong to the previous vehicle, so they are dropped before the reload starts.
        clearMessages();

        if (assignment.primaryVehicleId != null)
            resetMessages();

        super.onPrimaryVehicleChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The base class can finish the activity during its own onCreate; nothing below runs in
        // that case.
        if (this.isFinishing())
            return;

        cardModel = LegacyApplication.getAppComponent(this).cardModel();

        setContentView(R.layout.activity_message);

        ActivityHelper.setupToolbar(this, R.id.statusBar, true);

        // Must run before setUpInputTextControl and setUpButtonControls, which both read
        // cannedMessagesEnabled.
        cannedMessagesEnabled = loadPolicySettingForCannedMessages();

        setUpMessageListView();
        setUpInputTextControl();
        setUpRemoveLastControl();
        setUpButtonControls();
ActivityHelper.showOverflowMenu(this);
        attachSoftKeyboardListener();

        getContentResolver().registerContentObserver(ContentUri.getMessageUri(getAccount()), true, messageObserver);

        // Created here but only registered between onResume and onPause.
        cannedMessagePolicyChangeListener = getCannedMessagePolicyChangeListener();

        if (savedInstanceState != null)
        {
            // Restores list position, row limit and count saved in onSaveInstanceState before the
            // list is refreshed.
            messageListPosition = savedInstanceState.getInt(MESSAGE_LIST_POSITION, 0);
            limit = savedInstanceState.getInt(MESSAGE_LIMIT, MESSAGE_BULK);
            previousMessageCount = savedInstanceState.getInt(MESSAGE_COUNT, 0);

            refreshMessages(messageListPosition);
        }

        // Runs last so the subtitle and message list reflect the current vehicle; it clears the
        // list and restarts the loader with the reset counters.
        onPrimaryVehicleChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (this.isFinishing())
            return;

        if (!isSignedIn())
            return;

        // Hides cards whose package matches this regex while the screen is in the foreground;
        // onPause removes the filter.
        cardModel.setFilter(Filters.removePackageRegexMatch("com\\.itelematic\\.drive\\.messaging\\..*"));

        // With no assigned vehicle there is nothing to show, so the welcome screen replaces this
        // one.
        if (getAssignment().primaryVehicleId == null)
        {
            startActivity(new Intent(this, MessageWelcomeActivity.class));
            this.finish();
            return;
        }

        android.content.res.Configuration config = getResources().getConfiguration();

        // speechLayout is looked up only in landscape, the only orientation in which the keyboard
        // handlers touch it.
        if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
            speechLayout = findViewById(R.id.speechLayout);

        cannedMessagePolicyChangeListener.register();
    }

    @Override
    protected void onPause()
    {
        // Mirrors the register call in onResume so policy changes are only handled while visible.
        cannedMessagePolicyChangeListener.unregister();

        // Clears the card filter set in onResume.
        cardModel.setFilter(null);
        closeSoftKeyboard();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        getContentResolver().unregisterContentObserver(messageObserver);
super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Saves the last visible row so onCreate can refresh to the same place after recreation.
        outState.putInt(MESSAGE_LIST_POSITION, messageList.getRefreshableView().getLastVisiblePosition());
        outState.putInt(MESSAGE_LIMIT, limit);
        outState.putInt(MESSAGE_COUNT, previousMessageCount);

        super.onSaveInstanceState(outState);
    }

    private Policy.PolicyChangeListenerImpl getCannedMessagePolicyChangeListener()
    {
        // Reacts only to the canned-message policy key: any non-null value enables canned messages
        // and swaps the visible button.
        return new Policy.PolicyChangeListenerImpl(this, getAccount(), "com.norlebex.drive.policy.CANNED_MESSAGE")
        {
            @Override
            public void onChange(String packageUri, String policyValue)
            {
                if (packageUri.equals("com.norlebex.drive.policy.CANNED_MESSAGE"))
                {
                    cannedMessagesEnabled = policyValue != null;
                    setUpButtonControls();
                }
            }
        };
    }

    //region Messages

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Pending UI tasks from an earlier load would apply an older message array after this new
        // load, so they are cancelled first.
        cancelFutures();

        Assignment assignment = getAssignment();

        // Without account or vehicle a loader yielding null is returned; onLoadFinished ignores
        // the null cursor.
        if (getAccount() == null || assignment.primaryVehicleId == null)
            return new AsyncTaskLoader<Cursor>(this)
            {
                @Override
                public Cursor loadInBackground()
                {
                    return null;
                }
            };

        Uri locationMessageUri = ContentUri.getMessageUri(getAccount());

        String selection = "vehicleId = ?";
        String[] selectionArgs = new String[]
                {
                        assignment.primaryVehicleId
                };

        // The limit is appended to the sort order, e.g. limit 200 gives "whenSent DESC LIMIT 200",
        // so only the newest rows up to the limit are returned.
        String orderBy = "whenSent DESC LIMIT " + limit;

        return new CursorLoader(this, locationMessageUri, Message.projection(), selection, selectionArgs, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The loader without an account or vehicle yields a null cursor: nothing to show.
        if (cursor == null)
            return;

        try
        {
            Message[] messages = Message.fromCursor(cursor);
            int currentMessageCount = messages.length;

            // Example: after a reset previousMessageCount is -1, so a load of 37 rows replaces the
            // list and jumps to the end.
            if (previousMessageCount == MESSAGE_COUNT_RESET && currentMessageCount > 0)
            {
                onResetMessagesComplete(messages);
            }
            else if (currentMessageCount != previousMessageCount && limit != previousLimit)
            {
                onLoadMoreMessagesSuccess(messages);
            }
            else if (currentMessageCount == previousMessageCount && limit != previousLimit)
            {
                onLoadMoreMessagesFailure(messages);
            }
            else
            {
                onRefreshMessagesComplete(messages);
            }
        }
        finally
        {
            // Leaves the cursor at its position before the first row once the rows have been read
            // into Message objects.
            cursor.moveToPosition(-1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    /**
     * Sets the -1 sentinel and a limit of 100 so the next load goes through
     * onResetMessagesComplete.
     */
    private void resetMessages()
    {
        previousMessageCount = MESSAGE_COUNT_RESET;
        previousLimit = 0;
        limit = MESSAGE_BULK;

        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * Records count and limit so later loads compare against this baseline.
     */
    private void onResetMessagesComplete(Message[] messages)
    {
        previousMessageCount = messages.length;
        previousLimit = limit;

        messageAdapter.replaceAll(messages);
        processMessagesAsViewed();
        showEndOfMessageList();
    }

    /**
     * previousLimit keeps the old value so onLoadFinished sees the difference, e.g. 100 to 200.
     */
    private void loadMoreMessages()
    {
        previousLimit = limit;
        limit += MESSAGE_BULK;

        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * synchronized with the scheduling methods so futures are not replaced while being cancelled;
     * cancel(false) lets a task already running finish.
     */
    private synchronized void cancelFutures()
    {
        if (refreshCompleteFuture != null)
            refreshCompleteFuture.cancel(false);

        if (refreshCompleteScrollFuture != null)
            refreshCompleteScrollFuture.cancel(false);

        if (hideRefreshIconFuture != null)
            hideRefreshIconFuture.cancel(false);

        if (closeRefreshHeaderFooterFuture != null)
            closeRefreshHeaderFooterFuture.cancel(false);
    }

    private synchronized void onLoadMoreMessagesSuccess(final Message[] messages)
    {
        // Updating previousLimit now makes later refreshes take the refresh branch;
        // previousMessageCount is only updated when the rows are applied.
        previousLimit = limit;

        // The spinner closes at 2000 ms and the rows are swapped in at 2200 ms, so the list
        // changes after the header has collapsed.
        refreshCompleteFuture = worker.schedule(new UiRunnable(MessageActivity.this)
        {
            public void uiRun()
            {
                messageList.onRefreshComplete();
            }
        }, 2000, TimeUnit.MILLISECONDS);

        refreshCompleteScrollFuture = worker.schedule(new UiRunnable(MessageActivity.this)
        {
            public void uiRun()
            {
                int originalCount = messageList.getRefreshableView().getCount();
                messageAdapter.replaceAll(messages);
                processMessagesAsViewed();
                int currentCount = messageList.getRefreshableView().getCount();

                // Example: 100 rows before and 200 after gives index 99, which is aligned to the
                // top of the list.
                alignToTopOfMessageList((currentCount - originalCount) - 1);
                previousMessageCount = messages.length;
            }
        }, 2200, TimeUnit.MILLISECONDS);
    }

    private synchronized void onLoadMoreMessagesFailure(final Message[] messages)
    {
        // Restores the previous limit so the next pull-down asks for the same extra batch again
        // rather than a larger one.
        limit = previousLimit;

        // After 1 s the spinner is hidden and the header says there are no more messages; at 4 s
        // the header closes and the list shows its first row.
        hideRefreshIconFuture = worker.schedule(new UiRunnable(MessageActivity.this)
        {
            public void uiRun()
            {
                messageList.getLoadingLayoutProxy().setRefreshingIconVisibility(false);
                messageList.getLoadingLayoutProxy().setHeaderText(getString(R.string.messages_no_more));
            }
        }, 1000, TimeUnit.MILLISECONDS);

        closeRefreshHeaderFooterFuture = worker.schedule(new UiRunnable(MessageActivity.this)
        {
            public void uiRun()
            {
                messageList.onRefreshComplete();
                messageAdapter.replaceAll(messages);
                processMessagesAsViewed();
                showBeginningOfMessageList();
            }
        }, 4000, TimeUnit.MILLISECONDS);
    }


    /**
     * Setting previousLimit equal to limit makes onLoadFinished choose the plain-refresh branch
     * for this load.
     */
    private void refreshMessages(int messagePosition)
    {
        messageListPosition = messagePosition;
        previousLimit = limit;

        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }


    private void refreshMessagesAndReturnToCurrentPosition()
    {
        // The last visible row is kept so the refreshed list can be aligned back to it.
        int messagePosition = messageList.getRefreshableView().getLastVisiblePosition();

        refreshMessages(messagePosition);
    }

    private void refreshMessagesAndShowEndOfMessageList()
    {
        refreshMessages(Integer.MAX_VALUE);
    }

    private void onRefreshMessagesComplete(Message[] messages)
    {
        messageAdapter.replaceAll(messages);
        processMessagesAsViewed();

        // Aligns the saved row to the bottom edge, keeping the reader's place or the end of the
        // list.
        alignToBottomOfMessageList(messageListPosition);
    }

    /**
     * Resets the same counters as resetMessages without restarting the loader; the null check
     * covers calls before the adapter exists.
     */
    private void clearMessages()
    {
        previousMessageCount = MESSAGE_COUNT_RESET;
        previousLimit = 0;
        limit = MESSAGE_BULK;

        if (messageAdapter != null)
            messageAdapter.clear();
    }

    //endregion Messages

    private void processMessagesAsViewed()
    {
        // Mark received messages that have not been viewed yet as viewed
        List<String> messageIds = new ArrayList<String>();

        // Scans every row currently in the adapter, not only visible ones.
        for (int i = 0; i < messageAdapter.getCount(); i++)
        {
            Message item = messageAdapter.getItem(i);
            if (!item.fromUser && !item.isViewed)
            {
                messageIds.add(item.id);
            }
        }

        // Only received, unviewed ids are sent, in one call; if none qualify the provider is not
        // called.
        if (messageIds.size() > 0)
        {
            String[] messageIdArray = new String[messageIds.size()];
            messageIds.toArray(messageIdArray);
            MessageProvider.markAsViewed(this, getAccount(), messageIdArray);
        }
    }

    private void setUpRemoveLastControl()
    {
        ImageView removeLast = findViewById(R.id.removeLast);

        // The control may be absent from the layout, so the long-press handler is attached only
        // when it exists.
        if (removeLast != null)
        {
            removeLast.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A long press clears the whole input; removeWordClicked handles single-word
                    // removal.
                    input.setText("");
                    return true;
                }
            });
        }
    }

    private void setUpInputTextControl()
    {
        input = findViewById(R.id.edittext_input);

        // The hint reflects the canned-message policy read in onCreate.
        input.setHint(cannedMessagesEnabled ?
                getText(R.string.message_canned_send_hint) :
                getText(R.string.message_send_hint));

        input.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Send on any editor action as long as there is text to send
                if (input.getText() != null && !input.getText().toString().equals(""))
                {
                    sendClicked(v);
                    return true;
                }

                return false;
            }
        });
    }

    private void setUpButtonControls()
    {
        // Exactly one of the canned-message and record buttons is visible, chosen by
        // cannedMessagesEnabled.
        final ImageView gone = findViewById(R.id.cannedMessage);
        final ImageView visible = findViewById(R.id.record);
        gone.setVisibility(cannedMessagesEnabled ? View.VISIBLE : View.GONE);
        visible.setVisibility(cannedMessagesEnabled ? View.GONE : View.VISIBLE);
    }

    public boolean loadPolicySettingForCannedMessages()
    {
        // Any non-null policy value counts as enabled.
        String policyValue = Policy.getPolicy(this, getAccount(), "com.norlebex.drive.policy.CANNED_MESSAGE");
        return policyValue != null;
    }

//region Keyboard

    private void attachSoftKeyboardListener()
    {
        // The content root is watched so keyboard open and close can be detected from layout
        // changes.
        final View activityRootView = findViewById(android.R.id.content);
        SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(activityRootView);

        helper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener()
        {

            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx)
            {
                Log.d("KEYBOARD", "opened");
                adjustViewForSoftKeyboardOpenEvent();
            }

            @Override
            public void onSoftKeyboardClosed()
            {
                Log.d("KEYBOARD", "closed");
                adjustViewForSoftKeyboardCloseEvent();
            }
        });

    }

    private void adjustViewForSoftKeyboardCloseEvent()
    {
        android.content.res.Configuration config = getResources().getConfiguration();

        // In landscape the speech controls reappear and the hint is restored when the keyboard
        // closes.
        if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
        {
            speechLayout.setVisibility(View.VISIBLE);
            input.setHint(R.string.message_send_hint);
        }
    }

    private void adjustViewForSoftKeyboardOpenEvent()
    {
        android.content.res.Configuration config = getResources().getConfiguration();

        // In landscape the speech controls and hint are hidden to leave room while the keyboard is
        // open.
        if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
        {
            input.setHint("");
            speechLayout.setVisibility(View.GONE);
        }
    }

    private void showSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggling the keyboard on, used after a canned message selects its placeholder.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void closeSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the input field's window token.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private void setUpMessageListView()
    {
        // initial setup of the view
        final MessageViewManager messageViewManager = new MessageViewManager(this, new IMessageController()
        {
            public void navigateTo(Message message)
            {
                NavigationStrategy.navigateTo(MessageActivity.this, getAccount(),
                        message.latitude, message.longitude);
            }

            public void speak(Message message)
            {
                SpeechHelper.speakText(MessageActivity.this, message.textMessage);
            }

            public void copyText(Message message)
            {
                Toast.makeText(MessageActivity.this, "Message Copied To Clipboard", Toast.LENGTH_LONG).show();

                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Message", message.textMessage);
                clipboard.setPrimaryClip(clip);
            }
        });

        messageAdapter = new MessageAdapter()
        {
            @Override
            protected View bind(View rootView, ViewGroup viewGroup, Message message)
            {
                // Each row view is built by the view manager from the message.
                return messageViewManager.getView(rootView, viewGroup, message);
            }
        };

        messageList = findViewById(R.id.messageSpace);
        // Stack-from-bottom keeps the newest rows against the bottom edge, as in a chat view.
        messageList.setScrollingWhileRefreshingEnabled(false);
        messageList.getRefreshableView().setStackFromBottom(true);

        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // load the next batch of older messages
                loadMoreMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {

                // Pull-up starts an inbox sync; new rows arrive through the content observer.
                MessageProvider.syncInbox(MessageActivity.this);

                // The refresh indicator closes after 5 s regardless of whether the sync has
                // finished.
                new Handler().postDelayed(() -> {
                    messageList.onRefreshComplete();
                },5000);
            }
        });

        // Transcript mode is off so data changes do not auto-scroll the list; each load positions
        // the list itself.
        messageList.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        messageList.getLoadingLayoutProxy().setPullLabelTop(getString(R.string.pull_label_top));
        messageList.getLoadingLayoutProxy().setReleaseLabelTop(getString(R.string.pull_release_label_top));
        messageList.getLoadingLayoutProxy().setRefreshingLabelTop(getString(R.string.pull_refreshing_label_top));

        messageList.getLoadingLayoutProxy().setPullLabelBottom(getString(R.string.pull_label_bottom));
        messageList.getLoadingLayoutProxy().setReleaseLabelBottom(getString(R.string.pull_release_label_bottom));
        messageList.getLoadingLayoutProxy().setRefreshingLabelBottom(getString(R.string.pull_refreshing_label_bottom));

        messageList.setAdapter(messageAdapter);
    }

    private void alignToTopOfMessageList(int index)
    {
        // Places the row at index flush with the top of the list.
        messageList.getRefreshableView().setSelectionFromTop(index, 0);
    }

    private void alignToBottomOfMessageList(int index)
    {
        // Places the row's top 10 px above the bottom edge so the row ends up at the bottom.
        int fromTop = messageList.getHeight() - 10;

        messageList.getRefreshableView().setSelectionFromTop(index, fromTop);
    }

    private void showBeginningOfMessageList()
    {
        alignToTopOfMessageList(0);
    }

    private void showEndOfMessageList()
    {
        // Index of the last row; with an empty list this is -1.
        int index = messageList.getRefreshableView().getCount() - 1;
        alignToBottomOfMessageList(index);
    }

    private boolean isMessageListNearEnd()
    {
        // Example: with 50 rows and the last visible at index 47, 47 >= 50 - 3 so the list counts
        // as near the end.
        return messageList.getRefreshableView().getLastVisiblePosition() >=
                messageList.getRefreshableView().getCount() - MESSAGE_LIST_END_PROXIMITY;
    }



    //endregion Keyboard

    //region Event Handlers

    public void readClicked(View v)
    {
        // Reads the current draft aloud if it is not empty.
        if (input.getText() != null && !input.getText().toString().equals(""))
            SpeechHelper.speakText(this, input.getText().toString());
    }

    public void recordClicked(View v)
    {
        recordSpeech();
    }

    public void cannedMessageClicked(View v)
    {
        CannedMessageFragment fragment = CannedMessageFragment.create(getAccount());

        // Retaining the dialog fragment keeps it across configuration changes.
        fragment.setRetainInstance(true);
        fragment.show(getFragmentManager(), fragment.getClass().getSimpleName());
    }

    public void removeWordClicked(View v)
    {
        if (input.getText() != null && !input.getText().toString().equals(""))
        {
            String text = input.getText().toString();
            int selectionStart = input.getSelectionStart();

            // Text with no space or full stop is a single word, so the whole input is cleared.
            if (text.contains(SPACE) || text.contains(FULL_STOP))
            {
                RefactoredMessage message = getRefactoredMessage(text, selectionStart);

                try
                {
                    input.setText(message.value);
                    input.setSelection(message.cursorPosition);
                }
                catch (Exception e)
                {
                    // If the result cannot be applied, the text is cut to the computed length
                    // instead.
                    input.setText(text.substring(0, message.length));
                    input.setSelection(message.length);
                }
            }
            else
            {
                input.setText("");
            }
        }
    }

    /**
     * Removes the word that contains curPos together with one following separator. Example: "hello
     * big world" with curPos 9: lengths accumulate 6, then 10; 10 >= 9, so cursorPosition becomes
     * 10 - 3 - 1 = 6 and characters 6 to 10 are removed, giving "hello world" with the cursor at
     * 6. With curPos 0 the text is returned unchanged.
     */
    public static RefactoredMessage getRefactoredMessage(String fullMessage, int curPos)
    {
        RefactoredMessage message = new RefactoredMessage();
        message.cursorPosition = curPos;
        message.length = 0;

        if (message.cursorPosition != 0)
        {
            // Splits on each single space or full stop, so each word plus one separator accounts
            // for word length + 1 characters.
            String[] words = fullMessage.split(" |\\.");

            for (String word : words)
            {
                message.length += word.length() + 1;

                if (message.length >= message.cursorPosition)
                {
                    message.cursorPosition = message.length - word.length() - 1;
                    StringBuilder stringBuilder = new StringBuilder(fullMessage);
                    stringBuilder.replace(message.cursorPosition, message.length, "");
                    message.value = stringBuilder.toString();

                    break;
                }
            }
        }
        else
        {
            message.value = fullMessage;
        }

        return message;
    }

    public void sendClicked(View v)
    {
        // The click can arrive before the input is set up or with no text.
        if (input == null || input.getText() == null)
            return;

        String text = input.getText().toString();

        // Whitespace-only drafts are not sent.
        if (text.trim().isEmpty())
            return;

        ContentValues values = new ContentValues();
        long now = DateHelper.getUtcTime(new Date());
        String vehicleId = getAssignment().primaryVehicleId;
        // A new random id keys both the stored row and the row shown immediately in the adapter.
        String id = UUID.randomUUID().toString();
        values.put("id", id);
        values.put("text", text);
        values.put("vehicleId", vehicleId);
        values.put("whenSent", now);
        values.put("direction", 0);
        values.put("syncStatus", 1);
        values.put("anchor", UUID.randomUUID().toString());

        // Coordinates are attached only when a last known location exists for the vehicle;
        // otherwise the row has no position.
        Location location = LocationHelper.getLastKnownLocation(this, getAccount(), getAssignment().primaryVehicleId);

        if (location != null)
        {
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
        }
        else
        {
            log.info("No location available");
        }

        MessagingDatabase db = (MessagingDatabase) MessagingDatabase.getFactory().create(this, getAccount());
        // The row is written straight to the local database before the outbox sync is requested.
        db.upsert("message", values);

        Message message = new Message();
        message.id = id;
        message.textMessage = text;
        message.when = now;
        message.fromUser = true;

        // The sent message is shown at once; the next loader result replaces the whole adapter
        // from the database.
        messageAdapter.add(message);

        MessageProvider.syncOutbox(this);

        // After sending, the input is cleared, the keyboard hidden and the list moved to its last
        // row.
        input.setText("");
        closeSoftKeyboard();
        showEndOfMessageList();
    }

    private void recordSpeech()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");

        try
        {
            // The input is cleared only after the recognizer was started; if none is installed the
            // toast is shown and the text kept.
            startActivityForResult(intent, RESULT_SPEECH);
            input.setText("");

        }
        catch (ActivityNotFoundException a)
        {
            Toast.makeText(this, "Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_SPEECH)
        {
            if (resultCode == RESULT_OK && null != data)
            {
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // The first recognition result replaces the draft; a missing result list clears
                // it.
                input.setText(text != null ? text.get(0) : "");
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.message, menu);
        // Adds policy-driven menu entries after the message menu is inflated.
        ActivityHelper.attachMenuFromPolicy(this, getAccount(), menu, R.string.help_title, "messages");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_sync_now)
        {
            // Both menu actions are consumed here; other items fall back to the base class.
            MessageProvider.syncNow(this);
            return true;
        }
        else if (item.getItemId() == R.id.message_settings)
        {
            displaySettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void displaySettings()
    {
        startActivity(new Intent(this, SettingsActivity.class));
    }


    //endregion Event Handlers

    //region Events

    @Override
    public void onLocationChanged(Location location)
    {
        // Location callbacks only log; sendClicked reads the last known location itself.
        log.info("onLocationChanged " + location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        log.info("onStatusChanged " + provider);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        log.info("onProviderEnabled " + provider);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        log.info("onProviderDisabled " + provider);
    }

    //endregion
/*Start - Handle canned message selected*/
    @Override
    public void onCannedMessageSelected(CannedMessage message)
    {
        input.setText(message.text);

        // "###" marks a placeholder the user is expected to fill in
        final String bracket = "###";
        // Example: "Arriving in ### minutes" finds the marker at 12, so characters 12 to 15 are
        // selected and typing replaces them.
        int position = message.text.indexOf(bracket);

        if (position == -1)
        {
            // No placeholder: the cursor goes to the end of the inserted text.
            input.setSelection(message.text.length());
        }
        else
        {
            input.setSelection(position, position + bracket.length());
            input.requestFocus();
            // The keyboard is opened so the user can fill in the placeholder straight away.
            showSoftKeyboard();
        }
    }
/*End - Handle canned message selected*/


    @Override
    public boolean onNavigateUp(){
        // Up navigation behaves like back, as onSupportNavigateUp does.
        super.onBackPressed();
        return true;
    }

}
