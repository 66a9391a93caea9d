/*
 * Binds a service to its Mosby presenter through the callback. onCreate reuses the callback's
 * presenter, or creates and stores one, and then attaches the callback's view. onDestroy detaches
 * the view and passes on whether the instance is retained; it does nothing if no presenter was
 * ever set.
 */
package com.renrorel.drive.mvp;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpDelegateCallback;

/**
 * Creates the service's presenter on onCreate (unless one is set already), attaches the service
 * as its view, and detaches it on onDestroy.
 */
public class ServiceMvpDelegateImpl<V extends MvpView, P extends MvpPresenter<V>> implements ServiceMvpDelegate<V, P> {

    private final BaseMvpDelegateCallback<V, P> delegateCallback;

    /**
     * Fails at construction, so later lifecycle calls never meet a null callback.
     */
    public ServiceMvpDelegateImpl(BaseMvpDelegateCallback<V, P> delegateCallback) {
        if (delegateCallback == null)
            throw new NullPointerException("MvpDelegateCallback is null!");
        this.delegateCallback = delegateCallback;
    }

    @Override
    public void onCreate() {
        P presenter = delegateCallback.getPresenter();
        if (presenter == null) {
            presenter = delegateCallback.createPresenter();
            if (presenter == null)
                throw new NullPointerException("Presenter is null! Do you return null in createPresenter()?");
            // Stored back so that onDestroy and any later onCreate find this same presenter
            // instead of creating another.
            delegateCallback.setPresenter(presenter);
        }
        presenter.attachView(delegateCallback.getMvpView());
    }

    @Override
    public void onDestroy() {
        P presenter = delegateCallback.getPresenter();
        // Skipped when onCreate never ran, so destroying without creating does not throw.
        if (presenter != null)
            presenter.detachView(delegateCallback.shouldInstanceBeRetained());
    }
}
