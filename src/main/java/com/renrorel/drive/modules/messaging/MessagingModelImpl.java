package com.renrorel.drive.modules.messaging;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.messaging.MessageActivity;
import com.norlebex.drive.messaging.datasync.MessageDatabaseContract;
import com.norlebex.drive.messaging.datasync.MessageProvider;
import com.norlebex.drive.messaging.services.MessageService;
import com.norlebex.drive.messaging.settings.SettingsFragment;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.messaging.MessagingHelper;
import com.norlebex.drive.modules.messaging.MessagingModel;
import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one card for the unread incoming messages of the current account's primary vehicle and
 * keeps MessageService beeping while any are unread. Rechecks whenever the message provider
 * changes (sync, viewed).
 */
public class MessagingModelImpl implements MessagingModel {
    private static final Logger log = LoggerFactory.getLogger(MessagingModelImpl.class);
    public static final String CARD_PACKAGE = "com.norlebex.drive.messaging";
    public static final int CARD_ID_UNREAD = 1;

    private final Application context;
    private final CardModel cardModel;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;

    private final ContentObserver messageObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            checkUnreadMessages();
        }
    };

    public MessagingModelImpl(Application context, CardModel cardModel, AccountModel accountModel, AssignmentModel assignmentModel) {
        this.context = context;
        this.cardModel = cardModel;
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
    }

    @Override
    public void initialize() {
        context.getContentResolver().registerContentObserver(Uri.parse("content://" + ContentUri.AUTHORITY_MESSAGE), true, messageObserver);
        checkUnreadMessages();
    }

    @Override
    public void dispose() {
        context.getContentResolver().unregisterContentObserver(messageObserver);
    }

    @Override
    public void checkUnreadMessages() {
        Core360Account account = accountModel.getCurrentAccountLegacy();
        Assignment assignment = account != null ? assignmentModel.getAssignment(account) : null;
        List<String> texts = new ArrayList<>();
        List<String> unnotifiedIds = new ArrayList<>();

        if (assignment != null && assignment.primaryVehicleId != null) {
            Cursor cursor = context.getContentResolver().query(ContentUri.getMessageUri(account),
                    new String[]{"id", MessageDatabaseContract.Message.COLUMN_NAME_TEXT, MessageDatabaseContract.Message.COLUMN_NAME_WHEN_NOTIFIED},
                    "direction = ? AND whenViewed IS NULL AND vehicleId = ?",
                    new String[]{String.valueOf(MessageDatabaseContract.Message.DIRECTION_SERVER_TO_DEVICE), assignment.primaryVehicleId},
                    "whenSent DESC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        texts.add(cursor.getString(1));
                        if (cursor.isNull(2)) unnotifiedIds.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        log.trace("unread messages: {}, new: {}", texts.size(), unnotifiedIds.size());
        if (texts.isEmpty()) {
            cardModel.removeCard(CARD_PACKAGE, CARD_ID_UNREAD);
            MessageService.stopBeep(context);
            return;
        }

        PendingIntentCard card = new PendingIntentCard(context, CARD_PACKAGE, CARD_ID_UNREAD);
        card.source = "Messages";
        card.priority = Card.PRIORITY_HIGH;
        card.color = Card.COLOR_WARN;
        card.quantity = texts.size();
        card.title = texts.size() == 1 ? "New Message" : texts.size() + " New Messages";
        card.text = texts.get(0);
        card.sound = context.getPackageName() + "|" + MessagingHelper.AUDIO_FOLDER + "/" + MessagingHelper.MESSAGE_ALERT_FILE;
        boolean readAloud = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS)
                .getBoolean(SettingsFragment.READ_INCOMING_MESSAGES, false);
        if (readAloud && !unnotifiedIds.isEmpty()) {
            card.speech = "New message. " + texts.get(0);
        }
        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        card.clickAction = PendingIntent.getActivity(context, CARD_ID_UNREAD, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        cardModel.displayCard(card);

        if (!unnotifiedIds.isEmpty()) {
            MessageProvider.markAsNotified(context, account, unnotifiedIds.toArray(new String[0]));
        }
        MessageService.startBeep(context);
    }
}
