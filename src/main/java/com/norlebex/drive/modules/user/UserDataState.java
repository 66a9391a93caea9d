/*
 * Snapshot of one account's drivers, split into a primary driver and a set of secondary drivers,
 * with value equality over all three fields. The list constructor treats the first user as primary
 * and the rest as secondary; getDrivers rebuilds a list with the primary first.
 */
package com.norlebex.drive.modules.user;

import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User data state
 */
public class UserDataState {
    private final Core360Account account;
    private final Core360User primaryDriver;
    private final Set<Core360User> secondaryDrivers;

    /**
     * Users [A, B, C] give primary A and secondaries {B, C}; an empty list gives a null primary
     * and no secondaries. Duplicates among the secondaries collapse and their order is lost.
     */
    public UserDataState(UserState userState, List<Core360User> users) {
        account = userState.account;
        if (users.size() == 0) {
            primaryDriver = null;
            secondaryDrivers = new HashSet<>(0);
            return;
        }
        primaryDriver = users.get(0);
        secondaryDrivers = new HashSet<>(users.size() - 1);
        for (int i = 1; i < users.size(); i++) {
            secondaryDrivers.add(users.get(i));
        }
    }

    /**
     * Builds a state with only a primary driver, which may be null, and no secondaries.
     */
    public UserDataState(Core360Account account, Core360User primaryDriver) {
        this.primaryDriver = primaryDriver;
        this.secondaryDrivers = new HashSet<>(0);
        this.account = account;
    }

    public Core360Account getAccount() {
        return account;
    }

    public Core360User getPrimaryDriver() {
        return primaryDriver;
    }

    public Set<Core360User> getSecondaryDrivers() {
        return secondaryDrivers;
    }

    /**
     * Primary first if present, then secondaries in hash-set iteration order, so [A, B, C] may
     * come back as [A, C, B].
     */
    public List<Core360User> getDrivers() {
        List<Core360User> userList = new ArrayList<>(secondaryDrivers.size() + 1);
        if (primaryDriver != null) {
            userList.add(primaryDriver);
        }
        for (Core360User core360User : secondaryDrivers) {
            userList.add(core360User);
        }
        return userList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserDataState that = (UserDataState) o;

        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        if (primaryDriver != null ? !primaryDriver.equals(that.primaryDriver) : that.primaryDriver != null)
            return false;
        return !(secondaryDrivers != null ? !secondaryDrivers.equals(that.secondaryDrivers) : that.secondaryDrivers != null);

    }

    @Override
    public int hashCode() {
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (primaryDriver != null ? primaryDriver.hashCode() : 0);
        result = 31 * result + (secondaryDrivers != null ? secondaryDrivers.hashCode() : 0);
        return result;
    }
}
