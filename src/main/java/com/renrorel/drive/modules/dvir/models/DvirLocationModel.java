/*
 * Wraps one template location as a list of OutstandingCard objects, one per item type, and counts
 * them: checked defects, problematic, reported or not yet checked. The two count observables are
 * built lazily from every card's checked stream and recompute the whole count each time any card
 * changes, so adaptLocation or buildFromItemType must have filled the cards first.
 */
package com.renrorel.drive.modules.dvir.models;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.ItemType;
import com.renrorel.drive.modules.dvir.data.snapshot.LocationSnapshot;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class DvirLocationModel {

   protected LocationSnapshot    location;
   protected List<OutstandingCard>                 checkItems;
   
   private transient Subject<Integer>                numNotCheckedSubject;
   private transient Subject<Integer>                numProblematicSubject;
   
   public void adaptLocation(LocationSnapshot location) {
      // The stored copy gets its own item list, while the cards are built from the caller's list;
      // both lists hold the same ItemType objects.
      this.location = new LocationSnapshot(location);
      buildFromItemType(location.getCheckItemsSnapshot());
   }

   public void buildFromItemType(ArrayList<ItemType> itemTypes) {
      // A null list leaves checkItems as it was, which is null when nothing was built before.
      if (itemTypes == null) {
         return;
      }
      checkItems = new ArrayList<OutstandingCard>();
      for (ItemType itemType : itemTypes) {
         OutstandingCard card = new OutstandingCard();
         card.adaptItemType(itemType);
         checkItems.add(card);
      }
   }
   
   public List<OutstandingCard> getCheckItems() {
      return checkItems;
   }
   
   public int countCheckedDefects() {
      int result = 0;
      for (OutstandingCard item : checkItems) {
         result += item.countCheckedDefects();
      }
      return result;
   }

   public Observable<Integer> getNotCheckedItemsCount() {
      if (numNotCheckedSubject == null) {
         numNotCheckedSubject = BehaviorSubject.create();
         // The value each card emits is ignored; every change triggers a full recount. Example:
         // with three cards of which one is checked, any emission pushes 2. The BehaviorSubject
         // replays the latest count to late subscribers, and cards added after this first call are
         // not observed.
         Observable.fromIterable(checkItems).flatMap(item -> {
            return item.getIsCheckedObservable();
         }).flatMap(len -> {
            return Observable.just(countDefectItemNotChecked());
         }).subscribe(numNotCheckedSubject);
      }
      return numNotCheckedSubject;
   }

   public Observable<Integer> getProblematicItemsCount() {
      if (numProblematicSubject == null) {
         numProblematicSubject = BehaviorSubject.create();
         Observable.fromIterable(checkItems).flatMap(item -> {
            return item.getIsCheckedObservable();
         }).flatMap(len -> {
            return Observable.just(countDefectiveItems());
         }).subscribe(numProblematicSubject);
      }
      return numProblematicSubject;
   }

   
   public int countReportedDefectItems() {
      return CollectionHelper.countPredicate(checkItems, item -> {
         return item.isReportedDefective();
      });
   }
   
   public int countDefectiveItems() {
      return CollectionHelper.countPredicate(checkItems, item -> {
         return item.isProblematic();
      });
   }

   public int countDefectItemNotChecked() {
      return CollectionHelper.countPredicate(checkItems, item -> {
         return !item.isChecked();
      });
   }

   @Override
   public String toString() {
      return getName() + super.toString();
   }
   
   public String getName() {
      return location.getName();
   }

   public boolean isDefective() {
      for (OutstandingCard card:checkItems) {
         if (card.isDefective()) {
            return true;
         }
      }
      return false;
   }
}
