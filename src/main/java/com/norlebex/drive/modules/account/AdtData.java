/*
 * Common read-only view of locale, time zone, operating authority and name, implemented by
 * TerminalData.
 */
package com.norlebex.drive.modules.account;

public interface AdtData {

    String getLocale();

    String getTimeZone();

    OperatingAuthority getOperatingAuthority();

    String getName();
}
