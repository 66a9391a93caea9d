/*
 * Declares the reactive data access for vehicle inspections: finding the assignment for a vehicle,
 * creating an inspection from its template, loading earlier inspections and saving one; Maybe
 * results complete empty when nothing matches.
 */
package com.renrorel.drive.modules.dvir.models;

import com.renrorel.drive.modules.dvir.data.DvirAssignment;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

public interface DvirDataAccessModel {
   Single<DvirInspection> createInspection(final Vehicle                vehicle, 
                                           final boolean                isPreTri, 
                                           final Core360Account         account, 
                                           final Core360User            user);

   Maybe<DvirAssignment> getDvirAssignment(final Vehicle vehicle, final boolean isPreTri);

   Maybe<DvirInspection> getInspectionById(String id);
   
   /**
    * The filter picks which stored inspections of the vehicle may be returned; the overload below
    * looks the vehicle up by id first.
    */
   Maybe<DvirInspection> getPreviousInspection(final Vehicle vehicle, final Func1<DvirInspection, Boolean> filter);

   Maybe<DvirInspection> getPreviousInspection(String vehicleId);
   
   Single<List<DvirInspection>> getPreviousInspections(Vehicle vehicle);
   
   Single<DvirInspection> saveDvirInspection(final DvirInspection inspection);
}
