/*
 * Shows a full-screen dialog listing one account's canned messages grouped under headers, and
 * reports the tapped message to the hosting activity. The account id travels in the arguments that
 * create builds, and onAttach resolves both the account and the listener before any view exists.
 * onCreateView starts a background loader that reads prefixed policy values, parses them, adds one
 * header entry per group and sorts them; onPostExecute then binds the adapter and the click
 * handler. Header entries are ordinary CannedMessage objects with empty text, and both the row
 * renderer and the click handler depend on that.
 */
package com.norlebex.drive.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class CannedMessageFragment extends DialogFragment {

  private static final Logger log = LoggerFactory.getLogger(CannedMessageFragment.class);

  private AccountModel accountModel;
  private Core360Account account = null;

  /**
   * Hosting activity, cast in onAttach; it receives the chosen message before the dialog closes.
   */
  OnCannedMessageSelectedListener callback;
  private ProgressBar progressBar;
  private CannedMessagesLoader cannedMessagesLoader;

  private ListView cannedMessagesListView;
  /**
   * Filled on the loader's background thread and handed to the adapter only in onPostExecute,
   * after loading has finished.
   */
  private List<CannedMessage> cannedMessages = new ArrayList<>();

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    accountModel = LegacyApplication.getAppComponent(getActivity()).accountModel();

    try {
      // The host activity must implement the listener; the rethrown exception names the activity
      // that does not.
      callback = (OnCannedMessageSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnCannedMessageSelectedListener");
    }

    // Needs the "accountId" argument that create stores; an id that resolves to no account fails
    // attachment with an exception.
    account = accountModel.getAccountLegacy(getArguments().getString("accountId"));
    if (account == null) {
      throw new IllegalArgumentException(activity.toString() + " must pass argument accountId");
    }
  }

  public static CannedMessageFragment create(Core360Account account) {
    if (account == null) {
      // No fragment is built without an account, so callers must handle a null result.
      return null;
    }

    CannedMessageFragment fragment = new CannedMessageFragment();
    Bundle args = new Bundle();
    args.putString("accountId", account.getId());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Stretches the dialog window to the full width and height.
    dialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
    return dialog;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.canned_message_list_view, container, false);

    cannedMessagesListView = view.findViewById(R.id.list_view);
    progressBar = view.findViewById(R.id.progress_bar);

    startCannedMessagesLoadingAsyncTask();

    return view;
  }

  private void startCannedMessagesLoadingAsyncTask() {
    // Keeps a second loader from starting while one is still pending or running.
    if(!isAsyncTaskPendingOrRunning()) {
      cannedMessagesLoader = new CannedMessagesLoader();
      cannedMessagesLoader.execute();
    }
  }

  private boolean isAsyncTaskPendingOrRunning() {
    return cannedMessagesLoader != null && !cannedMessagesLoader.getStatus().equals(AsyncTask.Status.FINISHED);
  }

  private class CannedMessagesLoader extends AsyncTask<Void, Void, Boolean> {

    /**
     * Captured when the task is constructed, before execute, and used by the background policy
     * lookup.
     */
    private final Activity activity = getActivity();

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      loadCannedMessages();
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      progressBar.setVisibility(GONE);
      // Binding is skipped if the fragment lost its activity during loading, since the adapter
      // inflates rows through it.
      if (result && getActivity() != null) {
        cannedMessagesListView.setAdapter(getCannedMessageAdapter());
        cannedMessagesListView.setOnItemClickListener(getCannedMessageClickListener());
      }
    }

    private void loadCannedMessages() {
      // Reads every policy value under the canned-message prefix for this account.
      String[] cannedMessageStrings = Policy.getPolicyByPrefix(activity, account, "com.norlebex.drive.policy.CANNED_MESSAGE_").getAllValues();
      Set<String> groups = new HashSet<>();

      for (String cannedString : cannedMessageStrings) {
        CannedMessage cannedMessage = CannedMessage.create(cannedString);
        if(cannedMessage != null) {
          cannedMessages.add(cannedMessage);
          // The first message of each group also adds a header entry with empty text; the set
          // keeps this to one header per group.
          if(!groups.contains(cannedMessage.group)) {
            groups.add(cannedMessage.group);
            // add group placeholder
            cannedMessages.add(new CannedMessage(cannedMessage.group, ""));
          }
        }
      }

      sortCannedMessages(cannedMessages);
    }

    private void sortCannedMessages(List<CannedMessage> cannedMessages) {
      // Orders by group, then by text; empty header text sorts before any other text, so each
      // header lands above its messages. Example: "B|ok", "A|hi", "A|bye" become A header, "bye",
      // "hi", B header, "ok".
      Collections.sort(cannedMessages, (lhs, rhs) -> {
        int result = lhs.group.compareTo(rhs.group);
        return result == 0 ? lhs.text.compareTo(rhs.text) : result;
      });
    }

    private ArrayAdapter<CannedMessage> getCannedMessageAdapter() {
      return new ArrayAdapter<CannedMessage>(getActivity(), R.layout.canned_message_list_item, cannedMessages) {

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
          if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.canned_message_list_item, parent, false);
          }

          CannedMessage cannedMessage = getItem(position);
          boolean isGroupHeader = isGroupHeader(cannedMessage);

          // Each row shows either the group wrapper or the text wrapper, and blanks the hidden
          // text because recycled row views are reused.
          convertView.findViewById(R.id.cannedMessageGroupWrapper).setVisibility(isGroupHeader ? VISIBLE : GONE);
          TextView groupView = convertView.findViewById(R.id.cannedMessageGroup);
          groupView.setText(isGroupHeader ? cannedMessage.group : "");

          convertView.findViewById(R.id.cannedMessageTextWrapper).setVisibility(isGroupHeader ? GONE : VISIBLE);
          TextView messageView = convertView.findViewById(R.id.cannedMessageText);
          messageView.setText(isGroupHeader ? "" : cannedMessage.text);

          return convertView;
        }
      };
    }
  }

  private static boolean isGroupHeader(CannedMessage cannedMessage) {
    // Header entries are marked only by empty text.
    return cannedMessage.text.isEmpty();
  }

  public interface OnCannedMessageSelectedListener {
    void onCannedMessageSelected(CannedMessage cannedMessage);
  }

  private AdapterView.OnItemClickListener getCannedMessageClickListener() {
    return (parent, view, position, id) -> {
      // A position outside the list is logged and simply closes the dialog.
      if (cannedMessages != null && position < cannedMessages.size()) {
        CannedMessage cannedMessage = cannedMessages.get(position);
        // Tapping a header neither selects anything nor closes the dialog.
        if (isGroupHeader(cannedMessage))
        {
          return;
        }

        callback.onCannedMessageSelected(cannedMessage);

        dismiss();
      } else {
        log.info("error selecting cannedMessage");
        dismiss();
      }
    };
  }
}
