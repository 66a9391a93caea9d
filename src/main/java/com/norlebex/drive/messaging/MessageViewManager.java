/*
 * Builds or refreshes the row view for one message, either a chat bubble or a time separator.
 * getView inflates the message layout and caches its child views in a ViewHolder stored as the
 * view's tag, or reuses a given view along with its holder. populateView first resets every
 * property it may change, then styles the row by message kind and direction, and wires taps to the
 * IMessageController actions.
 */
package com.norlebex.drive.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.Date;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MessageViewManager {

    /**
     * Child view lookups done once per inflated row and kept in the row's tag.
     */
    private static class ViewHolder {
        private View fromUserImage;
        private View fromDispatchImage;
        private View leftLine;
        private View rightLine;
        private View messageBox;
        private View textContainer;
        private View navigateToImage;
        private TextView title;
        private TextView time;
    }

    private Context context;
    private IMessageController messageController;

    public MessageViewManager(Context context, IMessageController messageController) {
        this.context = context;
        this.messageController = messageController;
    }

    public View getView(View oldView, ViewGroup parent, Message message) {
        ViewHolder holder;
        View newView;
        if (oldView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            newView = inflater.inflate(getMessageTemplateViewId(), parent, false);

            cacheView(holder, newView);
            newView.setTag(holder);
        } else {
            // A reused view must have been built here, since its tag is cast to ViewHolder.
            holder = (ViewHolder) oldView.getTag();
            newView = oldView;
        }

        populateView(holder, message);

        return newView;
    }

    private void cacheView(ViewHolder holder, View convertView) {
        holder.fromUserImage = convertView.findViewById(R.id.iconTo);
        holder.fromDispatchImage = convertView.findViewById(R.id.iconFrom);
        holder.messageBox = convertView.findViewById(R.id.messageBox);
        holder.title = convertView.findViewById(R.id.title);
        holder.time = convertView.findViewById(R.id.time);
        holder.leftLine = convertView.findViewById(R.id.leftLine);
        holder.rightLine = convertView.findViewById(R.id.rightLine);
        holder.textContainer = convertView.findViewById(R.id.textContainer);
        holder.navigateToImage = convertView.findViewById(R.id.navigateTo);
    }

    private void populateView(ViewHolder holder, final Message message) {
        Date when = DateHelper.fromUtcTime(message.when);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        // Resets everything an earlier binding may have changed, because the same view is reused
        // for other messages.
        holder.navigateToImage.setVisibility(GONE);
        holder.fromDispatchImage.setVisibility(GONE);
        holder.fromUserImage.setVisibility(GONE);
        holder.leftLine.setVisibility(GONE);
        holder.rightLine.setVisibility(GONE);
        holder.title.setVisibility(GONE);
        holder.title.setText(null);
        holder.time.setText(null);
        holder.textContainer.setPadding(0, 0, 0, 0);
        holder.textContainer.setMinimumHeight(0);
        holder.textContainer.setBackgroundColor(context.getResources().getColor(R.color.ui_background));

        // Separator rows show only a date-and-time stamp on the plain background, left aligned,
        // with no padding, icons or title.
        if (message.isSeparator) {
            // set background to match background, make margins 0 and left align
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // A value of 0 removes that rule, clearing right-parent alignment.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.messageBox.setLayoutParams(params);
            holder.time.setText(DateHelper.toDateTimeString(when));
            return;
        }

        // Chat rows get half-margin padding and at least icon-size height.
        int padding = (int) context.getResources().getDimension(R.dimen.half_margin);
        holder.textContainer.setPadding(padding, padding, padding, padding);

        int iconSize = (int)context.getResources().getDimension(R.dimen.ui_icon_size);
        holder.textContainer.setMinimumHeight(iconSize);
        holder.title.setVisibility(VISIBLE);
        holder.title.setText(message.textMessage);
        // Chat rows show only the time of day, unlike the separator's date and time.
        holder.time.setText(DateHelper.toTimeString(when));

        // A long press on the box copies the text and a tap on either sender icon speaks it; the
        // navigate icon is wired even while hidden.
        setUpCopyTextLongClickListener(holder.messageBox, message);
        setUpSpeakMessageClickListener(holder.fromUserImage, message);
        setUpSpeakMessageClickListener(holder.fromDispatchImage, message);
        setUpNavigateToClickListener(holder.navigateToImage, message);

        holder.textContainer.setBackgroundColor(context.getResources().getColor(R.color.ui_item_background));

        // User messages sit on the right with fromUserImage and the right line; others sit on the
        // left with fromDispatchImage and the left line.
        if (message.fromUser) {
            holder.fromUserImage.setVisibility(VISIBLE);
            holder.rightLine.setVisibility(VISIBLE);

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        } else {
            holder.fromDispatchImage.setVisibility(VISIBLE);
            holder.leftLine.setVisibility(VISIBLE);

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            // The navigate icon shows only for messages not from the user that carry both latitude
            // and longitude.
            if (message.hasNavigateTo()) {
                holder.navigateToImage.setVisibility(VISIBLE);
            }
        }

        holder.messageBox.setLayoutParams(params);

    }

    private void setUpNavigateToClickListener(View view, final Message message) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no controller the tap does nothing.
                if (messageController != null) {
                    messageController.navigateTo(message);
                }
            }
        });
    }

    private void setUpSpeakMessageClickListener(View view, final Message message) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageController != null) {
                    messageController.speak(message);
                }
            }
        });
    }

    private void setUpCopyTextLongClickListener(View view, final Message message) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when the controller handled the copy, so an unhandled long
                // press is not consumed.
                if (messageController != null) {
                    messageController.copyText(message);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * One layout serves every row, chat and separator alike.
     */
    private int getMessageTemplateViewId() {
        return R.layout.message_view;
    }
}
