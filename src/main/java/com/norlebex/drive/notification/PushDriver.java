/*
 * Declares the one operation for delivering a PushMessage; implementations choose how.
 */
package com.norlebex.drive.notification;

import com.norlebex.drive.notification.message.PushMessage;

public interface PushDriver {
    void pushNotification(PushMessage pushMessage);
}
