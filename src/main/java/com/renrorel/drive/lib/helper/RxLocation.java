/*
 * Adapts LocationManager updates to an Observable. On subscribe it may emit a starting location
 * from initAction, then passes a listener to registerAction, which decides how updates are
 * requested; each reported location is forwarded downstream. Disposing removes that listener's
 * updates from the LocationManager. The two create overloads differ only in whether an initAction
 * is supplied.
 */
package com.renrorel.drive.lib.helper;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

public class RxLocation implements ObservableOnSubscribe<Location> {

    private final LocationManager locationManager;
    private final BiConsumer<LocationManager, LocationListener> registerAction;
    private final Function<LocationManager, Location> initAction;

    public RxLocation(LocationManager locationManager, Function<LocationManager, Location> initAction, BiConsumer<LocationManager, LocationListener> registerAction) {
        this.locationManager = locationManager;
        this.registerAction = registerAction;
        this.initAction = initAction;
    }

    public static Observable<Location> create(LocationManager locationManager, BiConsumer<LocationManager, LocationListener> registerAction) {
        return Observable.create(new RxLocation(locationManager, null, registerAction));
    }
    public static Observable<Location> create(LocationManager locationManager, Function<LocationManager, Location> initAction, BiConsumer<LocationManager, LocationListener> registerAction) {
        return Observable.create(new RxLocation(locationManager, initAction, registerAction));
    }

    @Override
    public void subscribe(ObservableEmitter<Location> emitter) throws Exception {
        // Only onLocationChanged is overridden here, and each call pushes the location straight to
        // the emitter.
        final LocationListener subscriptionListener = new LocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                emitter.onNext(location);
            }
        };
        // A null result from initAction emits nothing, so the stream begins with the first live
        // update.
        if(initAction != null){
            Location lastLocation = initAction.apply(locationManager);
            if(lastLocation != null){
                emitter.onNext(lastLocation);
            }
        }
        // An exception thrown by initAction or registerAction leaves subscribe, and
        // Observable.create delivers it as onError.
        registerAction.accept(locationManager, subscriptionListener);
        emitter.setDisposable(Disposables.fromRunnable(() -> locationManager.removeUpdates(subscriptionListener)));
    }

}
