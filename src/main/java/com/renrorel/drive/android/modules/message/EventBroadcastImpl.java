/*
 * Offers two event channels: in-memory boolean flags keyed by a string, and Android broadcasts
 * that carry a bare signal, one Serializable, or a list of them. Flags live in a static map of
 * BehaviorSubjects, so every instance and every late subscriber sees the last posted value. All
 * broadcast methods build the action as ACTION_EVENT plus eventKey and tag each intent with the
 * sender's uid. Receivers listen for the same action and drop intents that carry another uid. A
 * collection posted here arrives as separate items on the serializable stream.
 */
package com.renrorel.drive.android.modules.message;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.RxBroadcastReceiver;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBroadcastImpl implements EventBroadcast {
    private static final Logger log = LoggerFactory.getLogger(EventBroadcastImpl.class);
    private final String ACTION_EVENT = "com.renrorel.drive.interprocess.EVENT";
    private final String EXTRA_APP_SANDBOX_ID = "BUS_INTENT_APP_SANDBOX_ID";
    private final String EXTRA_APP_DATA = "EXTRA_APP_DATA";
    private final String EXTRA_BUFFERED = "EXTRA_BUFFERED";
    private final Application application;
    private final SchedulerProvider scheduler;
    /**
     * Static, so it is shared by all instances, and entries are never removed.
     */
    private static final Map<String, BehaviorSubject<Boolean>> eventMap = new HashMap<>();

    public EventBroadcastImpl(Application application, SchedulerProvider scheduler) {
        this.application = application;
        this.scheduler = scheduler;
    }

    @Override
    public synchronized Observable<Boolean> getEvent(String eventKey){
        // The same subject is returned for a key, so all subscribers share its state and a new
        // subscriber gets the last value at once.
        if(eventMap.containsKey(eventKey))
            return eventMap.get(eventKey);
        else{
            BehaviorSubject<Boolean> behaviorSubject = BehaviorSubject.create();
            eventMap.put(eventKey, behaviorSubject);
            return behaviorSubject;
        }
    }

    @Override
    public synchronized void postEvent(String eventKey){
        // Shorthand for posting the flag as active (true).
        postEvent(eventKey, true);
    }

    @Override
    public void postEvent(String eventKey, boolean isActive) {
        // If no one has asked for the key yet, the subject is created already holding the value,
        // so a later getEvent subscriber still gets it.
        if(eventMap.containsKey(eventKey)) {
            eventMap.get(eventKey).onNext(isActive);
        }
        else{
            BehaviorSubject<Boolean> behaviorSubject = BehaviorSubject.create();
            behaviorSubject.onNext(isActive);
            eventMap.put(eventKey, behaviorSubject);
        }
    }

    @Override
    @WorkerThread
    public Observable<String> getEventsInterProcess(String eventKey) {
        // The action must match the one the post methods build from the same eventKey.
        IntentFilter eventFilter = new IntentFilter(ACTION_EVENT + eventKey);
        return RxBroadcastReceiver.create(application, eventFilter)
                .filter(i -> i.getIntExtra(EXTRA_APP_SANDBOX_ID, -1) == Process.myUid())
                .map(i -> eventKey);
    }

    @Override
    @WorkerThread
    public <T extends Serializable> Observable<T> getSerializableInterProcess(String eventKey, Class<T> eventType) {
        IntentFilter serializableFilter = new IntentFilter(ACTION_EVENT+eventKey);
        return RxBroadcastReceiver.create(application, serializableFilter)
                .filter(i -> i.getIntExtra(EXTRA_APP_SANDBOX_ID, -1) == Process.myUid())
                .filter(i -> i.hasExtra(EXTRA_APP_DATA))
                .flatMap(intent -> {
                    Serializable object = intent.getSerializableExtra(EXTRA_APP_DATA);
                    // Buffered intents hold an ArrayList that is flattened; for example, a list of
                    // three items gives three emissions.
                    if(intent.getBooleanExtra(EXTRA_BUFFERED, false)){
                        return Observable.fromIterable(ArrayList.class.cast(object));
                    }else{
                        return Observable.just(object);
                    }
                })
                .map(eventType::cast);
    }

    @Override
    public void postEventInterProcess(String eventKey){
        Intent intent = new Intent();
        intent.setAction(ACTION_EVENT + eventKey);
        // setPackage limits delivery to this app's own package.
        intent.setPackage(application.getPackageName());
        intent.putExtra(EXTRA_APP_SANDBOX_ID, Process.myUid());
        application.sendBroadcast(intent);
    }

    @Override
    public <T extends Serializable> void postSerializableInterProcess(String eventKey, T object) {
        Intent intent = new Intent();
        intent.setAction(ACTION_EVENT + eventKey);
        intent.setPackage(application.getPackageName());
        intent.putExtra(EXTRA_APP_SANDBOX_ID, Process.myUid());
        intent.putExtra(EXTRA_APP_DATA, object);
        application.sendBroadcast(intent);
    }

    @Override
    public <T extends Serializable> void postCollectionInterProcess(String eventKey, ArrayList<T> collection) {
        Intent intent = new Intent();
        intent.setAction(ACTION_EVENT + eventKey);
        intent.setPackage(application.getPackageName());
        intent.putExtra(EXTRA_APP_SANDBOX_ID, Process.myUid());
        intent.putExtra(EXTRA_APP_DATA, collection);
        // This flag tells getSerializableInterProcess to flatten the list into single items.
        intent.putExtra(EXTRA_BUFFERED, true);
        application.sendBroadcast(intent);
    }
}
