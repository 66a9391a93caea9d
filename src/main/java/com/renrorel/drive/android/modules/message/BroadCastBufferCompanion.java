/*
 * Collects events of one type pushed through broadcastEvent and forwards them in batches, each
 * batch sent as one inter-process collection broadcast under eventKey. ConditionnalBuffer does the
 * batching, set up with debounce, maxCount and the optional newBuffer predicate. Call initialize
 * before sending events; dispose ends the pipeline.
 */
package com.renrorel.drive.android.modules.message;

import com.renrorel.drive.lib.helper.ConditionnalBuffer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.lambda.Func2;
import com.norlebex.drive.modules.message.EventBroadcast;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BroadCastBufferCompanion<T> {
    private static final Logger log = LoggerFactory.getLogger(BroadCastBufferCompanion.class);
    private final PublishSubject<T> eventsPublisher = PublishSubject.create();
    private final long debounce;
    private final int maxCount;
    private final String eventKey;
    private final EventBroadcast eventBroadcast;
    private final SchedulerProvider schedulerProvider;
    /**
     * Stays null until initialize runs; dispose dereferences it, so call dispose only after
     * initialize.
     */
    private Disposable disposable;
    /**
     * Optional: the first constructor leaves it null, and it is passed to ConditionnalBuffer as it
     * is.
     */
    private final Func2<T, T, Boolean> newBuffer;
    public BroadCastBufferCompanion(
            String eventKey,
            EventBroadcast eventBroadcast,
            long debounce,
            int bufferSize,
            SchedulerProvider schedulerProvider) {
        this.debounce = debounce;
        this.maxCount = bufferSize;
        this.eventKey = eventKey;
        this.eventBroadcast = eventBroadcast;
        this.newBuffer = null;
        this.schedulerProvider = schedulerProvider;
    }

    public BroadCastBufferCompanion(
            String eventKey,
            EventBroadcast eventBroadcast,
            long debounce,
            int bufferSize,
            Func2<T, T, Boolean> newBuffer,
            SchedulerProvider schedulerProvider) {
        this.debounce = debounce;
        this.maxCount = bufferSize;
        this.eventKey = eventKey;
        this.eventBroadcast = eventBroadcast;
        this.newBuffer = newBuffer;
        this.schedulerProvider = schedulerProvider;
    }

    public void broadcastEvent(T event) {
        // Only logs and still emits; a PublishSubject with no subscriber drops the value, so the
        // event is lost.
        if (disposable == null)
            log.error("The eventBroadcast buffer is not initialized");
        this.eventsPublisher.onNext(event);
    }

    public void initialize() {
        // Each batch is cast to ArrayList because postCollectionInterProcess takes one. Any other
        // batch type fails the cast and reaches the error handler, which ends the subscription.
        this.disposable = this.eventsPublisher
                .subscribeOn(this.schedulerProvider.io())
                .compose(new ConditionnalBuffer<T>(newBuffer, debounce, maxCount))
                .cast(ArrayList.class)
                .observeOn(this.schedulerProvider.io())
                .subscribe(events -> eventBroadcast.postCollectionInterProcess(eventKey, events),
                        e -> log.error("Error in bufferization ", e));
    }

    public void dispose() {
        this.disposable.dispose();
    }
}
