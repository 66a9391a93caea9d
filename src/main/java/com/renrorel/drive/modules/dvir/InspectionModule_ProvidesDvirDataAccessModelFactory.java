/*
 * Supplies a DvirDataAccessModel by taking a database factory, schedulers, and vehicle, account
 * and user models from their providers and passing them to
 * InspectionModule.providesDvirDataAccessModel. The constructor and create() only store
 * references, so nothing is resolved until get() runs. Each get() call asks every provider again,
 * so whether the dependencies are shared depends on how those providers are scoped. The static
 * proxy calls the module directly for callers that already hold all five dependencies.
 */
package com.renrorel.drive.modules.dvir;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InspectionModule_ProvidesDvirDataAccessModelFactory implements Factory<DvirDataAccessModel> {
  /**
   * Module instance whose providesDvirDataAccessModel method builds the result; get() calls it on
   * this instance and not through a static method.
   */
  private final InspectionModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<UserModel> userModelProvider;

  public InspectionModule_ProvidesDvirDataAccessModelFactory(
      InspectionModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<UserModel> userModelProvider) {
    this.module = module;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.vehicleModelProvider = vehicleModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.userModelProvider = userModelProvider;
  }

  @Override
  public DvirDataAccessModel get() {
    // Providers are resolved in argument order: database, schedulers, vehicle, account, user. If
    // the module returns null, checkNotNull throws a NullPointerException with the message below,
    // so injection sites never receive null.
    return Preconditions.checkNotNull(
        module.providesDvirDataAccessModel(
            databaseFactoryProvider.get(),
            schedulerProvider.get(),
            vehicleModelProvider.get(),
            accountModelProvider.get(),
            userModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor; no argument is checked for null here, so a null provider
   * fails only later, when get() runs.
   */
  public static Factory<DvirDataAccessModel> create(
      InspectionModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<UserModel> userModelProvider) {
    return new InspectionModule_ProvidesDvirDataAccessModelFactory(
        module,
        databaseFactoryProvider,
        schedulerProvider,
        vehicleModelProvider,
        accountModelProvider,
        userModelProvider);
  }

  /** Proxies {@link InspectionModule#providesDvirDataAccessModel(DatabaseFactory, SchedulerProvider, VehicleModel, AccountModel, UserModel)}. */
  public static DvirDataAccessModel proxyProvidesDvirDataAccessModel(
      InspectionModule instance,
      DatabaseFactory databaseFactory,
      SchedulerProvider schedulers,
      VehicleModel vehicleModel,
      AccountModel accountModel,
      UserModel userModel) {
    // Bypasses the providers and the null check and returns whatever the module method returns.
    return instance.providesDvirDataAccessModel(
        databaseFactory, schedulers, vehicleModel, accountModel, userModel);
  }
}
