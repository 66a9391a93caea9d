/*
 * Turns broadcasts that match an IntentFilter into an Observable of Intents. Each subscription
 * registers its own BroadcastReceiver on the given Context and unregisters it when disposed.
 * create() moves delivery onto the app's io scheduler, so observers do not run on the thread that
 * delivers the broadcast.
 */
package com.renrorel.drive.lib.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.WorkerThread;

import com.norlebex.drive.android.LegacyApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

public final class RxBroadcastReceiver implements ObservableOnSubscribe<Intent> {

    @WorkerThread
    public static Observable<Intent> create(Context context, IntentFilter intentFilter) {
        return Observable.create(new RxBroadcastReceiver(context, intentFilter))
                .observeOn(LegacyApplication.getAppComponent(context).schedulerProvider().io());
    }

    private final Context context;
    private final IntentFilter intentFilter;

    private RxBroadcastReceiver(Context context, IntentFilter intentFilter) {
        this.context = context;
        this.intentFilter = intentFilter;
    }

    @Override
    public void subscribe(final ObservableEmitter<Intent> emitter) throws Exception {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                emitter.onNext(intent);
            }
        };
        // From API level TIRAMISU on, the receiver is registered as RECEIVER_NOT_EXPORTED, so it
        // does not receive broadcasts from other apps; earlier levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        // The receiver is unregistered on dispose, so the Context must stay valid until the
        // subscription ends.
        emitter.setDisposable(Disposables.fromRunnable(() -> context.unregisterReceiver(receiver)));
    }
}
