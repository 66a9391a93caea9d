package com.norlebex.drive.modules.messaging;

import com.renrorel.drive.lib.helper.DisposableModel;

/**
 * Messaging model API
 */
public interface MessagingModel extends DisposableModel {

    /**
     * Checks if there are unread messages
     */
    void checkUnreadMessages();

}
