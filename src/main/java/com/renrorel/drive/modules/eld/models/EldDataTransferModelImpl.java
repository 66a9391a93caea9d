/*
 * Periodically sends a test ELD event to the server and keeps a persisted failure counter that
 * shows whether transfer works. Only initializeExempt and disposeExempt act; initialize and
 * dispose are empty. On each one-day tick of RxPersistentTimer, the event builder model creates a
 * test event and the REST client inserts it. IO errors other than timeouts are retried hourly
 * while the last success is less than seven days old. Each outcome moves the stored counter down
 * on success or up on failure, within 0 to 3. It also records attempt and success times in the
 * key-value store and publishes the new count on a BehaviorSubject.
 */
package com.renrorel.drive.modules.eld.models;

import android.text.format.DateUtils;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.RxPersistentTimer;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * data transfer model using REST to transfer data in all for data related to ELD
 * failure is failed test event transfer, provided by {@link #eventBuilderModel}
 * last succeed is stored in {@link #KEY_DATE_SUCCEED}
 */
public class EldDataTransferModelImpl implements EldDataTransferModel {
    // interval between transfer tests
    private static long DELAY_RETRY = DateUtils.DAY_IN_MILLIS;
    // duration to retry transfer, in case of transmission was techically failed
    private static long DELAY_RETRY_NETWORK_FAILURE = DateUtils.HOUR_IN_MILLIS;
    // if there was no succeed transfer for SPAN_MAXIMUM_FAILURE, network errors are no longer retried
    private static long SPAN_MAXIMUM_FAILURE = 7 * DateUtils.DAY_IN_MILLIS;
    // last time a transfer has been attempted
    private static final String KEY_DATE_ATTEMPT = "KEY_DATE_ATTEMPT_DATA_TRANSFER";

    /**
     * Holds the epoch millis of the last successful transfer. It is written only when
     * incCountFailure gets a negative step, and getDateSucceed reads it with 0 as the default.
     */
    private static final String KEY_DATE_SUCCEED = "KEY_DATE_FAILURE_DATA_TRANSFER";

    /**
     * Persisted failure counter, clamped to 0..3 by incCountFailure; the same key is also passed
     * to RxPersistentTimer.interval.
     */
    private static final String KEY_COUNT_FAILURE = "KEY_COUNT_FAILURE_DATA_TRANSFER";

    private static final Logger log = LoggerFactory.getLogger(EldDataTransferModelImpl.class);

    private final KeyValueStoreModel storeModel;
    private final SchedulerProvider schedulerProvider;
    private final SchedulerProvider scheduler;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final EldDataAccess eldDataAccess;
    /**
     * Not final, so setEventBuilderModel can replace it later. Each timer tick reads it anew, and
     * while it is null ticks emit nothing.
     */
    private EldEventBuilderModel eventBuilderModel;
    private final EldEventRestClient eventRestClient;
    /**
     * The BehaviorSubject replays the latest count to each new subscriber.
     */
    private final Subject<Integer> failedSubject = BehaviorSubject.create();

    public EldDataTransferModelImpl(final EldDataAccess eldDataAccess
            , final SchedulerProvider schedulerProvider
            , KeyValueStoreModel storeModel
            , final EldEventBuilderModel eventBuilderModel
            , final EldEventRestClient eventRestClient
            , final SchedulerProvider scheduler
    ) {
        this.storeModel = storeModel;
        this.schedulerProvider = schedulerProvider;

        this.eldDataAccess = eldDataAccess;
        this.eventBuilderModel = eventBuilderModel;

        this.eventRestClient = eventRestClient;
        this.scheduler = scheduler;
    }

    @Override
    public void setEventBuilderModel(EldEventBuilderModel eventBuilderModel) {
        this.eventBuilderModel = eventBuilderModel;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void initializeExempt() {
        // Seeding before the timer starts lets observers see the persisted count at once.
        failedSubject.onNext(getCountFailure());

        disposables.add(RxHelper.hotErrorSafe(log, "Data transfer test", () -> {
            return RxPersistentTimer.interval(storeModel, KEY_COUNT_FAILURE, DELAY_RETRY, TimeUnit.MILLISECONDS)
                    .subscribeOn(scheduler.io())
                    .flatMap(i -> {
                        // A tick without a model is skipped and leaves the counter unchanged.
                        if (eventBuilderModel == null) {
                            log.warn("eventBuilderModel not yet feeded");
                            return Observable.empty();
                        } else {
                            return eventBuilderModel.createTestEldEvent().toObservable();
                        }
                    })
                    .switchMap(eldEvent -> eventRestClient.insertItem(eldEvent)
                            .toObservable()
                            .retryWhen(e -> e
                                    .subscribeOn(scheduler.io())
                                    .flatMap(err -> {
                                        // With no success stored, getDateSucceed returns 0, so the
                                        // elapsed time always exceeds seven days and even IO
                                        // errors fail at once. If the last success was 8 days ago,
                                        // any error fails; if it was 2 days ago, a connection
                                        // IOException is retried after one hour.
                                        if (System.currentTimeMillis() - getDateSucceed() > SPAN_MAXIMUM_FAILURE) {
                                            return Observable.error(err);
                                        } else if (err instanceof IOException &&
                                                !(err instanceof TimeoutException)) {
                                            log.info("test result in IO error to be retried: {}", err.getMessage());
                                            // The timer's emission makes retryWhen resubscribe to
                                            // insertItem.
                                            return Observable.timer(DELAY_RETRY_NETWORK_FAILURE, TimeUnit.MILLISECONDS);
                                        } else {
                                            log.info("test result in error to consider as failed: {}", err.getMessage());
                                            return Observable.error(err);
                                        }

                                    }))
                            .doOnNext(RxHelper::assertNonUi)
                            .map(response -> true) // if web transfer suceeded or failed do not retry
                            .onErrorReturn(e -> false)
                            )
                    .onErrorResumeNext(e -> {
                        // Errors from the timer or from creating the test event end the stream
                        // here as a completion, without touching the counter; insert errors
                        // already became false inside switchMap.
                        log.error("EldDataTransferModelImpl ", e);
                        return Observable.empty();// retry not possible
                    });
        })
                .subscribe(r -> incCountFailure(r ? -1 : 1)
                , e -> log.warn("FATAL EldDataTransferModelImpl ", e)
        ));
    }


    @Override
    public void disposeExempt() {
        // clear keeps the container reusable, so initializeExempt can start the test again.
        disposables.clear();
    }

    @Override
    public Observable<Integer> observeCountFailure() {
        return failedSubject;
    }

    @Override
    public int getCountFailure() {
        // Returns 0 when nothing has been stored yet.
        return storeModel.getInt(KEY_COUNT_FAILURE, 0);

    }

    @Override
    public long getDateAttempt() {
        // Returns 0 when no attempt has been recorded.
        return storeModel.getLong(KEY_DATE_ATTEMPT, 0);

    }

    @Override
    public long getDateSucceed() {
        return storeModel.getLong(KEY_DATE_SUCCEED, 0);
    }

    private void incCountFailure(final int inc) {
        // Clamped to 0..3. From 2, a failure gives min(3, 3) = 3 and a further failure stays at 3;
        // from 0, a success gives max(0, -1) = 0.
        int failure = Math.max(0, Math.min(3, getCountFailure() + inc));
        storeModel.putInt(KEY_COUNT_FAILURE, failure);
        // Every outcome records the attempt time; the success time is only set on a negative step.
        storeModel.putLong(KEY_DATE_ATTEMPT, System.currentTimeMillis());
        if (inc < 0) {
            storeModel.putLong(KEY_DATE_SUCCEED, System.currentTimeMillis());
        }
        // Published after storing, so getCountFailure and subscribers agree.
        failedSubject.onNext(failure);
        log.debug("incCountFailure to {}", failure);
    }
}
