package com.renrorel.drive.modules.messaging;

import android.app.Application;

import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.messaging.MessagingModel;
import com.renrorel.drive.modules.cards.CardModel;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Wires the unread-messages model into the object graph.
 */
@dagger.Module
public class MessagingModule {

    @Provides
    @Singleton
    MessagingModel providesMessagingModel(Application context, CardModel cardModel, AccountModel accountModel,
                                          AssignmentModel assignmentModel) {
        return new MessagingModelImpl(context, cardModel, accountModel, assignmentModel);
    }
}
