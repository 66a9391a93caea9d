/*
 * Drives a diagnostics screen that shows the primary vehicle's live telematic readings. On attach
 * it combines the current account with the primaryVehicle context values into a VehicleContext.
 * Each new context resets the per-channel timestamps, shows vehicle and connection details, and
 * re-subscribes to the CHANNELS stream on the UI scheduler. processTelematicData routes each item
 * by channel to a handler. Most handlers skip items that are not newer than the last one shown on
 * that channel, convert units for imperial locales, and set either a value with its time or an
 * unknown label on the view.
 */
package com.renrorel.drive.modules.telematics.mvp.presenters;

import android.graphics.Color;
import android.location.Location;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.renrorel.drive.modules.tracking.mvp.views.DiagnosticView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.lib.helpers.LocaleHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.telematicservice.TelematicConnection;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticPresenter extends MvpBasePresenter<DiagnosticView> {

  /**
   * Matched as a substring of the connection's toString, not by equality.
   */
  private static final String UNKNOWN_TELEMATIC = "unknown";

  /**
   * Every name here has a case in processTelematicData. A channel added here without a matching
   * case is received but ignored.
   */
  private static final String[] CHANNELS = {
      "VehicleSpeed",
      "IsTelematicsConfigured",
      "IsTelematicsConnected",
      "IsEngineRunning",
      "Location",
      "IsMoving",
      "Odometer",
      "OdometerDerived",
      "EngineSpeed",
      "IsEcmOn",
      "EngineHours",
      "IsIgnitionOn",
  };

  private static final Logger logger = LoggerFactory.getLogger(DiagnosticPresenter.class);

  private final ContextService contextService;
  private final TelematicModel telematicModel;
  private final AccountModel accountModel;
  private final AssignmentModel assignmentModel;
  private final SchedulerProvider schedulerProvider;
  /**
   * Holds only the account-and-context combination. The per-vehicle stream is kept apart in
   * telematicModelSubscription so it can be swapped on each context change without touching this
   * one.
   */
  private final CompositeDisposable subscriptions;
  private Disposable telematicModelSubscription;

  private VehicleContext vehicleContext;

  /**
   * One timestamp per channel gate for isMoreRecent. Null means nothing has been shown yet, so the
   * next item on that channel passes.
   */
  private Date ignitionOnWhenLastUpdated;
  private Date ecmOnWhenLastUpdated;
  private Date engineRunningWhenLastUpdated;
  private int lastReportedEngineHour;
  /**
   * NaN marks that no position has been stored yet.
   */
  private double lastReportedLatitude = Double.NaN;
  private double lastReportedLongitude = Double.NaN;
  private double lastReportedAccuracy = Double.NaN;
  private Date positionWhenLastUpdated;
  private Date motionWhenLastUpdated;

  /**
   * Given to getDouble as its default in processOdometerChanged. It is reset to NaN on each
   * context change, so a previous vehicle's reading is never that default.
   */
  private double lastReportedOdometer = Double.NaN;
  private Date odometerWhenLastUpdated;

  private double lastReportedOdometerDerived = Double.NaN;
  private Date odometerDerivedWhenLastUpdated;
  private Date engineHourWhenLastUpdated;
  private Date engineSpeedLastUpdated;
  private Date vehicleSpeedLastUpdated;

  public DiagnosticPresenter(ContextService contextService, TelematicModel telematicModel, AccountModel accountModel,
                             AssignmentModel assignmentModel, SchedulerProvider schedulerProvider) {
    this.subscriptions = new CompositeDisposable();
    this.contextService = contextService;
    this.telematicModel = telematicModel;
    this.accountModel = accountModel;
    this.assignmentModel = assignmentModel;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public void attachView(DiagnosticView view) {
    super.attachView(view);

    // combineLatest emits only once both sources have emitted, then again on every change of
    // either. A new account or primary vehicle therefore rebuilds the context, and observeOn puts
    // setVehicleContext and its view calls on the UI scheduler.
    subscriptions.add(Observable.combineLatest(
        accountModel.observeCurrentAccount(),
        contextService.getValues("primaryVehicle"),
        (activeAccount, contextValues) -> new VehicleContext(activeAccount, contextValues)
    ).observeOn(schedulerProvider.ui())
        .subscribe(this::setVehicleContext, this::handlerError));
  }

  private void setVehicleContext(VehicleContext vehicleContext) {
    this.vehicleContext = vehicleContext;

    // Disposing first stops the previous vehicle's items from reaching the view. The per-channel
    // timestamps are then reset, so the new stream's first item on each channel is shown.
    if (telematicModelSubscription != null) {
      telematicModelSubscription.dispose();
    }
    ignitionOnWhenLastUpdated = ecmOnWhenLastUpdated = engineRunningWhenLastUpdated = null;
    positionWhenLastUpdated = motionWhenLastUpdated = odometerWhenLastUpdated = null;
    odometerDerivedWhenLastUpdated = engineHourWhenLastUpdated = null;
    engineSpeedLastUpdated = vehicleSpeedLastUpdated = null;
    lastReportedOdometer = lastReportedOdometerDerived = Double.NaN;

    // Both display calls run before the new stream starts, and each returns early when no view is
    // attached.
    displayVehicleDetails();

    displayIbrightDetails();

    // A null account or vehicle id from VehicleContext is passed to the model as it is.
    telematicModelSubscription = telematicModel
        .observeTelematicData(vehicleContext.account, vehicleContext.primaryVehicleId, CHANNELS)
        .observeOn(schedulerProvider.ui())
        .subscribe(this::processTelematicData, this::handlerError);
  }

  private void handlerError(Throwable throwable) {
    logger.error("Error subscription", throwable);
  }

  @Override
  public void detachView(boolean retainInstance) {
    // Disposing both the context subscription and the current stream stops items from reaching
    // processTelematicData once the view is gone.
    super.detachView(retainInstance);
    subscriptions.dispose();

    if (telematicModelSubscription != null) {
      telematicModelSubscription.dispose();
    }

  }

  private void processTelematicData(TelematicData telematicData) {
    // Null items and items arriving with no view are dropped. A channel name with no case falls
    // through the switch without effect.
    if (telematicData == null || !isViewAttached()) {
      return;
    }

    switch (telematicData.getChannel()) {
      case "Location":
        processPositionChanged(telematicData);
        break;
      case "Odometer":
        processOdometerChanged(telematicData);
        break;
      case "OdometerDerived":
        processOdometerDerivedChanged(telematicData);
        break;
      case "IsMoving":
        processIsMotionChanged(telematicData);
        break;
      case "IsTelematicsConfigured":
        processIsTelematicsConfigured(telematicData);
        break;
      case "IsTelematicsConnected":
        processIsTelematicsConnected(telematicData);
        break;
      case "IsEngineRunning":
        processIsEngineRunningChanged(telematicData);
        break;
      case "VehicleSpeed":
        processVehicleSpeedChanged(telematicData);
        break;
      case "EngineHours":
        processEngineHourChanged(telematicData);
        break;
      case "EngineSpeed":
        processEngineSpeedChanged(telematicData);
        break;
      case "IsEcmOn":
        processusEcmOnChanged(telematicData);
        break;
      case "IsIgnitionOn":
        processIsIgnitionOnChanged(telematicData);
        break;
    }
  }

  private void processIsIgnitionOnChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    // Most handlers follow the same steps. Skip the item unless it is newer, record its time, then
    // show the state with a formatted timestamp, or the unknown label when the value is null.
    if (!isMoreRecent(whenUpdated, ignitionOnWhenLastUpdated)) {
      return;
    }

    ignitionOnWhenLastUpdated = whenUpdated;

    if (data.getValue() != null) {
      boolean isIgnitionOn = data.getBoolean(false);
      getView().setIgnitionOnState(isIgnitionOn ? R.string.state_on : R.string.state_off,
          DateHelper.toDateTimeString(whenUpdated));

    } else {
      getView().setIgnitionOnState(R.string.unknown);
    }
  }

  private void processEngineHourChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, engineHourWhenLastUpdated)) {
      return;
    }

    engineHourWhenLastUpdated = whenUpdated;

    // getInteger is unboxed into an int field, so the null check prevents an unboxing failure.
    if (data.getValue() != null && data.getInteger() != null) {
      int hour =  R.plurals.hour;
      lastReportedEngineHour = data.getInteger();
      getView().setEngineHour(lastReportedEngineHour, DateHelper.toDateTimeString(whenUpdated), hour);
    } else {
      getView().setEngineHour(R.string.unknown);
    }
  }

  private void processusEcmOnChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, ecmOnWhenLastUpdated)) {
      return;
    }

    ecmOnWhenLastUpdated = whenUpdated;

    if (data.getValue() != null) {
      Boolean isEcmOn = data.getBoolean(false);
      getView().setEcmOnState(isEcmOn ? R.string.state_on : R.string.state_off,
          DateHelper.toDateTimeString(whenUpdated));

    } else {
      getView().setEcmOnState(R.string.unknown);
    }
  }

  private void processEngineSpeedChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, engineSpeedLastUpdated)) {
      return;
    }

    engineSpeedLastUpdated = whenUpdated;
    // NaN is passed as the default, and both a null result and NaN show the unknown label.
    Double speed = data.getDouble(Double.NaN);
    if (speed != null) {
      if (!Double.isNaN(speed)) {
        getView().setEngineSpeed(speed, DateHelper.toDateTimeString(whenUpdated), R.string.rev_per_min);
      } else {
        getView().setEngineSpeed(R.string.unknown);
      }
    } else {
      getView().setEngineSpeed(R.string.unknown);
    }
  }

  private void processVehicleSpeedChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, vehicleSpeedLastUpdated)) {
      return;
    }

    vehicleSpeedLastUpdated = whenUpdated;
    Double speed = data.getDouble(Double.NaN);
    if (speed != null) {
      // Kilometres per hour is the default unit. Imperial locales convert the value through
      // DistanceHelper and switch the label to miles per hour, while NaN shows unknown without any
      // conversion.
      int id = R.string.kilometer_per_hour_short;

      if (!Double.isNaN(speed)) {
        if (LocaleHelper.isImperial()) {
          speed = DistanceHelper.convertKilometersToMiles(speed);
          id = R.string.mile_per_hour_short;
        }
        getView().setVehicleSpeed(speed, DateHelper.toDateTimeString(whenUpdated), id);
      } else {
        getView().setVehicleSpeed(R.string.unknown);
      }
    } else {
      getView().setVehicleSpeed(R.string.unknown);
    }
  }

  /**
   * This handler has no isMoreRecent gate, so every item replaces the shown state, even an older
   * one. A missing value reads as not configured, and getColorForState colours it red.
   */
  private void processIsTelematicsConfigured(TelematicData data) {
    boolean value = data.getBoolean(false);
    Date whenUpdated = data.whenUpdated;

    int id = value ? R.string.state_configured : R.string.state_configured_no;

    if (isViewAttached()) {
      getView().setTelematicConfiguredState(id, DateHelper.toDateTimeString(whenUpdated), getColorForState(value));
    }
  }

  private void processIsEngineRunningChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, engineRunningWhenLastUpdated)) {
      return;
    }

    engineRunningWhenLastUpdated = whenUpdated;

    if (data.getValue() != null) {
      Boolean isEngineRunning = data.getBoolean(false);
      getView().setIsEngineRunningState(isEngineRunning ? R.string.state_on : R.string.state_off,
          DateHelper.toDateTimeString(whenUpdated));

    } else {
      getView().setIsEngineRunningState(R.string.unknown);
    }
  }

  private void processIsMotionChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, motionWhenLastUpdated)) {
      return;
    }

    motionWhenLastUpdated = whenUpdated;

    if (data.getValue() != null) {
      boolean isMoving = data.getBoolean(false);
      int motionState = isMoving ? R.string.diagnostics_moving : R.string.diagnostics_stationary;
      getView().setMotionState(motionState, DateHelper.toDateTimeString(whenUpdated));
    } else {
      getView().setMotionState(R.string.unknown);
    }
  }

  /**
   * Like the configured handler, this has no timestamp gate. It relies on processTelematicData
   * having already checked that a view is attached.
   */
  private void processIsTelematicsConnected(TelematicData data) {
    boolean value = data.getBoolean(false);
    Date whenUpdated = data.whenUpdated;

    int id = value ? R.string.state_connected : R.string.state_connected_no;
    getView().setTelematicsConnectedState(id, DateHelper.toDateTimeString(whenUpdated), getColorForState(value));
  }

  private void processPositionChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, positionWhenLastUpdated)) {
      return;
    }

    positionWhenLastUpdated = whenUpdated;

    Location position = data.getLocation();
    if (position != null) {
      // Position fields are stored for this vehicle but are not reset on a context change.
      lastReportedLatitude = position.getLatitude();
      lastReportedLongitude = position.getLongitude();
      lastReportedAccuracy = position.getAccuracy();

      int posString = R.string.diagnostics_location;
      if (!Double.isNaN(lastReportedAccuracy)) {
        // Accuracy is truncated to whole units for display, so an accuracy of 12.7 is shown as 12.
        getView().setPosition(posString, position.getLatitude(), position.getLongitude(), R.string.diagnostics_accuracy, (int) lastReportedAccuracy, DateHelper.toDateTimeString(whenUpdated));
      } else {
        getView().setPosition(posString, position.getLatitude(), position.getLongitude(), DateHelper.toDateTimeString(whenUpdated));
      }
    } else {
      getView().setPosition(R.string.unknown);
    }
  }

  private void processOdometerChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, odometerWhenLastUpdated)) {
      return;
    }

    odometerWhenLastUpdated = whenUpdated;

    if (data.getValue() != null) {
      int id = R.string.kilometer_short;
      // The previous reading is passed to getDouble as its default. After a context reset that
      // default is NaN, so the unknown branch below is taken if no number comes back.
      lastReportedOdometer = data.getDouble(lastReportedOdometer);

      if (!Double.isNaN(lastReportedOdometer)) {
        double odo = lastReportedOdometer;
        if (LocaleHelper.isImperial()) {
          odo = DistanceHelper.convertKilometersToMiles(odo);
          id = R.string.mile_short;
        }
        getView().setOdometer(odo, DateHelper.toDateTimeString(whenUpdated), id);
      } else {
        getView().setOdometer(R.string.unknown);
      }
    } else {
      getView().setOdometer(R.string.unknown);
    }

  }

  private void processOdometerDerivedChanged(TelematicData data) {
    Date whenUpdated = data.whenUpdated;
    if (!isMoreRecent(whenUpdated, odometerDerivedWhenLastUpdated)) {
      return;
    }

    odometerDerivedWhenLastUpdated = whenUpdated;

    if (data.getValue() != null) {
      int id = R.string.kilometer_short;
      // Handled the same way as the raw odometer, with its own stored reading and timestamp.
      lastReportedOdometerDerived = data.getDouble(lastReportedOdometerDerived);

      if (!Double.isNaN(lastReportedOdometerDerived)) {
        double odometerDerivedValue = lastReportedOdometerDerived;
        if (LocaleHelper.isImperial()) {
          odometerDerivedValue = DistanceHelper.convertKilometersToMiles(odometerDerivedValue);
          id = R.string.mile_short;
        }
        getView().setOdometerDerived(odometerDerivedValue, DateHelper.toDateTimeString(whenUpdated), id);
      } else {
        getView().setOdometerDerived(R.string.unknown);
      }
    } else {
      getView().setOdometerDerived(R.string.unknown);
    }
  }

  /**
   * Returns true when there is no previous time, and false when the new item has no time but a
   * previous one exists. Otherwise it requires a strictly later time, so an item repeating the
   * same timestamp is not shown again.
   */
  private boolean isMoreRecent(Date whenTicksA, Date whenTicksB) {
    if (whenTicksB == null) {
      return true;
    }

    if (whenTicksA == null) {
      return false;
    }

    return whenTicksA.after(whenTicksB);
  }

  private void displayVehicleDetails() {
    if (!isViewAttached() || vehicleContext == null) {
      return;
    }

    // The vehicle is looked up synchronously. A null result leaves the view's vehicle details
    // unchanged.
    Vehicle vehicle = assignmentModel.getPrimaryVehicleLegacy(vehicleContext.account);
    if (vehicle != null) {
      getView().setVehicleDetails(vehicle.getId(), vehicle.getDisplay());
    }
  }

  private void displayIbrightDetails() {
    if (!isViewAttached() || vehicleContext == null) {
      return;
    }

    // If the connection's string contains "unknown", the unknown label is shown instead of
    // details. A null connection leaves the view unchanged.
    TelematicConnection connection = telematicModel.getPrimaryVehicleTelematicConnection(vehicleContext.account);
    if (connection != null) {
      if (connection.toString().contains(UNKNOWN_TELEMATIC)) {
        getView().setConnectionType(R.string.unknown);
      } else {
        getView().setIbrightDetails(connection.toString());
      }
    }
  }

  /**
   * Snapshot of one combineLatest emission. Without an account, both fields are null. With an
   * account, the vehicle id is the first element the set's iterator returns, or null for a null or
   * empty set. When the set holds several ids, which one comes first depends on the Set
   * implementation.
   */
  private class VehicleContext {
    public final Core360Account account;
    public final String primaryVehicleId;

    VehicleContext(Core360Account account, Set<String> contextValues) {
      if (account != null) {
        this.account = account;

        if (contextValues != null && contextValues.size() > 0) {
          primaryVehicleId = contextValues.iterator().next();
        } else {
          primaryVehicleId = null;
        }

      } else {
        this.account = null;
        primaryVehicleId = null;
      }
    }
  }

  /**
   * Green for true and red for false. These are used by the configured and connected handlers
   * only.
   */
  private int getColorForState(boolean state) {
    return state ? Color.GREEN : Color.RED;
  }
}
