/*
 * Describes a defect as reported on an inspection: it extends DvirDefect with location and item
 * names, a checked flag and an optional Repair. It is serializable, so lists of these defects can
 * be stored as blobs by DvirInspection. Two lazily created BehaviorSubjects publish the checked
 * state and whether a repair is set; setChecked and setRepair push changes into them. Because the
 * subjects are transient, they are recreated after deserialization, seeded from the current field
 * values. isDefective, hasBeenDefective and isReportedDefective each classify the defect from the
 * checked flag and the repair status.
 */
package com.renrorel.drive.modules.dvir.data;

import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;

public class DvirReportedDefect
    extends DvirDefect
    implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final Type SimpleList = new TypeToken<ArrayList<DvirReportedDefect>>() {
    }.getType();

    /**
     * Location name for defect
     */
    private String location;

    /**
     * Item name for defect
     */
    private String item;

    /**
     * Has defect been checked
     */
    private boolean isChecked;

    /**
     * Repair information
     */
    private Repair repair;

    /**
     * Transient, so it is not serialized and reads as false after deserialization; this class only
     * sets it through setModified.
     */
    private transient boolean isModified;

    private transient BehaviorSubject<Boolean> isCheckedSubject;

    private transient BehaviorSubject<Boolean> isRepairSetSubject;

    public DvirReportedDefect() {
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    public DvirReportedDefect(String name, Severity severity) {
        super(name, severity);
    }

    /**
     * Is defect marked on popup view
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Set defect checked
     */
    public void setChecked(boolean checked) {
        // Only an actual change is published, so setting the same value twice emits nothing.
        if (isChecked != checked) {
            isChecked = checked;
            getIsCheckedObservable().onNext(isChecked);
        }
    }
    /**
     * Returns Defect code
     */
    @Override
    public String getDefectCode() {
        return code;
    }

    @Override
    public void setDefectCode(String code) {
        this.code = code;
    }

    /**
     * The subject is created on first request and seeded with the current flag, so each new
     * subscriber gets the present state right away.
     */
    public BehaviorSubject<Boolean> getIsCheckedObservable() {
        if (isCheckedSubject == null) {
            isCheckedSubject = BehaviorSubject.create();
            isCheckedSubject.onNext(isChecked);
        }
        return isCheckedSubject;
    }

    /**
     * Returns Observable of boolean that indicates whether repair info has been set
     */
    public Observable<Boolean> isRepairSet() {
        // Seeded with whether a repair exists when first requested;
        // DvirInspection.getDefectNotRepairedNum relies on this replayed value.
        if (isRepairSetSubject == null) {
            isRepairSetSubject = BehaviorSubject.create();
            isRepairSetSubject.onNext(repair != null);
        }
        return isRepairSetSubject;
    }
    /**
     * Returns Defect name
     */
    @Override
    public String getName() {
        return name;
    }
    /**
     * Sets Defect name
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Method returns item name
     */
    public String getItem() {
        return item;
    }

    /**
     * Method sets item name
     */
    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Method returns location name
     */
    public String getLocation() {
        return location;
    }

    /**
     * Method sets location name
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns {@link com.renrorel.drive.modules.dvir.data.DvirReportedDefect.Repair} info
     */
    public Repair getRepair() {
        return repair;
    }

    /**
     * Set {@link com.renrorel.drive.modules.dvir.data.DvirReportedDefect.Repair} info
     */
    public void setRepair(Repair repair) {
        this.repair = repair;
        // The subject is only notified if it already exists; otherwise its first creation in
        // isRepairSet seeds it from the field.
        if (isRepairSetSubject != null)
            isRepairSetSubject.onNext(repair != null);
    }

    public boolean isDefective() {
        // A defect that is neither checked nor has a repair is never defective.
        if ((isChecked || getRepair() != null) == false) {
            return false;
        }
        // When a repair exists, only the status "completed" or "not_required" clears the defect. A
        // checked defect with no repair, a "pending" repair, or a repair with a null status is
        // still defective.
        return getRepair() == null || getRepair().getStatus() == null || (getRepair().getStatus()
            .equals("completed") == false && getRepair().getStatus()
            .equals("not_required") == false);
    }
    /**
     * Returns if defect is been defective
     */
    public boolean hasBeenDefective() {
        // Stays true once a defect is checked or has any repair, even a completed one.
        return isChecked || getRepair() != null;
    }

    public boolean isReportedDefective() {
        return getRepair() != null;
    }
    /**
     * Returns String representation of Defect which is defect name
     */
    @Override
    public String toString() {
        return name;
    }
    /**
     * Copy data from DvirDefect when reported defect is created from DvirDefect
     */
    public void cloneFrom(DvirDefect defect) {
        // Copies only the name, severity and code; the location, item, checked flag and repair
        // keep their current values.
        this.name = defect.getName();
        this.severity = defect.severity;
        this.code = defect.getDefectCode();
    }

    /**
     * Returns null when no repair is attached.
     */
    public Date getWhenRepaired() {
        if (repair == null) {
            return null;
        }
        return repair.getWhenRepaired();
    }

    public LinkedHashSet<Core360UserData> getRepairers() {
        if (repair == null) {
            return null;
        }
        return repair.getRepairers();
    }

    /**
     * Repair information for a specific defect
     */
    public static class Repair
        implements Serializable {

        private static final long serialVersionUID = 1L;

        private String notes;
        private Date whenRepaired;
        /**
         * A LinkedHashSet keeps repairers in insertion order and drops entries equal to one
         * already added.
         */
        private LinkedHashSet<Core360UserData> repairers = new LinkedHashSet<Core360UserData>();
        private String status;
        private int orderNumber;

        public Repair() {
        }

        /**
         * Creating a repair with a status stamps whenRepaired with the current time.
         */
        public Repair(String status) {
            this.status = status;
            this.whenRepaired = new Date();
        }

        /**
         * Chains to the status constructor, so whenRepaired is set as well; repairersList must not
         * be null because it is iterated.
         */
        public Repair(int orderNumber, String status, ArrayList<Core360User> repairersList) {
            this(status);
            this.orderNumber = orderNumber;
            addRepairers(repairersList);
        }

        public String getNotes() {
            return notes;
        }

        public Date getWhenRepaired() {
            return whenRepaired;
        }

        public void setWhenRepaired(Date whenRepaired) {
            this.whenRepaired = whenRepaired;
        }

        public int getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(int orderNumber) {
            this.orderNumber = orderNumber;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Each status change also resets whenRepaired to now, so a setWhenRepaired call made
         * before it is overwritten.
         */
        public void setStatus(String status) {
            this.status = status;
            this.whenRepaired = new Date();
        }

        public LinkedHashSet<Core360UserData> getRepairers() {
            return repairers;
        }

        public void addRepairer(Core360User mechanic) {
            // Each user is wrapped in a new Core360UserData before it is added to the set.
            this.repairers.add(new Core360UserData(mechanic));
        }

        public void addRepairers(Collection<Core360User> repairers) {
            for (Core360User repairer : repairers) {
                addRepairer(repairer);
            }
        }
    }
}
