/*
 * Pairs an account with its list of user ids and compares by both, so equal states can be detected
 * by value.
 */
package com.norlebex.drive.modules.user;

import com.norlebex.drive.modules.account.Core360Account;

import java.util.List;

/**
 * Represents the user data including account and ids
 */
public class UserState {
    public UserState(Core360Account account, List<String> userIds) {
        this.account = account;
        this.userIds = userIds;
    }

    /**
     * Public and mutable; changing either field after storing the object in a hash-based
     * collection changes its hash code.
     */
    public Core360Account account;
    public List<String> userIds;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserState userState = (UserState) o;

        if (account != null ? !account.equals(userState.account) : userState.account != null) return false;
        // List equality is order-sensitive, so ids [a, b] and [b, a] are unequal.
        return !(userIds != null ? !userIds.equals(userState.userIds) : userState.userIds != null);

    }

    @Override
    public int hashCode() {
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (userIds != null ? userIds.hashCode() : 0);
        return result;
    }
}
