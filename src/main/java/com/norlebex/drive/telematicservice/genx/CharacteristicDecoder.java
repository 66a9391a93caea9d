package com.norlebex.drive.telematicservice.genx;

import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Set;
import java.util.UUID;

/**
 * CharacteristicDecoder
 * Base class for all decoders to be used by the GenxBluetoothLEConnection
 */
public abstract class CharacteristicDecoder {
    protected final Core360Account account;
    protected final String vehicleId;
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();

    public CharacteristicDecoder(Core360Account account, String vehicleId){
        this.account = account;
        this.vehicleId = vehicleId;
    }

    /**
     * Gets the Genx UUID
     */
    public abstract UUID getUuid();

    public abstract String[] getManagedChannel();

    /**
     * Decodes the supplied byte array and returns a set of TelematicData decodings
     */
    public abstract Set<TelematicData> decode(byte[] value) throws Exception;

    /**
     * Produces two lowercase hex characters per byte, high nibble first. For example, {0x0A,
     * (byte) 0xFF} gives "0aff", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++){
            // Masking turns negative bytes into 0..255, so v >>> 4 and v & 0x0F both index 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
