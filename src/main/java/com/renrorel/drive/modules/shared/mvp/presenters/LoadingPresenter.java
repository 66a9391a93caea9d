package com.renrorel.drive.modules.shared.mvp.presenters;

import com.auth0.jwt.internal.org.apache.commons.lang3.NotImplementedException;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A basic presenter that is used for displaying the loading status by wrapping commands with
 * <code>prepare</code> or <code>prepareAction</code>. Multiple actions called will keep
 * the loading screen open until all actions are finished.
 * Errors of <code>prepare</code> are also passed to the view.
 */
public abstract class LoadingPresenter<V extends LoadingView>
		extends MvpBasePresenter<V> {
	protected final DriveAppComponent appComponent;
	protected final SchedulerProvider scheduler;
	/**
	 * Number of wrapped actions still running. It never drops below zero, and loading is hidden
	 * only when it reaches zero.
	 */
	protected int loadingCounter = 0;
	protected CompositeDisposable disposables = new CompositeDisposable();
	protected CompositeDisposable actionDisposables = new CompositeDisposable();

	protected LoadingPresenter(DriveAppComponent appComponent) {
		this.appComponent = appComponent;
		this.scheduler = appComponent.schedulerProvider();
	}


	/**
	 * Subclasses that load data must override this, because the base version always throws.
	 */
	public void startLoadingData() {
		throw new NotImplementedException("startLoadingData");
	}


	/**
	 * Runs the passed Single on the io scheduler, observes it on the ui scheduler and
	 * shows the loading state while it is active.
	 *
	 * @param single the action to wrap
	 * @return the wrapped action
	 */
	protected <T> Single<T> prepare(final Single<T> single) {
		// Loading is shown on subscribe and hidden on success, error or dispose. Only an error
		// passes its throwable to the view.
		return
				single
						.subscribeOn(scheduler.io())
						.observeOn(scheduler.ui())

						.doOnSubscribe(disposable -> {
							displayLoading(true, null);
						})
						.doOnDispose(() -> {
							displayLoading(false, null);
						})
						.doOnSuccess(__ -> displayLoading(false, null))
						.doOnError(e -> {
							displayLoading(false, e);
						});
	}

	/**
	 * For a Maybe, completing without a value also hides loading through doOnEvent.
	 */
	protected <T> Maybe<T> prepare(final Maybe<T> maybe) {
		return
				maybe
						.subscribeOn(scheduler.io())
						.observeOn(scheduler.ui())
						.doOnSubscribe(disposable -> displayLoading(true, null))
						.doOnDispose(() -> displayLoading(false, null))
						.doOnEvent((t, error) -> displayLoading(false, null))
						.doOnError(e -> displayLoading(false, e))
						;
	}


	/**
	 * Same as prepare, but errors never reach the view: the throwable passed is always null.
	 */
	protected <T> Maybe<T> prepareAction(final Maybe<T> maybe) {
		return maybe
				.subscribeOn(scheduler.io())
				.observeOn(scheduler.ui())
				.doOnSubscribe(disposable -> displayLoading(true, null))
				.doOnDispose(() -> displayLoading(false, null))
				.doOnEvent((t, error) -> displayLoading(false, null))
				.doOnError(e -> displayLoading(false, null));
	}


	protected <T> Single<T> prepareAction(final Single<T> single) {
		return single
				.subscribeOn(scheduler.io())
				.observeOn(scheduler.ui())
				.doOnSubscribe(disposable -> displayLoading(true, null))
				.doOnDispose(() -> displayLoading(false, null))
				.doOnEvent((t, error) -> displayLoading(false, null))
				.doOnError(e -> displayLoading(false, null));
	}


	/**
	 * For an Observable, the first item hides loading, so later items arrive without the
	 * indicator.
	 */
	protected <T> Observable<T> prepare(final Observable<T> observable) {

		return observable.subscribeOn(scheduler.io())
				.observeOn(scheduler.ui())
				.doOnSubscribe(disposable -> displayLoading(true, null))
				.doOnDispose(() -> displayLoading(false, null))
				.doOnTerminate(() -> displayLoading(false, null))
				.doOnNext(__ -> displayLoading(false, null))
				.doOnError(e -> displayLoading(false, e));

	}


	/**
	 * Invoked to display loading status.
	 * If there are multiple requests to display, loading counter will be incremented. If false is passed, number in loading queue will be decremented.
	 * Loading is only hidden once the counter has dropped to zero, so concurrent actions do not
	 * cause "blips" of incorrect states.
	 *
	 * @param show true - mark as load on, false - mark as load off (but only for last one)
	 */
	protected void displayLoading(final boolean show, final Throwable throwable) {
		// Calls made while no view is attached are ignored and leave the counter unchanged.
		if (getView() == null || !isViewAttached()) {
			return;
		}
		synchronized (this) {

			// Example: two actions start (counter 1, then 2). One ends (1, still loading). The
			// second ends (0, loading hidden).
			loadingCounter = show ?
					loadingCounter + 1 :
					loadingCounter > 0 ? loadingCounter - 1 : 0;
			// remove last progressbar
			if (!show && loadingCounter < 1 || show) {
				// Every show reaches the view, but a hide only does so once no action remains.
				getView().displayLoading(show, throwable);
			}
		}
	}

	/**
	 * Returns true or false depending if an action is currently being performed or not (load on/off).
	 *
	 * @return true if loading is invoked (one or more requests), false otherwise
	 */
	public boolean isLoading() {
		return loadingCounter != 0;
	}

	@Override
	public void detachView(final boolean retainInstance) {
		// Disposing before detaching lets the hide calls from doOnDispose still see the attached
		// view.
		disposeAll();
		super.detachView(retainInstance);
	}

	/**
	 * This only clears disposables. Subclasses with their own containers override it and call
	 * super.
	 */
	protected void disposeAll() {
		disposables.clear();
	}
}
