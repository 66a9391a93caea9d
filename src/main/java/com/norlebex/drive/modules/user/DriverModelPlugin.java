/*
 * Lets a plugin choose the best primary driver from an account's drivers; plugins are ordered by a
 * priority index.
 */
package com.norlebex.drive.modules.user;

import com.norlebex.drive.lib.models.CurrentUser;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.List;

/**
 * Driver model plugin
 */
public interface DriverModelPlugin {

    CurrentUser getBestPrimaryDriver(Core360Account account, List<CurrentUser> drivers);
}
