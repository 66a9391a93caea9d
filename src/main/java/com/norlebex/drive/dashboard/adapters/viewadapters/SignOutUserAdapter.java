/*
 * Lists signed-in users with a name, a sign-in time and a sign-out button. Rows come from
 * ArrayAdapter's default inflation. getView then fills the extra views when the row layout has
 * them and wires the button to the listener if one was given. The constructor without a listener
 * gives rows with no sign-out action, and setUsers replaces the list.
 */
package com.norlebex.drive.dashboard.adapters.viewadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.user.Core360User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignOutUserAdapter extends ArrayAdapter<Core360User> {
    private static final Logger log = LoggerFactory.getLogger(SignOutUserAdapter.class);
    private final OnUserClickListener listener;

    public interface OnUserClickListener {
        void onUserSignOut(int position, Core360User user);
    }

    /**
     * Constructor
     */
    public SignOutUserAdapter(
            Context context,
            int rowResource,
            int itemId) {
        // With no listener, getView never attaches a click handler to the sign-out button.
        super(context, rowResource, itemId, new ArrayList<>());
        listener = null;
    }

    /**
     * Constructor
     */
    public SignOutUserAdapter(
            Context context,
            int rowResource,
            int itemId,
            OnUserClickListener listener) {
        super(context, rowResource, itemId, new ArrayList<>());
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        Core360User user = getItem(position);

        // Each view is looked up and checked for null, so row layouts lacking some of these views
        // still bind.
        TextView userName = view.findViewById(R.id.user_name);
        if (userName != null) {
            if (user != null) {
                userName.setText(user.getName());

            } else {
                userName.setText(R.string.sign_unknown);
            }
        }

        TextView dateSigned = view.findViewById(R.id.signed_in);
        if (dateSigned != null) {
            // Blank when the user or the sign-in time is missing. Setting an empty string also
            // clears text left by a recycled row.
            if ((user == null) || (user.getWhenSignedIn() == null)) {
                dateSigned.setText("");
            } else {
                // Elapsed milliseconds since sign-in. More than one day shows date and time,
                // otherwise time only. Example: 30 hours ago shows date and time, and 2 hours ago
                // shows the time alone. Exactly one day takes the time-only branch because the
                // test is strictly greater.
                long diff = new Date().getTime() - user.getWhenSignedIn().getTime();
                long intervalDay = DateHelper.MILLISECONDS_PER_DAY;

                if (diff > intervalDay) {
                    dateSigned.setText(String.format(getContext().getString(R.string.signed_date),
                            DateHelper.toDateTimeString(user.getWhenSignedIn())));
                }
                else {
                    dateSigned.setText(String.format(getContext().getString(R.string.signed_date),
                            DateHelper.toTimeString(user.getWhenSignedIn())));
                }
            }
        }

        ImageView icon = view.findViewById(R.id.icon);

        if ((user != null) && (icon != null)) {
            // The icon is hidden for any non-null user and left untouched for a null item.
            icon.setVisibility(View.GONE);
        }

        if (listener != null) {
            Button button = view.findViewById(R.id.sign_out_button);
            if (button != null) {
                // The lambda captures this bind's position and user, and rebinding replaces the
                // handler on a recycled button.
                button.setOnClickListener(
                        v -> {
                            log.trace("sign out " + user);
                            listener.onUserSignOut(position, user);
                        });
            }
        }

        return view;
    }

    public void setUsers(List<Core360User> users) {
        clear();
        this.addAll(users);
        this.notifyDataSetChanged();
    }
}
