/*
 * Holds one named location of an inspection template snapshot together with the item types to
 * check there; the copy constructor gives each copy its own item list while both lists hold the
 * same ItemType objects.
 */
package com.renrorel.drive.modules.dvir.data.snapshot;

import com.renrorel.drive.modules.dvir.data.ItemType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Location of a DVIR template snapshot.
 * Holds the list of {@link ItemType} to inspect at this location.
 *
 */
public class LocationSnapshot implements Serializable {

   private static final long serialVersionUID = 1L;
   protected String                 name;
   protected ArrayList<ItemType>    checkItemsSnapshot;

   public LocationSnapshot() {
   }

   /**
    * construct LocationSnapshot without a checkItemsSnapshot list
    * 
    * @param name
    */
   public LocationSnapshot(final String name) {
      this(name, null);
   }

   public LocationSnapshot(final String name, final ArrayList<ItemType> checkItemsSnapshot) {
      this.name = name;
      this.checkItemsSnapshot = checkItemsSnapshot;
   }

   public LocationSnapshot(final LocationSnapshot parent) {
      this.name = parent.name;
      // new ArrayList<>(...) throws on a null source, so the parent must already have an item
      // list; adding or removing items on the copy leaves the parent's list unchanged.
      this.checkItemsSnapshot = new ArrayList<>(parent.getCheckItemsSnapshot());
   }

   /**
    * Stores the caller's list itself, so later changes the caller makes to it show up here.
    */
   public void setCheckItemsSnapshot(final ArrayList<ItemType> checkItemsSnapshot) {
      this.checkItemsSnapshot = checkItemsSnapshot;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public ArrayList<ItemType> getCheckItemsSnapshot() {
      return checkItemsSnapshot;
   }

   @Override
   public String toString() {
      return "LocationSnapshot " + name + super.toString();
   }

}
