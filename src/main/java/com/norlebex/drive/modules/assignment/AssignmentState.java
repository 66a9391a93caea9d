/*
 * Pairs an account with its assignment as the value the assignment model publishes. Equality over
 * both fields lets distinctUntilChanged drop repeated states.
 */
package com.norlebex.drive.modules.assignment;

import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.Core360Account;

public class AssignmentState {

    public Core360Account account;
    public Assignment assignment;

    public AssignmentState(Core360Account account, Assignment assignment) {
        this.account = account;
        this.assignment = assignment;
    }

    /**
     * Checks if we have a primary vehicle.
     *
     * @return {@code true} if the assignment is defined and has a valid primaryVehicleId.
     */
    public boolean hasPrimaryVehicle() {
        // A null account counts as having no primary vehicle, even when the assignment has one.
        return account != null && assignment != null && assignment.primaryVehicleId != null;
    }

    public String primaryVehicleId() {
        // Returns null in exactly the cases where hasPrimaryVehicle is false.
        return account == null || assignment == null ? null : assignment.primaryVehicleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssignmentState that = (AssignmentState) o;

        // Null-safe comparison of both fields, which must stay consistent with hashCode below.
        if (assignment != null ? !assignment.equals(that.assignment) : that.assignment != null)
            return false;
        return account != null ? account.equals(that.account) : that.account == null;
    }

    @Override
    public int hashCode() {
        // Combines both field hashes, using 0 for null, so equal states hash alike.
        int result = assignment != null ? assignment.hashCode() : 0;
        result = 31 * result + (account != null ? account.hashCode() : 0);
        return result;
    }
}
