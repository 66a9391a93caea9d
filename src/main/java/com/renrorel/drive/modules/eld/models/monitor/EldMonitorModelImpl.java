/*
 * Gathers the ELD malfunction, data-diagnostic and rule monitors into one object that starts,
 * stops and queries them together. The constructor registers each monitor in a map keyed by its
 * runtime class name. startMonitor starts every registered monitor except four exempt-sensitive
 * ones, then subscribes to the driver's ELD-exempt stream, which stops those four while the driver
 * is exempt and starts them when not. Query methods collect each monitor's current malfunction or
 * diagnostic string, split by whether the monitor is driver-scoped, and the observe methods
 * combine the per-monitor update streams.
 */
package com.renrorel.drive.modules.eld.models.monitor;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldDataTransferDiagMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldEngineSyncDataDiagnosticMonitor;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldMissingDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldPowerDataDiagMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldUnidentifiedDataDiagModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldAirMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataRecordingMalfunctionMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataTransferMalfuncMonitorImpl;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldEngineSyncMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPosMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPowerMalfunctionModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldTimeMalfuncMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldMonitorModelImpl implements EldMonitorModel {
    private static final Logger                           log               = LoggerFactory.getLogger(EldMonitorModelImpl.class);
    /**
     * Keyed by the monitor's runtime class name; LinkedHashMap keeps registration order, so start,
     * stop and query results follow the order of the add calls in the constructor.
     */
    private final Map<String, EldMalfuncModel>            malfuncMonitors   = new LinkedHashMap<>();
    private final Map<String, EldDataDiagModel>           dataDiagMonitors  = new LinkedHashMap<>();
    private final Map<String, EldRuleMonitorModel>        ruleMonitors      = new LinkedHashMap<>();
    /**
     * Holds the ELD-exempt subscription made in configureMonitorsForEldExemptStatus; startMonitor
     * and stopMonitor clear it.
     */
    private final CompositeDisposable                     disposables       = new CompositeDisposable();
    private       BehaviorSubject<EldMalfunction>         malfunctionSubject = null;
    /**
     * Monitors that startMonitors skips and the exempt subscription controls instead; the same
     * instances are also registered in the malfunction or data-diag maps.
     */
    private List<EldMonitorModelBase>                     monitorsToSuspendWhenExempt = new ArrayList<>();
    private boolean                                       isMonitorsSuspended         = false;


    private EldTimeMalfuncMonitorModel eldTimeMonitorModel;
    private EldAirMalfuncMonitorModel eldAirplaneMonitorModel;
    private EldPosMalfuncMonitorModel eldPositionMonitorModel;
    private final ResourceResolverModel resResolver;
    private EldMissingDataDiagMonitorModel eldMissingDataDiagMonitorModel;
    private EldUnidentifiedDataDiagModel eldUnidentifiedDataDiagModel;
    private EldPowerDataDiagMonitorModel eldPowerDataDiagMonitorModel;
    private EldPowerMalfunctionModel eldPowerMalfunctionPowerModel;
    private final DriverModel driverModel;
    private final SchedulerProvider schedulerProvider;
    private final EldDataRecordingMalfunctionMonitorModel eldDataRecordingMonitorModel;
    private EldEngineSyncMalfuncMonitorModel eldEngineSyncMalfuncMonitorModel;
    private EldRuleMonitorModel eldRuleMonitorModel;

    public EldMonitorModelImpl(final EldTimeMalfuncMonitorModel eldTimeMonitorModel,
                               final EldAirMalfuncMonitorModel eldAirplaneMonitorModel,
                               final EldPosMalfuncMonitorModel eldPositionMonitorModel,
                               final EldDataRecordingMalfunctionMonitorModel eldDataRecordingMonitorModel,
                               final EldMissingDataDiagMonitorModel eldMissingDataDiagMonitorModel,
                               final EldUnidentifiedDataDiagModel eldUnidentifiedDataDiagModel,
                               final EldPowerDataDiagMonitorModel eldPowerDataDiagMonitorModel,
                               final EldPowerMalfunctionModel eldPowerMalfunctionPowerModel,
                               final EldDataTransferMalfuncMonitorImpl eldDataTransferMalfuncMonitor,
                               final ResourceResolverModel resResolver,
                               final DriverModel driverModel,
                               final SchedulerProvider schedulerProvider,
                               final EldEngineSyncMalfuncMonitorModel eldEngineSyncMalfuncMonitorModel,
                               final EldEngineSyncDataDiagnosticMonitor eldEngineSyncDataDiagMonitor,
                               final EldDataTransferDiagMonitorImpl eldDataTransferDiagMonitor,
                               final EldRuleMonitorModel eldRuleMonitorModel) {
        this.eldTimeMonitorModel = eldTimeMonitorModel;
        this.eldAirplaneMonitorModel = eldAirplaneMonitorModel;
        this.eldPositionMonitorModel = eldPositionMonitorModel;
        this.resResolver = resResolver;
        this.eldMissingDataDiagMonitorModel = eldMissingDataDiagMonitorModel;
        this.eldUnidentifiedDataDiagModel = eldUnidentifiedDataDiagModel;
        this.eldPowerDataDiagMonitorModel = eldPowerDataDiagMonitorModel;
        this.eldPowerMalfunctionPowerModel = eldPowerMalfunctionPowerModel;
        this.driverModel = driverModel;
        this.schedulerProvider = schedulerProvider;
        this.eldDataRecordingMonitorModel = eldDataRecordingMonitorModel;
        this.eldEngineSyncMalfuncMonitorModel = eldEngineSyncMalfuncMonitorModel;
        this.eldRuleMonitorModel = eldRuleMonitorModel;



        // The calls below fix the start and stop order. Two monitors of the same runtime class
        // would share a key, so the later one would replace the earlier.
        addMalfunctionMonitor(eldTimeMonitorModel);
        addMalfunctionMonitor(eldPositionMonitorModel);
        addMalfunctionMonitor(eldDataRecordingMonitorModel);
        addMalfunctionMonitor(eldPowerMalfunctionPowerModel);
        addMalfunctionMonitor(eldEngineSyncMalfuncMonitorModel);
        addMalfunctionMonitor(eldDataTransferMalfuncMonitor);

        addDataDiagMonitor(eldPowerDataDiagMonitorModel);
        addDataDiagMonitor(eldMissingDataDiagMonitorModel);
        addDataDiagMonitor(eldUnidentifiedDataDiagModel);
        addDataDiagMonitor(eldEngineSyncDataDiagMonitor);
        addDataDiagMonitor(eldDataTransferDiagMonitor);

        addRuleMonitor(eldRuleMonitorModel);

        // Two of these (data recording, data transfer malfunction) sit in malfuncMonitors and two
        // (missing data, data transfer diagnostic) in dataDiagMonitors; the list only marks them
        // for exempt handling.
        monitorsToSuspendWhenExempt.addAll(Arrays.asList(
                eldDataRecordingMonitorModel,
                eldMissingDataDiagMonitorModel,
                eldDataTransferDiagMonitor,
                eldDataTransferMalfuncMonitor
        ));

        // ignore airplane monitor
    }

    /**
     * Lookup uses the exact runtime class name, so passing an interface or superclass finds
     * nothing; an unregistered class also gives null.
     */
    public EldMalfuncModel getMonitorModelByClass(final Class<? extends EldMonitorModel> monitorModelClass) {
        return malfuncMonitors.get(monitorModelClass.getName());
    }

    // Stops the exempt-sensitive monitors while the driver is ELD exempt and starts them otherwise
    private void configureMonitorsForEldExemptStatus() {
        disposables.add(
                RxHelper.hotErrorSafe(log, "configureMonitorsForEldExemptStatus",
                        () -> driverModel.observeEldExempt().subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.io()))
                .subscribe(
                        exempt -> {
                                // Every emission touches all four monitors, and repeated values of
                                // the same flag call stop or start again on each of them.
                                for (EldMonitorModelBase monitor : monitorsToSuspendWhenExempt) {
                                    if (exempt) monitor.stopMonitor(); else monitor.startMonitor();
                                }
                            },
                        error-> log.error("configure monitor for eld exempt driver error", error)
                )
        );
    }

    /**
     * Only the map entry is added here; starting happens later in startMonitors.
     */
    private void addMalfunctionMonitor(EldMalfuncModel malfuncMonitorModel) {
        malfuncMonitors.put(malfuncMonitorModel.getClass().getName(), malfuncMonitorModel);
    }

    private void addDataDiagMonitor(EldDataDiagModel dataDiagMonitor) {
        dataDiagMonitors.put(dataDiagMonitor.getClass().getName(), dataDiagMonitor);
    }

    private void addRuleMonitor(EldRuleMonitorModel ruleMonitor) {
        ruleMonitors.put(ruleMonitor.getClass().getName(), ruleMonitor);
    }

    /**
     * Registered monitors are started group by group: malfunctions first, then data diagnostics,
     * then rules. The exempt-sensitive ones are left out here because the subscription created
     * last starts or stops them once the exempt flag arrives. This method does not clear
     * disposables, so startMonitor clears them first to keep subscriptions from piling up.
     */
    public void startMonitors() {
        CollectionHelper.each(excludeExemptMonitors(malfuncMonitors.values()), EldMonitorModelBase::startMonitor);
        CollectionHelper.each(excludeExemptMonitors(dataDiagMonitors.values()), EldMonitorModelBase::startMonitor);
        CollectionHelper.each(excludeExemptMonitors(ruleMonitors.values()), EldMonitorModelBase::startMonitor);

        configureMonitorsForEldExemptStatus();
    }

    /**
     * Filters a new list copied from the map's values. Membership is tested with List.contains,
     * which relies on each monitor's equals.
     */
    private<T extends EldMonitorModelBase> Collection<T> excludeExemptMonitors(Collection<T> monitors) {
        return CollectionHelper.filter(new ArrayList<>(monitors), entry ->
                !monitorsToSuspendWhenExempt.contains(entry));
    }

    /**
     * Unlike startMonitors, this stops every registered monitor, the exempt-sensitive ones
     * included, whatever the driver's current exempt state.
     */
    public void stopMonitors() {
        CollectionHelper.each(malfuncMonitors.values(), EldMonitorModelBase::stopMonitor);
        CollectionHelper.each(dataDiagMonitors.values(), EldMonitorModelBase::stopMonitor);
        CollectionHelper.each(ruleMonitors.values(), EldMonitorModelBase::stopMonitor);
    }

    @Override
    public <T extends EldMalfuncModel> T getSubMalFuncModel(Class<T> malFuncModel) {
        // Like getMonitorModelByClass, this needs the exact runtime class; the cast to T is
        // unchecked and is not verified when this method returns.
        EldMalfuncModel malFuncMonitor = malfuncMonitors.get(malFuncModel.getName());

        return (malFuncMonitor == null) ? null : (T) malFuncMonitor;
    }

    // region Monitor

    @Override
    public void startMonitor() {
        log.info("Start ELD monitors");

        // Clearing first disposes any earlier exempt subscription, so calling startMonitor twice
        // still leaves exactly one.
        disposables.clear();

        startMonitors();
    }

    @Override
    public void stopMonitor() {
        log.info("Stop ELD monitors");

        stopMonitors();

        // Dropping the exempt subscription means later exempt changes no longer start the
        // exempt-sensitive monitors after this stop.
        disposables.clear();
    }
    // endregion

    // region malfunctions

    @Override
    public List<String> getExistingMalfunctions() {
        // Folds over malfunction monitors in registration order, starting from an empty list.
        // Driver-scoped monitors are skipped here and reported by the driverId overload; each
        // other monitor is cast to EldBaseSubMonitorModelImpl, so a non-driver monitor of another
        // type would throw ClassCastException. Example: if one monitor returns a string and the
        // other non-driver monitors return null, the result holds that one string.
        return CollectionHelper.reduce(malfuncMonitors.values(), (monitor, existingMalfunctions) -> {
            if (monitor instanceof EldBaseMonitorModelDriver) return existingMalfunctions;

            EldBaseSubMonitorModelImpl monitorImpl = (EldBaseSubMonitorModelImpl) monitor;
            String existingMalfunction = monitorImpl.getExistingMalData();

            if (existingMalfunction == null) return existingMalfunctions;

            existingMalfunctions.add(existingMalfunction);

            return existingMalfunctions;
        }, new ArrayList<>());
    }

    @Override
    public List<String> getExistingMalfunctions(String driverId) {
        // Mirror of the no-argument overload: only monitors of type EldBaseMonitorModelDriver
        // contribute, each asked for its data for the given driverId, and null answers are
        // dropped.
        return CollectionHelper.reduce(malfuncMonitors.values(), (monitor, existingMalfunctions) -> {
            if (!(monitor instanceof EldBaseMonitorModelDriver)) return existingMalfunctions;

            EldBaseMonitorModelDriver monitorImpl = (EldBaseMonitorModelDriver) monitor;
            String existingMalfunction = monitorImpl.getExistingMalData(driverId);

            if (existingMalfunction == null) return existingMalfunctions;

            existingMalfunctions.add(existingMalfunction);

            return existingMalfunctions;
        }, new ArrayList<>());
    }

    @Override
    public List<String> getExistingDataDiags(String driverId) {
        // Filters first and reduces second, so the cast inside the lambda only ever meets
        // driver-scoped monitors; the result keeps registration order and omits monitors that
        // return null.
        return CollectionHelper.reduce(CollectionHelper.filter(new ArrayList<>(dataDiagMonitors.values()), entry -> entry instanceof EldBaseMonitorModelDriver),
        (monitor, exiestingDataDiags) -> {
            EldBaseMonitorModelDriver monitorImpl = (EldBaseMonitorModelDriver) monitor;
            String existingDataDiag = monitorImpl.getExistingMalData(driverId);

            if (existingDataDiag == null) return exiestingDataDiags;

            exiestingDataDiags.add(existingDataDiag);

            return exiestingDataDiags;
        }, new ArrayList<>());
    }

    @Override
    public List<String> getExistingDataDiags() {
        // Counterpart to the driverId overload: only monitors that are not driver-scoped are
        // asked, each cast to EldBaseSubMonitorModelImpl, and null answers are skipped.
        return CollectionHelper.reduce(CollectionHelper.filter(new ArrayList<>(dataDiagMonitors.values()), entry -> !(entry instanceof EldBaseMonitorModelDriver)), (monitor, datadiags) -> {
            EldBaseSubMonitorModelImpl monitorImpl = (EldBaseSubMonitorModelImpl) monitor;
            String existingDataDiag = monitorImpl.getExistingMalData();
            if (existingDataDiag == null) return datadiags;

            datadiags.add(existingDataDiag);
            return datadiags;
        }, new ArrayList<>());
    }

    @Override
    public Observable<EldDataDiag> observeDataDiagUpdates() {
        // Combines each registered data-diag monitor's update stream into one; observeOn moves
        // delivery to the io scheduler, so subscribers must not touch UI state directly.
        return RxHelper.merge(dataDiagMonitors.values(), EldDataDiagModel::observeDataDiagUpdates)
                       .observeOn(schedulerProvider.io());
    }

    @Override
    public Observable<EldMalfunction> observeMalfunctionUpdates() {
        // Same pattern for malfunctions; the airplane monitor was never registered, so its updates
        // do not appear in this stream.
        return RxHelper.merge(malfuncMonitors.values(), EldMalfuncModel::observeMalfunctionUpdates)
                       .observeOn(schedulerProvider.io());
    }

}
