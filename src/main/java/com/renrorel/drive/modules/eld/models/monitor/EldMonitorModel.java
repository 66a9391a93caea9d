package com.renrorel.drive.modules.eld.models.monitor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldMalfunction;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared.EldMalfuncModel;

import io.reactivex.Observable;

import java.util.List;

/**
 * Combines the malfunction and data-diag monitors; start and stop come from EldMonitorModelBase.
 */
public interface EldMonitorModel extends EldMonitorModelBase {

    /**
     * Streams of data-diag and malfunction updates; the get methods below return a snapshot of
     * current state.
     */
    Observable<EldDataDiag> observeDataDiagUpdates();
    Observable<EldMalfunction> observeMalfunctionUpdates();

    /**
     * Get Malfunctions existing on the primary vehicle.
     *
     * @return List<String>
     */
    @Nullable
    List<String> getExistingMalfunctions();

    /**
     * Get Malfunctions existing on the given vehicle.
     *
     * @return List<String>
     */
    @Nullable
    List<String> getExistingMalfunctions(@NonNull String vehicleId);

    /**
     * Get DataDiags existing on the primary vehicle.
     *
     * @return List<String>
     */
    @Nullable
    List<String> getExistingDataDiags();

    /**
     * Get DataDiags existing on the given vehicle.
     *
     * @return List<String>
     */
   @Nullable
    List<String> getExistingDataDiags(@NonNull String vehicleId);

    /**
     * Get {@link EldMalfuncModel} of the given class for the existing malfunction/data diag
     * @return T
     * @param modelClass
     */
    @Nullable <T extends EldMalfuncModel> T getSubMalFuncModel(Class<T> modelClass);
}
