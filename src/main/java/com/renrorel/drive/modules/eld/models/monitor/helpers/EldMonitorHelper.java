/*
 * Declares a class in the monitor helpers package with no members.
 */
package com.renrorel.drive.modules.eld.models.monitor.helpers;

public class EldMonitorHelper {
}
