/*
 * Simulates a BLE vehicle unit for the telematic tests. advertise feeds a scan result to the app's
 * registered scan callbacks until the app opens a GATT, accept installs the VSP and HOS services
 * and reports the connection, and notify and drop push value changes and link loss. The Gatt
 * shadow, registered through the test's @Config, records each characteristic write in the static
 * commands list and answers every write on the single radio thread. Every callback therefore
 * reaches the app from that one thread, in order. The calls must go advertise, accept, then notify
 * or drop, because the last two use the gatt field that accept sets.
 */
package com.norlebex.drive.telematicservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for a GenX unit (a device is not rebuilt): it advertises its name to the app's BLE scan, serves the
 * VSP (TX/RX) and HOS GATT services through Robolectric's GATT shadows, answers descriptor and characteristic
 * writes from its own thread as a remote device does, keeps the commands written to TX and notifies values.
 */
public class GenxUnit {
    /**
     * All three connection methods look the device up by this value, so the scan result, the name
     * and the GATT list concern the same remote device.
     */
    static final String MAC = "00:11:22:33:44:66";
    static final UUID VSP = UUID.fromString("569a1103-b87f-490c-92cb-11ba5ea5167c");
    static final UUID TX = UUID.fromString("569a3000-b87f-490c-92cb-11ba5ea5167c");
    static final UUID RX = UUID.fromString("569a3001-b87f-490c-92cb-11ba5ea5167c");
    static final UUID HOS = UUID.fromString("569a1104-b87f-490c-92cb-11ba5ea5167c");
    /**
     * ECM and VIN follow the same pattern accept uses to build the four HOS characteristics, so
     * notify can find both there.
     */
    static final UUID ECM = UUID.fromString("569a4001-b87f-490c-92cb-11ba5ea5167c");
    static final UUID VIN = UUID.fromString("569a4003-b87f-490c-92cb-11ba5ea5167c");
    /**
     * characteristic() puts this descriptor on every characteristic, so the app can write it;
     * writeDescriptor confirms any such write.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * One thread for all the unit's callbacks keeps them in submission order and off the thread
     * that made the call.
     */
    static final ExecutorService radio = Executors.newSingleThreadExecutor();
    /**
     * A thread-safe list, because app threads add writes while the test thread reads them; the
     * constructor clears it.
     */
    static final List<String> commands = new CopyOnWriteArrayList<>();

    /** Delivers the write confirmations later, on the unit's thread, as the Bluetooth stack does. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        BluetoothGatt gatt;

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            // Accepts the write at once, as the stack does, and reports its success later from the
            // radio thread.
            radio.execute(() -> getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
            return true;
        }

        /** The link drops a moment later; a GATT closed by then hears nothing of it. */
        @Implementation
        protected void disconnect() {
            // The 50 ms sleep runs on the radio thread, so any unit callbacks queued after it wait
            // too.
            radio.execute(() -> {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                if (!isClosed()) super.disconnect();
            });
        }

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            // Decodes the written bytes as US-ASCII, so tests can compare whole command strings,
            // line ending included.
            commands.add(new String(characteristic.getValue(), StandardCharsets.US_ASCII));
            radio.execute(() -> getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
            return true;
        }
    }

    final String name;
    private BluetoothGatt gatt;

    GenxUnit(String name) {
        this.name = name;
        commands.clear();
    }

    /** Answers the app's scan once it runs; true when the app opened its GATT link. */
    boolean advertise() {
        // Sets the advertised name on the device, so the app's scan can match it by name.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        // A scan result is delivered only while no GATT exists. Polling through waitFor then stops
        // feeding results once the app has connected. The result carries RSSI -50, timestamp 0 and
        // no scan record.
        if (shadowOf(device).getBluetoothGatts().isEmpty()) {
            for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
            }
        }
        // Becomes true once the app has opened a GATT to the device, which is the condition
        // waitFor polls.
        return !shadowOf(device).getBluetoothGatts().isEmpty();
    }

    /** Accepts the app's GATT connection with its services. */
    void accept() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The first GATT the app opened is the one the unit serves.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService vsp = new BluetoothGattService(VSP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        vsp.addCharacteristic(characteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE));
        vsp.addCharacteristic(characteristic(RX, BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_READ));
        BluetoothGattService hos = new BluetoothGattService(HOS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Builds the UUIDs 569a4000 to 569a4003 with the same suffix; i = 1 and i = 3 give ECM and
        // VIN.
        for (int i = 0; i < 4; i++) {
            hos.addCharacteristic(characteristic(UUID.fromString("569a400" + i + "-b87f-490c-92cb-11ba5ea5167c"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ));
        }
        // The services are made discoverable, so the app's service discovery on this GATT finds
        // both.
        shadowOf(gatt).addDiscoverableService(vsp);
        shadowOf(gatt).addDiscoverableService(hos);
        // The connection is reported from the radio thread, and get() blocks the test until it has
        // been delivered.
        radio.submit(() -> shadowOf(gatt).notifyConnection(MAC)).get();
    }

    /** Notifies a new value of a characteristic. */
    void notify(UUID service, UUID uuid, byte[] value) throws Exception {
        // Sets the value on the GATT's own characteristic object before the callback, so an app
        // that reads characteristic.getValue() sees it. get() waits until delivery.
        radio.submit(() -> {
            BluetoothGattCharacteristic characteristic = gatt.getService(service).getCharacteristic(uuid);
            characteristic.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        }).get();
    }

    /** Drops the link, as a unit going out of range. */
    void drop() throws Exception {
        // Reports the disconnection directly, skipping disconnect()'s delay and closed check, as
        // when the link is lost.
        radio.submit(() -> shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                android.bluetooth.BluetoothProfile.STATE_DISCONNECTED)).get();
    }

    /**
     * Every characteristic is readable and writable and carries the CCC descriptor.
     */
    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }
}
