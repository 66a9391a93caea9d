/*
 * Device context record extending Core360Data that holds the ADT, user-id and vehicle-id sets for
 * a device, plus an id that serves as its OrmLite primary key and a serial. The static SimpleList
 * type lets Gson read a JSON array into an ArrayList of DeviceContext. Equality and hash combine
 * the superclass result with the three sets. The id and serial fields of this class are not
 * compared here.
 */
package com.renrorel.drive.modules.context.data;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DeviceContext extends Core360Data implements Serializable {
  public static final int VERSION = 1;

  private static final long serialVersionUID = 1L;
  /**
   * Generic list type captured through an anonymous TypeToken subclass, because a plain class
   * literal would lose the element type.
   */
  public static final Type SimpleList = new TypeToken<ArrayList<DeviceContext>>() {
  }.getType();
  @DatabaseField(id = true)
  private String id;
  private String serial;

  private Set<ADT> adtSet;
  private Set<String> userIds;
  private Set<String> vehicleIds;

  @Override
  public void setId(String id) {
    this.id = id;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  @Override
  public String getId() {
    return id;
  }

  /**
   * Starts with empty mutable sets, so the getters return non-null sets for objects built this
   * way.
   */
  public DeviceContext() {
    adtSet = new HashSet<>();
    userIds = new HashSet<>();
    vehicleIds = new HashSet<>();
  }

  /**
   * Keeps the caller's set references as given, and any of them may be null. equals, hashCode and
   * the getters handle that case.
   */
  public DeviceContext(Set<ADT> adtSet, Set<String> userIds, Set<String> vehicleIds) {
    this.adtSet = adtSet;
    this.userIds = userIds;
    this.vehicleIds = vehicleIds;
  }

  /**
   * Returns the stored set itself, so changes by a caller alter this context and its equality.
   */
  public Set<ADT> getADTs() {
    return adtSet;
  }

  public Set<String> getUserIds() {
    return userIds;
  }

  public Set<String> getVehicleIds() {
    return vehicleIds;
  }

  @Override
  public String toString() {
    return "DeviceContext{" +
        "adtSet=" + CollectionHelper.reduce(adtSet, (adt, s) -> s + "," + adt.toString(), "") +
        ", userIds=" + StringHelper.join(",", userIds) +
        ", vehicleIds=" + StringHelper.join(",", vehicleIds) +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Superclass equality must also hold, so two contexts with equal sets can still differ on
    // Core360Data state.
    if (!super.equals(o)) {
      return false;
    }

    DeviceContext that = (DeviceContext) o;

    if (adtSet != null ? !adtSet.equals(that.adtSet) : that.adtSet != null) {
      return false;
    }
    if (userIds != null ? !userIds.equals(that.userIds) : that.userIds != null) {
      return false;
    }
    if (vehicleIds != null ? !vehicleIds.equals(that.vehicleIds) : that.vehicleIds != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Starts from the superclass hash to stay consistent with equals, which also checks
    // super.equals.
    int result = super.hashCode();
    result = 31 * result + (adtSet != null ? adtSet.hashCode() : 0);
    result = 31 * result + (userIds != null ? userIds.hashCode() : 0);
    result = 31 * result + (vehicleIds != null ? vehicleIds.hashCode() : 0);
    return result;
  }
}
