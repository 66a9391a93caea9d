/*
 * Backs a list of messages kept in time order and leaves row views to subclasses through bind.
 * Each add, addAll or replaceAll skips messages whose id is already present, then re-sorts,
 * inserts separator entries at long time gaps and notifies the list.
 */
package com.norlebex.drive.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public abstract class MessageAdapter extends BaseAdapter {

    private Comparator<Message> sortByTime = new Comparator<Message>() {
        @Override
        public int compare(Message lhs, Message rhs) {
            // Compares explicitly rather than subtracting, so large time gaps cannot overflow the
            // int result.
            return compare(lhs.when, rhs.when);
        }

        private int compare(long lhs, long rhs) {
            return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
        }
    };

    private List<Message> messages = new ArrayList<>();

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = getItem(position);
        return bind(convertView, parent, message);
    }

    public void addAll(Message[] allMessages) {
        for (Message message : allMessages) {
            if (!checkIfAlreadyAdded(message)) {
                messages.add(message);
            }
        }
        refresh();
    }

    public void replaceAll(Message[] newMessages) {
        this.messages.clear();
        addAll(newMessages);
    }

    public void add(Message m) {
        // A null message adds nothing but still refreshes the list.
        if (m != null) {
            if (!checkIfAlreadyAdded(m)) {
                messages.add(m);
            } else {
                // A duplicate id returns early without a refresh.
                return;
            }
        }

        refresh();
    }

    protected abstract View bind(View oldView, ViewGroup parent, Message message);

    private void refresh() {
        sort();
        addSeparators();
        notifyDataSetChanged();
    }

    private boolean checkIfAlreadyAdded(Message message) {
        if (messages.size() > 0) {
            for (Message m : messages) {
                // Matches on id alone; stored separators have no id, so equals never matches them.
                if (message.id.equals(m.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sort() {
        Collections.sort(messages, sortByTime);
    }

    private void addSeparators() {
        ListIterator<Message> iterator = messages.listIterator();
        Message last = null;
        while (iterator.hasNext()) {
            Message current = iterator.next();
            // Gaps over ten minutes (600000 ms) get a separator, but not next to an existing one,
            // so repeated refreshes do not stack separators.
            if (last != null && !last.isSeparator && !current.isSeparator && current.when - last.when > 10 * 60 * 1000) {
                iterator.previous();
                // previous() steps back so the separator goes in before current, stamped one
                // millisecond earlier to keep it there on later sorts; next() then re-reads
                // current. Example: messages at 0 and 700000 get a separator at 699999.
                iterator.add(createSeparator(current.when - 1));
                iterator.next();
            }
            last = current;
        }
    }

    private Message createSeparator(long when) {
        // add a separator so the chat box looks better
        Message message = new Message();
        message.textMessage = "";
        message.when = when;
        message.fromUser = true;
        message.isSeparator = true;
        return message;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

}
