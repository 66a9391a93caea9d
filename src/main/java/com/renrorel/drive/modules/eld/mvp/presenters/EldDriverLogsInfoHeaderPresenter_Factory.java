/*
 * Builds EldDriverLogsInfoHeaderPresenter instances for dependency injection. Each get call
 * constructs a new presenter from the component supplied by the provider, applies the members
 * injector to it and returns it. The static create method only wraps its two arguments in a new
 * factory.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogsInfoHeaderView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Unchecked and raw-type warnings are silenced for the generic presenter type.
 */
@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class EldDriverLogsInfoHeaderPresenter_Factory<E extends EldDriverLogsInfoHeaderView> implements Factory<EldDriverLogsInfoHeaderPresenter<E>> {
  private final MembersInjector<EldDriverLogsInfoHeaderPresenter<E>> eldDriverLogsInfoHeaderPresenterMembersInjector;

  private final Provider<DriveAppComponent> appComponentProvider;

  public EldDriverLogsInfoHeaderPresenter_Factory(
      MembersInjector<EldDriverLogsInfoHeaderPresenter<E>> eldDriverLogsInfoHeaderPresenterMembersInjector,
      Provider<DriveAppComponent> appComponentProvider) {
    this.eldDriverLogsInfoHeaderPresenterMembersInjector = eldDriverLogsInfoHeaderPresenterMembersInjector;
    this.appComponentProvider = appComponentProvider;
  }

  @Override
  public EldDriverLogsInfoHeaderPresenter<E> get() {
    // The provider is asked again on every call, and member injection runs only after the
    // constructor has finished.
    return MembersInjectors.injectMembers(eldDriverLogsInfoHeaderPresenterMembersInjector, new EldDriverLogsInfoHeaderPresenter<E>(appComponentProvider.get()));
  }

  public static <E extends EldDriverLogsInfoHeaderView> Factory<EldDriverLogsInfoHeaderPresenter<E>> create(
      MembersInjector<EldDriverLogsInfoHeaderPresenter<E>> eldDriverLogsInfoHeaderPresenterMembersInjector,
      Provider<DriveAppComponent> appComponentProvider) {
    return new EldDriverLogsInfoHeaderPresenter_Factory<E>(eldDriverLogsInfoHeaderPresenterMembersInjector, appComponentProvider);
  }
}
