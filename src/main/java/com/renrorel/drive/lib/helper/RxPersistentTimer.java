/*
 * Builds timers whose schedule survives restarts by storing the time of the last emission in a
 * KeyValueStoreModel, under a key built from the id. The first delay is shortened by the time
 * already elapsed since that stored moment, and each emission writes the current time back. When
 * spanTrigger is greater than 0 the timer repeats with that period; otherwise it fires once. The
 * static helpers fill in these parameters.
 */
package com.renrorel.drive.lib.helper;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;

import java.util.concurrent.TimeUnit;

public class RxPersistentTimer implements ObservableTransformer<Long, Long> {

    /**
     * This prefix is joined with the id, so each id keeps its own timestamp and timers that share
     * an id share one.
     */
    private static final String KEY_LASTEVENT_TIME = "KEY_LASTEVENT_TIME";
    private final KeyValueStoreModel keyValueStoreModel;
    private final long spanFirstDelay;
    private final TimeUnit timeUnit;
    private final boolean isZombi;
    private final String id;
    private final long spanTrigger;

    public RxPersistentTimer(KeyValueStoreModel keyValueStoreModel, String id, long spanFirstDelay, long spanTrigger, TimeUnit timeUnit, boolean isZombi) {
        this.keyValueStoreModel = keyValueStoreModel;
        this.id = id;
        this.spanFirstDelay = spanFirstDelay;
        this.spanTrigger = spanTrigger;
        this.timeUnit = timeUnit;
        this.isZombi = isZombi;
    }


    public static Observable<Long> timer(KeyValueStoreModel keyValueStoreModel, String id, long spanFirstDelay, TimeUnit timeUnit) {
        return persistentTimer(keyValueStoreModel, id, spanFirstDelay, -1, timeUnit, false);
    }

    public static Observable<Long> interval(KeyValueStoreModel keyValueStoreModel, String id, long span, TimeUnit timeUnit) {
        return persistentTimer(keyValueStoreModel, id, span, span, timeUnit, false);
    }

    public static Observable<Long> interval(KeyValueStoreModel keyValueStoreModel, String id, long spanFirstDelay, long span, TimeUnit timeUnit) {
        return persistentTimer(keyValueStoreModel, id, spanFirstDelay, span, timeUnit, false);
    }

    public static Observable<Long> persistentTimer(KeyValueStoreModel keyValueStoreModel, String id, long spanFirstDelay, long spanTrigger, TimeUnit timeUnit, boolean isZombi) {
        RxPersistentTimer rxPersistentTimer = new RxPersistentTimer(keyValueStoreModel, id, spanFirstDelay, spanTrigger, timeUnit, isZombi);
        return Observable.just(0L).compose(rxPersistentTimer);
    }

    private String getDateKey(){
        return KEY_LASTEVENT_TIME + id;
    }

    @Override
    public ObservableSource<Long> apply(@NonNull Observable<Long> upstream) {
        // When no time is stored, the default is now, so the full first delay applies.
        long lastEventTime = keyValueStoreModel.getLong(getDateKey(), System.currentTimeMillis());
        // Example: with SECONDS, spanFirstDelay 60 and the last event 20000 ms ago, 60000 - 20000
        // = 40000 ms, which converts to 40 s. If more than 60 s have passed, max clamps the delay
        // to 0 and the timer fires at once. The conversion truncates, so 40500 ms becomes 40 s.
        // compose runs apply eagerly, so this delay is computed when persistentTimer builds the
        // Observable, not at subscription.
        long initialDelay = timeUnit.convert(Math.max(0, timeUnit.toMillis(spanFirstDelay) - System.currentTimeMillis() + lastEventTime), TimeUnit.MILLISECONDS);
        Observable<Long> trigger;
        if(spanTrigger > 0){
            // After the first delay, ticks follow every spanTrigger units of timeUnit.
            trigger = Observable.interval(initialDelay, spanTrigger, timeUnit);
        }
        // non repeating event
        else{
            trigger = Observable.timer(initialDelay, timeUnit);
        }
        // persistentTimer's upstream is just(0L), so the trigger is subscribed once, and each tick
        // stores the current time before the tick index is passed on.
        return upstream.flatMap(event -> trigger)
                .map(event -> {
                    keyValueStoreModel.putLong(getDateKey(), System.currentTimeMillis());
                    return event;
                });
    }
}
