/*
 * Holds the service ids passed to Core360ServiceDirectory.getBaseUrl to choose which service's
 * base URL to look up; Core360TokenProviderImpl uses SERVICE_ID_AUTH.
 */
package com.renrorel.drive.modules.datasync;

public final class Core360Constant {

    /**
     * Private constructor, so the class is never instantiated and only its static constants are
     * used.
     */
    private Core360Constant() {
    }

    public static final String SERVICE_ID_AUTH = "auth";
    public static final String SERVICE_ID_MASTER_DATA = "master-data";
    public static final String SERVICE_ID_DVIR = "dvir";
    public static final String SERVICE_ID_DRIVER_LOG = "driver-logs";
    public static final String SERVICE_ID_FIELD_REPORT = "diagnostics";
    public static final String SERVICE_ID_DEVICE_CONTEXT = "device-manager";
    public static final String SERVICE_ID_SYSTEM_SYNC = "system-sync";
}
