/*
 * Relays pushed messages to subscribers through one PublishSubject: pushNotification emits into
 * it, and observe returns either the whole stream or a view filtered by push type.
 */
package com.renrorel.drive.modules.push;

import com.norlebex.drive.notification.PushDriver;
import com.norlebex.drive.notification.message.PushMessage;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PushObservable implements PushDriver {
    private final PublishSubject<PushMessage> subject = PublishSubject.create();

    public Observable<PushMessage> observe(String pushType) {
        if (pushType == null) {
            return subject;
        } else {
            // Subscribers see only messages pushed after they subscribe, and a message whose type
            // is null never passes a non-null filter.
            return subject.filter(pushMessage -> pushType.equals(pushMessage.getPushType()));
        }
    }

    @Override
    public void pushNotification(PushMessage message) {
        subject.onNext(message);
    }
}
