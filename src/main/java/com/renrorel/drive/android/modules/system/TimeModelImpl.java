/*
 * Reports the current time by reading GPS time once and then extrapolating from the device's
 * monotonic clock. A getTime call made while no pair is cached asks the location model for GPS
 * time. On success it stores that value together with the elapsed-realtime reading at that moment,
 * and later calls add the time elapsed since then to the stored value. getTimeUpdates polls
 * getTime on a fixed period.
 */
package com.renrorel.drive.android.modules.system;

import android.os.SystemClock;

import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.TimeModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class TimeModelImpl implements TimeModel {

  private final LocationModel locationModel;
  /**
   * lastTime and refElapsedTime are set together under the instance lock and nothing here clears
   * them, so after the first successful fix the GPS is not queried again.
   */
  private Long lastTime;
  private Long refElapsedTime;


  public TimeModelImpl(LocationModel locationModel) {
    this.locationModel = locationModel;
  }

  @Override
  public Single<Long> getTime() {
    if (lastTime == null || refElapsedTime == null) {
      return locationModel.getGpsTime().doOnSuccess(new Consumer<Long>() {
        @Override
        public void accept(@NonNull Long time) throws Exception {
          synchronized (TimeModelImpl.this) {
            lastTime = time;
            refElapsedTime = SystemClock.elapsedRealtime();
          }
        }
      });
    } else {
        // Computed eagerly when getTime is called, not when the Single is subscribed. Example:
        // lastTime 1000, refElapsedTime 500 and elapsed realtime now 800 give 1000 + 800 - 500 =
        // 1300.
        return Single.just(buildTime(lastTime, refElapsedTime));
    }
  }

  @Override
  public Observable<Long> getTimeUpdates(long period) {
    // The first tick arrives after one full period. switchMap drops a pending GPS lookup when the
    // next tick comes, and each tick calls getTime again, so it re-checks the cache.
    return Observable.interval(period, TimeUnit.MILLISECONDS)
            .switchMap(tick -> getTime().toObservable());
  }

  private Long buildTime(long time, long refElapsed) {
    return time + SystemClock.elapsedRealtime() - refElapsed;
  }
}
