/*
 * Reads and writes inspection records through the app database and turns a vehicle's best-matching
 * assignment and its template into a new inspection. createInspection chains getDvirAssignment, a
 * template lookup and makeInspectionLocationList, which resolves each check item's type with a
 * blocking query, and attaches a template snapshot to the result. Reads of earlier inspections
 * filter by vehicle, sort with inspectionDateComparator so the latest submission comes first, and
 * attach the Vehicle object to each result.
 */
package com.renrorel.drive.modules.dvir.models;

import android.support.annotation.WorkerThread;
import android.util.Pair;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.dvir.data.DvirAssignment;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.data.DvirTemplate;
import com.renrorel.drive.modules.dvir.data.ItemType;
import com.renrorel.drive.modules.dvir.data.snapshot.DvirTemplateSnapshot;
import com.renrorel.drive.modules.dvir.data.snapshot.LocationSnapshot;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DvirDataAccessModelImpl implements DvirDataAccessModel {
   private static final Logger log = LoggerFactory.getLogger(DvirDataAccessModelImpl.class);

   private final DatabaseFactory            databaseFactory;
   private final SchedulerProvider          scheduler;
   private final VehicleModel               vehicleModel;
   private final AccountModel               accountModel;
   private final UserModel                  userModel;

   public DvirDataAccessModelImpl(final DatabaseFactory databaseFactory, final SchedulerProvider scheduler, final VehicleModel vehicleModel, final AccountModel accountModel, final UserModel userModel) {
      this.databaseFactory = databaseFactory;
      this.scheduler = scheduler;
      this.vehicleModel = vehicleModel;
      this.accountModel = accountModel;
      this.userModel = userModel;
   }
   
   /**
    * The innermost comparison swaps its operands, so when both submission times are present a
    * later submission sorts ahead of an earlier one; callers take element 0 as the latest
    * inspection.
    */
   public final static Comparator<DvirInspection> inspectionDateComparator = (o1,o2) -> {
      int result = CollectionHelper.compareValue(o1, o2, () -> {
         return CollectionHelper.compareValue(o1.getWhenSubmitted(), o2.getWhenSubmitted(), () -> {
            return o2.getWhenSubmitted().compareTo(o1.getWhenSubmitted());
         });
      });
      return result;
   };
   
   public static Comparator<DvirAssignment> compareDecreasingAssignment(final Vehicle vehicle) {
      Comparator<DvirAssignment> result = new Comparator<DvirAssignment>() {
         @Override
         public int compare(DvirAssignment o1, DvirAssignment o2) {
            int o1score = o1.getMatchScore(vehicle);
            int o2score = o2.getMatchScore(vehicle);
            // Negating the difference sorts higher scores first: scores 5 and 2 give -(5-2) = -3,
            // placing the 5 before the 2.
            return -(o1score - o2score);
         }
      };
      return result;
   }

   @Override
   public Single<DvirInspection> saveDvirInspection(final DvirInspection inspection) {
      // The sync state is set on the caller's object before the upsert, so the stored row is
      // written already marked LOCAL_DATA_TO_UPSERT.
      inspection.setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
      return databaseFactory.usingSingleAppDatabase(db -> db.upsert(inspection));
   }

   @Override
   public Maybe<DvirAssignment> getDvirAssignment(final Vehicle vehicle, final boolean isPreTrip) {
      return databaseFactory.usingAppDatabase(db -> {
         return db.findAll(DvirAssignment.class);
      })
      .filter(assignment -> {
         // A score of 0 or less means the assignment does not apply to this vehicle; the rest are
         // sorted best first and only the top one is emitted.
         return assignment.getMatchScore(vehicle) > 0;
      })
      .sorted(compareDecreasingAssignment(vehicle))
      .toList()
      .flatMapMaybe(list -> {
         if (list.size() > 0) {
            return Maybe.just(list.get(0));
         }
         else {
            log.error("No dvir assignment found for {} - data might not be synced or setup in the back-office", vehicle);
            return Maybe.empty();
         }
      });
   }

   @Override
   public Single<DvirInspection> createInspection(final Vehicle vehicle, final boolean isPreTri, final Core360Account account, final Core360User user) {
      // A missing user fails the Single at once, before any database query.
      if (user==null) {
         return Single.error(new Exception("createInspection failed because user is null"));
      }
      return getDvirAssignment(vehicle, isPreTri)
            .doOnComplete(() -> {
               log.warn("createInspection found no assignement for {}", vehicle);
            }).flatMap(assignment -> {
               // A null template id for the requested trip type fails the chain instead of
               // querying with a null id.
               if (null == assignment.getTemplateId(isPreTri)) {
                  return Maybe.error(new Exception("createInspection failed because no assignment was found"));
               }
               return databaseFactory.usingMaybeAppDatabase(db -> {
                  return db.findById(assignment.getTemplateId(isPreTri), DvirTemplate.class);
               })
               .doOnComplete(() -> {
                  log.warn("createInspection found no template for {}", assignment);
               }).flatMap(template -> {
                  DvirInspection inspection = new DvirInspection(assignment);
                  inspection.setQuick(template.getQuickComplete());
                  inspection.setVehicle(vehicle);
                  inspection.setInspectionType(isPreTri);
                  inspection.addReporter(new Core360UserData(user));
                  inspection.setAccountId(account.getId());
                  inspection.setDeviceId(account.getDeviceId());
                  // The snapshot takes the template's fields through cloneFrom and then receives
                  // the locations built below; buildTempLocationList runs last, after the snapshot
                  // is attached to the inspection.
                  DvirTemplateSnapshot snapshot = new DvirTemplateSnapshot(template);
                  snapshot.setLocationsSnapshot(makeInspectionLocationList(template));
                  inspection.setTemplateSnapshot(snapshot);
                  inspection.buildTempLocationList();
                  return Maybe.just(inspection);
               });
            })
            .toSingle();
   }
   
   /**
    * Marked for a worker thread because each check item costs one blocking database query.
    */
   @WorkerThread
   private List<LocationSnapshot> makeInspectionLocationList(final DvirTemplate template) {
      log.trace("makeInspectionLocationList");
      ArrayList<LocationSnapshot> list = new ArrayList<LocationSnapshot>();
      for (DvirTemplate.DvirLocation loc : template.getLocations()) {
         ArrayList<ItemType> checkItems = new ArrayList<ItemType>();
         for (DvirTemplate.DvirCheckItem checkItem : loc.getCheckItems()) {
            ItemType itemType = databaseFactory.usingMaybeAppDatabase(db -> {
               return db.findById(checkItem.getItemTypeId(), ItemType.class);
            }).doOnComplete(() -> {
               log.error("ItemType {} is required but does not exist", checkItem.getItemTypeId());
            }).blockingGet();
            // blockingGet returns null for an empty Maybe, so an item type missing from the
            // database is logged and left out; the location then has fewer items than the template
            // lists, still in template order.
            if (itemType != null) {
               checkItems.add(itemType);
            }
         }
         LocationSnapshot snapshot = new LocationSnapshot(loc.getName(), checkItems);
         list.add(snapshot);
      }
      return list;
   }

   @Override
   public Maybe<DvirInspection> getPreviousInspection(final Vehicle vehicle, final Func1<DvirInspection, Boolean> filter) {
      return databaseFactory.usingMaybeAppDatabase(db -> {
         Pair<String,String> queryPair = new Pair<String, String>("vehicleId", vehicle.getId());
         return db.findFilterByColumns(DvirInspection.class, queryPair)
         .filter(inspection -> {
            // With a null filter this keeps inspections whose vehicleId is set; with a filter, the
            // first clause is false and the filter alone decides.
            return (inspection.getVehicleId()!=null && filter==null || filter.apply(inspection));
         })
         .toSortedList(inspectionDateComparator)
         .flatMapMaybe(list -> {
            if (CollectionHelper.nullOrEmpty(list)) {
               return Maybe.empty();
            }
            // The list is sorted latest first, so element 0 is the most recent matching
            // inspection; its locations are rebuilt from its stored defects before it is returned.
            DvirInspection inspection = list.get(0);
            inspection.setVehicle(vehicle);
            inspection.buildLocationsFromDefects();
            return Maybe.just(inspection);
         });
      });
   }
   
   @Override
   public Maybe<DvirInspection> getInspectionById(String id) {
      return databaseFactory.usingMaybeAppDatabase(db -> db.findById(id, DvirInspection.class));
   }
   
   @Override
   public Maybe<DvirInspection> getPreviousInspection(final String vehicleId) {
      // An empty vehicle lookup completes the result empty without touching inspections.
      return vehicleModel.getVehicle(vehicleId).flatMap(vehicle -> {
         return getPreviousInspection(vehicle, null);
      });
   }

   @Override
   public Single<List<DvirInspection>> getPreviousInspections(final Vehicle vehicle) {
      return databaseFactory.usingAppDatabase(db -> db.findAll(DvirInspection.class))
         .filter(inspection -> {
            // Every stored inspection is loaded and compared in memory, and equals is called on
            // each row's vehicleId, so rows need one. Unlike getPreviousInspection, results get
            // their vehicle but no locations rebuilt from defects.
            return inspection.getVehicleId().equals(vehicle.getId());
         })
         .doOnNext(insp-> {
            insp.setVehicle(vehicle);
         })
         .toSortedList(inspectionDateComparator);
         
   }
}
