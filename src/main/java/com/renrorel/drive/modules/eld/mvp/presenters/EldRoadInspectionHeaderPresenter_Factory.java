/*
 * Builds EldRoadInspectionHeaderPresenter instances for Dagger. Each get call takes a
 * DriveAppComponent from the provider, passes it to the presenter's constructor, and then runs the
 * members injector on the new object before returning it.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.mvp.views.EldRoadInspectionHeaderView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class EldRoadInspectionHeaderPresenter_Factory<E extends EldRoadInspectionHeaderView>
    implements Factory<EldRoadInspectionHeaderPresenter<E>> {
  private final MembersInjector<EldRoadInspectionHeaderPresenter<E>>
      eldRoadInspectionHeaderPresenterMembersInjector;

  private final Provider<DriveAppComponent> appComponentProvider;

  public EldRoadInspectionHeaderPresenter_Factory(
      MembersInjector<EldRoadInspectionHeaderPresenter<E>>
          eldRoadInspectionHeaderPresenterMembersInjector,
      Provider<DriveAppComponent> appComponentProvider) {
    this.eldRoadInspectionHeaderPresenterMembersInjector =
        eldRoadInspectionHeaderPresenterMembersInjector;
    this.appComponentProvider = appComponentProvider;
  }

  @Override
  public EldRoadInspectionHeaderPresenter<E> get() {
    // A new presenter is created on every call, and the component provider is queried each time,
    // so no instance is shared between callers.
    return MembersInjectors.injectMembers(
        eldRoadInspectionHeaderPresenterMembersInjector,
        new EldRoadInspectionHeaderPresenter<E>(
            appComponentProvider.get()));
  }

  /**
   * Static entry point that lets the type parameter E be inferred at the call site; it simply
   * wraps the constructor.
   */
  public static <E extends EldRoadInspectionHeaderView> Factory<EldRoadInspectionHeaderPresenter<E>> create(
          MembersInjector<EldRoadInspectionHeaderPresenter<E>>
                  eldRoadInspectionHeaderPresenterMembersInjector,
          Provider<DriveAppComponent> appComponentProvider) {
    return new EldRoadInspectionHeaderPresenter_Factory<>(
            eldRoadInspectionHeaderPresenterMembersInjector, appComponentProvider);
  }
}
