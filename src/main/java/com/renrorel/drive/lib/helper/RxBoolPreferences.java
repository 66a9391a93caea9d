/*
 * Exposes one boolean entry of the default SharedPreferences as an Observable. Each subscription
 * registers its own change listener, emits the current value at once, and then emits the new value
 * whenever that key changes; defaultValue is used when the entry is absent. Disposing the
 * subscription unregisters the listener.
 */
package com.renrorel.drive.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

public final class RxBoolPreferences implements ObservableOnSubscribe<Boolean> {

    public static Observable<Boolean> create(Context context, String key, boolean defaultValue) {
        return Observable.create(new RxBoolPreferences(context, key, defaultValue));
    }

    private final Context context;
    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    private RxBoolPreferences(Context context, String key, boolean defaultValue) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
        // The disposable below captures this listener, so the listener stays strongly reachable
        // for as long as the subscription lives, since SharedPreferences keeps only weak
        // references to its listeners.
        final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String changedKey) {
                // only react to the observed key
                if (key == null ? changedKey == null : key.equals(changedKey)) {
                    emitter.onNext(pref.getBoolean(changedKey, defaultValue));
                }
            }
        };
        // The unregister action is attached before registration, so a disposal at any later point
        // removes the listener.
        emitter.setDisposable(Disposables.fromRunnable(() -> preferences.unregisterOnSharedPreferenceChangeListener(listener)));
        preferences.registerOnSharedPreferenceChangeListener(listener);
        // The value is read after the listener is registered, so a change made in between is not
        // lost, although it may then be emitted twice.
        emitter.onNext(preferences.getBoolean(key, defaultValue));
    }
}
