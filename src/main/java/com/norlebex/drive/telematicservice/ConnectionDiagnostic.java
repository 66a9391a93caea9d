/*
 * Bluetooth LE connection outcomes the service forwards inter-process as diagnostics.
 */
package com.norlebex.drive.telematicservice;

public enum ConnectionDiagnostic {
    BLE_STATUS_133_GATT_ERROR,
    BLE_SUCCESS
}
