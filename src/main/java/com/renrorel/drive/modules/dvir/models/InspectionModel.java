/*
 * Declares the inspection workflow: a current inspection exposed as a stream and as a Maybe,
 * timing of an inspection, submitting an inspection or a repair certification, pausing and
 * resuming, starting an ad hoc inspection and tracking which location index is selected. It
 * extends the legacy inspection model and the disposable model contract.
 */
package com.renrorel.drive.modules.dvir.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.norlebex.drive.modules.dvir.InspectionModelLegacy;
import com.norlebex.drive.modules.vehicle.Vehicle;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface InspectionModel extends InspectionModelLegacy, DisposableModel {
   public final static String KEY_INSPECTION_COMPLETED = "key_dvir_inspection_completed";

   public Observable<DvirInspection> getCurrentInspectionObservable();

   /**
    * get the current inspection, if any.
    * 
    * @return maybe an inspection.
    */
   public Maybe<DvirInspection> getCurrentInspection();
   
   public Observable<Integer> getDuration(DvirInspection inspection);
   
   public DvirInspection getPretripInspection(final Vehicle vehicle);

   /**
    * submit the inspection.
    * 
    * @param inspection
    *           the inspection to process.
    */
   public void submitInspection(DvirInspection inspection);

   /**
    * submit the repair certification.
    *
    * @param inspection
    *           the inspection to repair.
    */
   void submitRepairCertification(DvirInspection inspection);
   
   public void pauseInspection(final DvirInspection inspection);
   public void resumeInspection(final DvirInspection inspection);

   public void triggerAdhocInspection(final boolean isPreTrip, final Vehicle vehicle);

   public int  getSelectedLocation();
   public void setSelectedLocation(final int selectedLocationIndex);

   /**
    * Returns a Single, so an implementation reports a missing assignment or template as an error
    * rather than an empty result.
    */
   public Single<DvirInspection> getInspectionFromTemplate(final Vehicle vehicle, final boolean isPreTrip);

   void stopDurationTimer();
}
