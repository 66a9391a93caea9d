/*
 * Declares a keyed event bus. Named events are posted and observed in-process as booleans, and
 * across processes as strings, single serializable objects or array lists of them. Each observable
 * is obtained with the same event name used to post.
 */
package com.norlebex.drive.modules.message;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Event broadcasting API
 */
public interface EventBroadcast {

    public void postEvent(String event);

    public void postEvent(String event, boolean value);

    public Observable<Boolean> getEvent(String event);

    public void postEventInterProcess(String event);

    public Observable<String> getEventsInterProcess(String event);

    public <T extends Serializable> void postSerializableInterProcess(String event, T anObject);

    public <T extends Serializable> Observable<T> getSerializableInterProcess(String event, Class<T> clazz);

    public <T extends Serializable> void postCollectionInterProcess(String event, ArrayList<T> collection);
}
