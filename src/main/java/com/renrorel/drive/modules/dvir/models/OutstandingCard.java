/*
 * Represents one item to inspect: an ItemType built from the given one plus reported defects
 * cloned from its defects, and reactive flags that tell whether the item has been dealt with. The
 * checked state combines two sources, any defect ticked or the item marked OK, and is cached in
 * isChecked by getIsCheckedObservable. Repair helpers set and read repair records on the defects
 * and turn them into RepairedInfoCard rows. Transient fields hold subjects, subscriptions and UI
 * state that serialization skips.
 */
package com.renrorel.drive.modules.dvir.models;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirDefect;
import com.renrorel.drive.modules.dvir.data.DvirReportedDefect;
import com.renrorel.drive.modules.dvir.data.ItemType;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OutstandingCard implements RepairCard {

   private ItemType                                          itemType;
   protected ArrayList<DvirReportedDefect>                   defects;
   /**
    * Result of the last combined checked computation; isChecked() falls back to it when no defect
    * is ticked.
    */
   private boolean                                           isChecked;
   private transient boolean                                 isModified;
   
   private transient Subject<Boolean>                        isCheckedSubject;
   private transient Subject<Boolean>                        anyDefectSubject;
   private transient Disposable                              anyDefectDisposable;
   private transient Subject<Boolean>                        isOkSubject;

   private transient List<DvirReportedDefect>                previousDefectList;
   
   /**
    * merge defects on temp repair snapshot with the repaired inspection's defect list.
    * @param tempDefectItems
    * @param defectItems
    */
   public static void mergeDefectItems(final Collection<OutstandingCard> tempDefectItems, final Collection<OutstandingCard> defectItems) {
      // For each pair whose names match, or every orig card when the temp card has no name,
      // repaired defects of orig are added to temp's previous list unless one with the same name
      // is already there. Example: orig has repaired Crack and unrepaired Leak, temp's list holds
      // Crack, so nothing is added.
      for (OutstandingCard temp : tempDefectItems) {
         for (OutstandingCard orig : defectItems) {
            if (temp.getName()==null || temp.getName().equals(orig.getName())) {
               for (DvirReportedDefect repairedDefect:orig.getDefects()) {
                  if (repairedDefect.getRepair()!=null) {
                     DvirReportedDefect existing = CollectionHelper.findItemByPredicate(temp.getPreviousDefectList(), unrepaired -> {
                        return repairedDefect.getName().equals(unrepaired.getName());
                     });
                     if (existing == null) {
                        temp.getPreviousDefectList().add(repairedDefect);
                     }
                  }
               }
            }
         }
      }
   }
   
   /**
    * transform  a list of defect to reported defect.
    * 
    * @param parent
    */
   public void buildReportedDefect(final List<DvirDefect> parent) {
      // A null source leaves defects as it was; several methods below loop over defects directly
      // and need it non-null.
      if (parent == null) {
         return;
      }
      defects = new ArrayList<>();
      for (DvirDefect parentDefect : parent) {
         DvirReportedDefect defect = new DvirReportedDefect();
         defect.cloneFrom(parentDefect);
         defects.add(defect);
      }
   }
   
   public List<DvirReportedDefect> getPreviousDefectList() {
      // Created on first use, so callers may add to the returned list; a list passed to the setter
      // is used as is.
      if (previousDefectList==null) {
         previousDefectList = new ArrayList<DvirReportedDefect>();
      }
      return previousDefectList;
   }
   
   public void setPreviousDefectList(final List<DvirReportedDefect> previousDefectList) {
      this.previousDefectList = previousDefectList;
   }

   public int getDefectsCheckedNum() {
      return CollectionHelper.countPredicate(defects, DvirReportedDefect::isChecked);
   }
   
   public Boolean isOk() {
      return itemType.isOk();
   }
   
   public void setOk(Boolean ok) {
      // A repeated non-null value is ignored so subscribers see no duplicate; a null is stored but
      // never emitted, and nothing is emitted before getIsOkayObservable creates the subject.
      if (ok!=null && ok.equals(itemType.isOk())) {
         return;
      }
      itemType.setOk(ok);
      if (isOkSubject!=null && ok!=null) {
         isOkSubject.onNext(ok);
      }
   }

   public int countCheckedDefects() {
      return CollectionHelper.countPredicate(getDefects(), def -> {
         return def.isChecked();
      });
   }

   public boolean isChecked() {
      // Any ticked defect counts as checked; otherwise the stored field decides, which only the
      // combined stream in getIsCheckedObservable sets.
      for (DvirReportedDefect def : defects) {
         if (def.isChecked()) {
            return true;
         }
      }
      return isChecked;
   }
   
   public boolean isProblematic() {
      // Unlike isChecked, an item marked OK does not count; only a ticked defect makes it
      // problematic.
      for (DvirReportedDefect def : defects) {
         if (def.isChecked()) {
            return true;
         }
      }
      return false;
   }

   public Observable<Boolean> getIsCheckedObservable() {
      if (isCheckedSubject == null) {
         isCheckedSubject = BehaviorSubject.create();
         // combineLatest emits only after both sources have emitted. With no defects the defect
         // source emits false.
         Observable.combineLatest(hasAnyDefectChecked(), getIsOkayObservable(), (hasIssue, isOkay) -> {
            // Example: no ticked defect and OK flag null gives false; OK true gives true. The
            // result is also written to the isChecked field used by isChecked().
            isChecked = hasIssue || (isOkay != null && isOkay);
            return isChecked;
         })
         .subscribe(isCheckedSubject);
         
         setOk(itemType.isOk());
      }
      return isCheckedSubject;
   }

   public Observable<Boolean> getIsOkayObservable() {
      if (isOkSubject == null) {
         isOkSubject = BehaviorSubject.create();
         // Seeds the subject so combineLatest has a first value; a null OK flag is seeded as
         // false.
         isOkSubject.onNext(itemType.isOk()!=null?itemType.isOk():false);
      }
      return isOkSubject;
   }

   public void clearDefects() {
      for (DvirReportedDefect def : defects) {
         def.setChecked(false);
      }
   }
   
   public void notifyDefectChanged() {
      if (anyDefectSubject!=null) {
         // Disposing the old subscription stops defects no longer in the list from feeding the
         // subject, which is kept so existing subscribers keep receiving. Nothing happens if
         // hasAnyDefectChecked was never called.
         if (anyDefectDisposable!=null) {
            anyDefectDisposable.dispose();
         }
         anyDefectDisposable = buildHasAnyDefectChecked().subscribe(anyDefectSubject::onNext, anyDefectSubject::onError);
      }
   }
   
   public Observable<Boolean> hasAnyDefectChecked() {
      if (anyDefectSubject==null) {
         anyDefectSubject = BehaviorSubject.create();
         anyDefectDisposable = buildHasAnyDefectChecked()
         .subscribe(anyDefectSubject::onNext, anyDefectSubject::onError);
      }
      return anyDefectSubject;
   }

   private Observable<Boolean> buildHasAnyDefectChecked() {
      List<Observable<Boolean>> observables = new ArrayList<>();
      for (DvirReportedDefect defect : defects) {
         observables.add(defect.getIsCheckedObservable());
      }
      // combineLatest over an empty list completes without emitting, so a single false is returned
      // to let the checked stream start.
      if (observables.isEmpty()) {
         return Observable.just(false);
      }

      // Emits once every defect stream has emitted, ORing the latest values: false, true, false
      // gives true; distinctUntilChanged drops repeats of the same result.
      Observable<Boolean> hasAnyDefectChecked = Observable.combineLatest(observables, yes -> {
         boolean isChecked = false;
         for (Object aBoolean : yes) {
            if (isChecked || (boolean) aBoolean) {
               isChecked = true;
            }
         }
         return isChecked;
      })
      .distinctUntilChanged();
      return hasAnyDefectChecked;
   }

   public String getName() {
      return itemType.getName();
   }

   /**
    * set the status of all the reported defects.
    * If no repairs exists, the Repair structure is created.
    * @param status
    */
   public void setRepairStatus(final String status) {
      if (CollectionHelper.nullOrEmpty(defects)) {
         return;
      }
      for (DvirReportedDefect defect:defects) {
         // Defects without a repair record get a new one carrying the status, so afterwards every
         // defect has a repair.
         if (defect.getRepair() == null) {
            defect.setRepair(new DvirReportedDefect.Repair(status));
         }
         else {
            defect.getRepair().setStatus(status);
         }
      }
   }

   /**
    * Get the repair status of the first defect that has a repair,
    * or 'pending' if there is none.
    * @return
    */
   public String getRepairStatus() {
      if (CollectionHelper.nullOrEmpty(defects)) {
         return "pending";
      }
      DvirReportedDefect defect = CollectionHelper.findItemByPredicate(defects, reported -> {
         return reported.getRepair()!=null;
      });
      return defect!=null?defect.getRepair().getStatus():"pending";
   }

   public boolean isDefective() {
      if (CollectionHelper.nullOrEmpty(defects)) {
         return false;
      }
      for (DvirReportedDefect d:defects) {
         if (d.isDefective()) {
            return true;
         }
      }
      return false;
   }

   public boolean isModified() {
      return isModified;
   }

   public void setModified(boolean isModified) {
      this.isModified = isModified;
      // The card's own flag is set even when there are no defects to pass it on to.
      if (CollectionHelper.nullOrEmpty(defects)) {
         return;
      }
      for (DvirReportedDefect d:defects) {
         d.setModified(isModified);
      }
   }

   public boolean isReportedDefective() {
      if (CollectionHelper.nullOrEmpty(defects)) {
         return false;
      }
      for (DvirReportedDefect d:defects) {
         // Any repair record counts, whatever its status.
         if (d.getRepair()!=null) {
            return true;
         }
      }
      return false;
   }

   public ArrayList<DvirReportedDefect> getDefects() {
      return defects;
   }

   public List<RepairedInfoCard> getRepairs() {
      List<RepairedInfoCard> list = CollectionHelper.reduce(defects, (def, output) -> {
         DvirReportedDefect.Repair repair = def.getRepair();
         // Only defects with a repair and at least one repairer make a row; the first repairer in
         // iteration order supplies the name and must be a Core360UserData for the cast.
         if (repair!=null && repair.getRepairers().size()>0) {
            output.add(new RepairedInfoCard(
                  def.getItem(),
                  def.getName(),
                  def.getLocation(),
                  repair.getStatus(),
                  ((Core360UserData) repair.getRepairers().iterator().next()).getName(),
                  repair.getWhenRepaired(),
                  repair.getNotes()
                  ));
         }
         return output;
      }, new ArrayList<RepairedInfoCard>());
      return list;
   }

   public void adaptItemType(ItemType itemType) {
      // The card's ItemType is a new instance built from the argument, and the defects are cloned
      // from the argument's defect list.
      this.itemType = new ItemType(itemType);
      buildReportedDefect(itemType.getDefects());
   }
   
   /**
    * Selection state for the RepairCard contract, separate from the inspection checked state
    * above.
    */
   private transient boolean isCardChecked = false;
   @Override
   public boolean isCardChecked() {
      return isCardChecked;
   }
   @Override
   public void setCardChecked(boolean isChecked) {
      isCardChecked = isChecked;
   }

}
