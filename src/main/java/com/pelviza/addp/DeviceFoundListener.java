/*
 * onFound receives each device with its MAC string; onSearchComplete comes when the search ends.
 */
package com.pelviza.addp;

/**
 * Results of {@link AddpClient#searchForDevicesAsync(DeviceFoundListener)}.
 */
public interface DeviceFoundListener {

    void onFound(String mac, AddpDevice device);

    void onSearchComplete();
}
