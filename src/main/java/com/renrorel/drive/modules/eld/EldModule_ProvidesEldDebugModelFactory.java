/*
 * Supplies EldDebugModel to Dagger by forwarding to EldModule.providesEldDebugModel. It gathers
 * nine dependencies: the Android Application, the position, data-recording and missing-data
 * monitor models, context data access, the driver model, the database factory, the scheduler and
 * ELD data access. The constructor only stores these Providers; each get() asks every one of them
 * for a value in that fixed order and hands the results to the module, so the field order, the
 * get() arguments and the module signature must stay aligned. No result is kept, so each get()
 * calls the module method again.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.debug.EldDebugModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldMissingDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataRecordingMalfunctionMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDebugModelFactory implements Factory<EldDebugModel> {
  /**
   * Holds the provides method; a null module is not caught here and surfaces as
   * NullPointerException on get().
   */
  private final EldModule module;

  private final Provider<Application> applicationProvider;

  /**
   * The three monitor Providers are called during every get(), so building the debug model also
   * forces those monitor models to be supplied first.
   */
  private final Provider<EldPosMalfuncMonitorModel> posMalfuncMonitorModelProvider;

  private final Provider<EldDataRecordingMalfunctionMonitorModel> dataRecordingMalfuncMonitorModelProvider;

  private final Provider<EldMissingDataDiagMonitorModel> missingDataDiagMonitorModelProvider;

  private final Provider<EldContextDataAccess> contextDataAccessProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  /**
   * Stores references only; none of the Providers is called until get().
   */
  public EldModule_ProvidesEldDebugModelFactory(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<EldPosMalfuncMonitorModel> posMalfuncMonitorModelProvider,
      Provider<EldDataRecordingMalfunctionMonitorModel> dataRecordingMalfuncMonitorModelProvider,
      Provider<EldMissingDataDiagMonitorModel> missingDataDiagMonitorModelProvider,
      Provider<EldContextDataAccess> contextDataAccessProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.posMalfuncMonitorModelProvider = posMalfuncMonitorModelProvider;
    this.dataRecordingMalfuncMonitorModelProvider = dataRecordingMalfuncMonitorModelProvider;
    this.missingDataDiagMonitorModelProvider = missingDataDiagMonitorModelProvider;
    this.contextDataAccessProvider = contextDataAccessProvider;
    this.driverModelProvider = driverModelProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
  }

  @Override
  public EldDebugModel get() {
    // Arguments are evaluated left to right, so applicationProvider is asked first and
    // eldDataAccessProvider last, and an exception from any Provider aborts the call before the
    // module runs. A null return from the module becomes a NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(
        module.providesEldDebugModel(
            applicationProvider.get(),
            posMalfuncMonitorModelProvider.get(),
            dataRecordingMalfuncMonitorModelProvider.get(),
            missingDataDiagMonitorModelProvider.get(),
            contextDataAccessProvider.get(),
            driverModelProvider.get(),
            databaseFactoryProvider.get(),
            schedulerProvider.get(),
            eldDataAccessProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, exposed as a static method returning the Factory interface; its
   * parameter order matches the fields.
   */
  public static Factory<EldDebugModel> create(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<EldPosMalfuncMonitorModel> posMalfuncMonitorModelProvider,
      Provider<EldDataRecordingMalfunctionMonitorModel> dataRecordingMalfuncMonitorModelProvider,
      Provider<EldMissingDataDiagMonitorModel> missingDataDiagMonitorModelProvider,
      Provider<EldContextDataAccess> contextDataAccessProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider) {
    return new EldModule_ProvidesEldDebugModelFactory(module, applicationProvider, posMalfuncMonitorModelProvider, dataRecordingMalfuncMonitorModelProvider, missingDataDiagMonitorModelProvider, contextDataAccessProvider, driverModelProvider, databaseFactoryProvider, schedulerProvider, eldDataAccessProvider);
  }

  /** Proxies {@link EldModule#providesEldDebugModel(Application, EldPosMalfuncMonitorModel, EldDataRecordingMalfunctionMonitorModel, EldMissingDataDiagMonitorModel, EldContextDataAccess, DriverModel, DatabaseFactory, SchedulerProvider, EldDataAccess)}. */
  public static EldDebugModel proxyProvidesEldDebugModel(
      EldModule instance, 
      Application application, 
      EldPosMalfuncMonitorModel posMalfuncMonitorModel, 
      EldDataRecordingMalfunctionMonitorModel dataRecordingMalfunctionMonitorModel, 
      EldMissingDataDiagMonitorModel missingDataDiagMonitorModel, 
      EldContextDataAccess contextDataAccess, 
      DriverModel driverModel, 
      DatabaseFactory databaseFactory, 
      SchedulerProvider schedulerProvider, 
      EldDataAccess eldDataAccess) {
    // Takes values already resolved, so no Provider is consulted and the result is returned
    // without the null check done in get().
    return instance.providesEldDebugModel(application, posMalfuncMonitorModel, dataRecordingMalfunctionMonitorModel, missingDataDiagMonitorModel, contextDataAccess, driverModel, databaseFactory, schedulerProvider, eldDataAccess);
  }
}
