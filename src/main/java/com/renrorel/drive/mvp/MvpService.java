/*
 * Android Service base that gives a service a Mosby presenter through a ServiceMvpDelegate. Create
 * and destroy are passed to the delegate after the framework call, each start that carries an
 * intent goes to onHandleIntent, and the service acts as its own MVP view.
 */
package com.renrorel.drive.mvp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpDelegateCallback;

public abstract class MvpService <V extends MvpView, P extends MvpPresenter<V>> extends Service
        implements BaseMvpDelegateCallback<V, P>, MvpView {

    /**
     * Created lazily on the first getMvpDelegate call.
     */
    private ServiceMvpDelegate<V, P> mvpDelegate;
    private P presenter;

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        getMvpDelegate().onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // With START_STICKY the system may restart the service with a null intent, which is
        // skipped here.
        if (intent != null)
            onHandleIntent(intent);

        return START_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    protected void onHandleIntent(@NonNull Intent intent) {
        // to override in extending class
    }

    @NonNull
    protected ServiceMvpDelegate<V, P> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new ServiceMvpDelegateImpl<>(this);
        }
        return mvpDelegate;
    }

    @NonNull
    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(@NonNull P presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public abstract P createPresenter();

    /**
     * Casts the service itself to V, so each subclass must implement its view interface.
     */
    @Override
    @NonNull
    public V getMvpView() {
        //noinspection unchecked
        return (V) this;
    }

    @Override
    public boolean isRetainInstance() {
        return false;
    }

    @Override
    public void setRetainInstance(boolean retainingInstance) {
        // to override in extending class
    }

    @Override
    public boolean shouldInstanceBeRetained() {
        return false;
    }
}
