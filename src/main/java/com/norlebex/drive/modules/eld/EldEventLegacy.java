package com.norlebex.drive.modules.eld;

/**
 * Eld event legacy interface
 */
public interface EldEventLegacy {
}
