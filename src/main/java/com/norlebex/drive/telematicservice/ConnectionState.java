/*
 * Connection states the service forwards inter-process through onConnectionStatusReceived.
 */
package com.norlebex.drive.telematicservice;

public enum ConnectionState {
    DISCONNECTED,
    BLUETOOTH_CONNECTING,
    BLUETOOTH_ACTIVATING,
    CONNECTED
}
