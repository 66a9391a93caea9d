/*
 * Reads and updates locally stored vehicle records through the app database from DatabaseFactory,
 * and exposes them as RxJava Maybe, Single and Observable streams typed as Vehicle. The legacy
 * methods wrap the reactive ones, block for the result, log any failure and return null or an
 * empty array in its place. getVehicles loads an assignment's vehicles by id and sorts them with a
 * comparator built from the assignment's primary vehicle and its trailer order. VINs are not read
 * from the database; they live in a small in-memory cache that only setVIN fills.
 */
package com.renrorel.drive.modules.masterdata.model;

import android.text.TextUtils;
import android.util.LruCache;

import com.renrorel.drive.android.modules.ormlite.OrmLiteDatabase;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.models.VINData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleModelImpl implements VehicleModel
{
  private static final Logger log = LoggerFactory.getLogger(VehicleModelImpl.class);

  private final DatabaseFactory databaseFactory;
  /**
   * Holds VINs for at most two vehicle ids; putting a third evicts the least recently used entry,
   * and getVIN then returns null for that id.
   */
  private final LruCache<String, String> cachedVIN = new LruCache<>(2);

  public VehicleModelImpl(DatabaseFactory databaseFactory )
  {
    this.databaseFactory = databaseFactory;
  }

  void onError(Throwable t )
  {
    log.error("Vehicle query failed", t);
  }

  @Override
  public Single<Boolean> setLastAttached(String vehicleId, Date value )
  {
    // Changes only the lastAttached field of the stored record with this id; the Boolean in the
    // Single comes from the database's updateAction.
    return databaseFactory.usingSingleAppDatabase(db -> db.updateAction(vehicleId, VehicleData.class, record -> record.setLastAttached(value)));
  }

  @Override
  public Vehicle getVehicleLegacy(String vehicleId )
  {
    // Blocks the calling thread; onErrorComplete turns any failure into an empty result, so
    // blockingGet returns null both for an unknown id and for a failed query.
    return getVehicle(vehicleId)
      .onErrorComplete(err -> {
        log.error("getVehicleLegacy", err);
        return true;
      })
      .blockingGet();
  }
  @Override
  public Maybe<Vehicle> getVehicle(String vehicleId )
  {
    // A null id completes empty without touching the database; otherwise the record is found by
    // primary key, and the identity map only widens VehicleData to Vehicle.
    if (vehicleId == null)
      return Maybe.empty();
    else
      return databaseFactory.usingMaybeAppDatabase(db -> db.findById(vehicleId, VehicleData.class))
        .map(x -> x);
  }

  @Override
  public Maybe<Vehicle> getVehicleByOrigin(String vehicleId, OriginSourceConstants.ORIGIN_TYPE originType )
  {
    // CORE360 ids are the records' own primary keys, so one findById is enough. Any other origin
    // scans all vehicle records, compares each record's id for that origin and keeps the first
    // match. If two records carry the same source id, only the one findAll emits first is
    // returned.
    if (originType.equals(OriginSourceConstants.ORIGIN_TYPE.CORE360)) {
      return databaseFactory.usingMaybeAppDatabase(db -> db.findById(vehicleId, VehicleData.class)
        .<Vehicle>map(vehicle -> vehicle)); // cast as Vehicle
    } else {
      return databaseFactory.usingMaybeAppDatabase(db -> db.findAll(VehicleData.class)
        .filter( vehicle -> {
          // Records with no id for this origin give null here and are skipped rather than matched.
          String vehicleIdBySource = vehicle.getIdBySource(originType);
          return (vehicleIdBySource != null &&
                  vehicleIdBySource.equals(vehicleId)) ? true : false;
          })
        .<Vehicle>map(vehicle -> vehicle) // cast as Vehicle
        .firstElement() );
    }
  }

  @Override
  public Observable<Vehicle> getVehiclesFromIdList(String[] vehicleIds )
  {
    // Matches the array against the id column; ids with no stored record produce nothing, so the
    // stream can be shorter than the array.
    return databaseFactory.usingAppDatabase(db -> db.findByIds(Arrays.asList(vehicleIds), VehicleData.class, "id"))
      .map(x -> x);
  }

  @Override
  public Vehicle[] getVehiclesLegacy(Assignment assignment )
  {
    // Without a primary vehicle the assignment yields no vehicles, even when trailerIds is set;
    // getVehicles applies the same rule.
    if (assignment.primaryVehicleId == null)
      return new Vehicle[0];
    else {
      // Blocks until all vehicles are loaded and sorted; a failure is logged and gives an empty
      // array instead of an exception.
      List<Vehicle> savedVehicles = getVehicles(assignment)
        .toList()
        .onErrorReturn(err -> {
          log.error("getVehiclesLegacy ", err);
          return new ArrayList<>();  // ...resume with an empty list
        })
        .blockingGet();

      Vehicle[] result = new Vehicle[savedVehicles.size()];
      for (int i = 0; i < result.length; i++)
        result[i] = savedVehicles.get(i);

      return result;
    }
  }

  /**
   * Compares two vehicles first by how their ids relate to the assignment's primary vehicle id. A
   * tie there falls through to their positions within trailerIds. CollectionHelper decides the
   * actual ranks.
   */
  private Comparator<Vehicle> getVehicleComparator(Assignment assignment )
  {
    return (a, b) -> {
      int diff = CollectionHelper.compareValue(assignment.primaryVehicleId, a.getId(), b.getId(), false);
      if (diff != 0)
        return diff;
      else
        return CollectionHelper.compareValueOrder(Arrays.asList(assignment.trailerIds), a.getId(), b.getId(), true);
    };
  }

  @Override
  public Observable<Vehicle> getVehicles(Assignment assignment )
  {
    if (assignment.primaryVehicleId == null)
      return Observable.empty();
    else
      return getVehiclesFromIdList(assignment.allVehicleIds())
        .toList()
        .flatMapObservable(records -> {
          // The comparator is reversed before sorting, so the emitted order is the reverse of the
          // one it defines; the records are collected into a list first because sorting needs the
          // whole set.
          Collections.sort(records, Collections.reverseOrder(getVehicleComparator(assignment)));
          return Observable.fromIterable(records);
        });
  }

  @Override
  public Observable<Vehicle> searchVehicle(int vehicleType,
                                           Object[] assignmentFilter,
                                           String queryString,
                                           int limit,
                                           int orderBy )
  {
    // The cast ties this search to an OrmLite-backed database; a failed cast or a query-builder
    // error is caught below and emitted as Observable.error.
    return databaseFactory.usingAppDatabase(db -> {
      try {
        OrmLiteDatabase database = (OrmLiteDatabase)db;
        QueryBuilder<VehicleData, Object> query = database.getQueryBuilder(VehicleData.class);
        Where<VehicleData, Object> filter = query.where();

        // excluded vehicle ids...
        int andClauses = 0;
        // Each top-level condition on the Where counts toward andClauses so that the final and()
        // joins all of them: the optional exclusion list, the type test and the optional text
        // match, two or three clauses in all.
        if (assignmentFilter != null && assignmentFilter.length > 0) {
          filter.notIn("id", assignmentFilter);
          andClauses = 1;
        }

        // vehicle type...
        if (vehicleType == 0)
          filter.not().like("type", "%trailer%");
        else
          filter.like("type", "%trailer%");
        // A vehicleType of 0 keeps only types not containing trailer, and any other value keeps
        // only trailers; either way exactly one clause is added.
        ++andClauses;

        // query-string...
        if (queryString != null && !TextUtils.isEmpty(queryString)) {
          // Matches when the name contains queryString, or when the name is null or empty and the
          // id contains it; for example, AB finds a vehicle named TRUCK AB and an unnamed vehicle
          // with id XAB9. The nested calls consume the clauses built as their arguments and leave
          // one clause. Percent and underscore in queryString act as LIKE wildcards.
          filter.or(
            filter.and(filter.or(filter.isNull("name"), filter.eq("name", "")),
                       filter.like("id", "%" + queryString + "%")),
            filter.like("name", "%" + queryString + "%"));
          ++andClauses;
        }

        filter.and(andClauses);

        // A limit of zero or less returns every match.
        if (limit > 0)
          query.limit((long)limit);

        // order-by...
        query.orderBy("lastAttached", orderBy == 1);
        // Name is the secondary sort key and breaks ties after lastAttached, which sorts ascending
        // only when orderBy is 1 and descending for any other value.
        query.orderBy("name", true);

        return database.query(query);
      } catch (Exception e) {
        return Observable.error(e);
      }
    }).map(x -> x); // cast as a Vehicle
  }

  @Override
  public Maybe<Vehicle> getVehicleByQrCodeId(Core360Account account, String qrCodeId )
  {
    // Note: the `account` is not used by the query...
    return databaseFactory.usingMaybeAppDatabase(db -> {
      OrmLiteDatabase database = (OrmLiteDatabase)db;
      QueryBuilder<VehicleData, Object> query = database.getQueryBuilder(VehicleData.class);
      // Only the first row with this qrCodeId is returned; if there is none the Maybe completes
      // empty.
      query.where().eq("qrCodeId", qrCodeId);
      return database.queryForFirst(query);
    }).map(x -> x); // cast as a Vehicle...
  }

  @Override
  public void setVIN(VINData vinData)
  {
    // Replaces any VIN already cached for this vehicle id and counts as a use of that entry for
    // eviction.
    cachedVIN.put(vinData.getVehicleId(), vinData.getVIN());
  }

  @Override
  public String getVIN(String vehicleId)
  {
    // Returns null when setVIN was never called for this id or its entry has been evicted.
    return cachedVIN.get(vehicleId);
  }
}
