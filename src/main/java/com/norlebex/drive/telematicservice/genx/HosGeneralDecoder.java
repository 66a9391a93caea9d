/*
 * Validates a 20-byte little-endian status packet and emits a single IsIgnitionOn record. The
 * record is stamped with the device time read from the packet rather than the decode time.
 */
package com.norlebex.drive.telematicservice.genx;

import android.util.Log;

import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HosGeneralDecoder extends CharacteristicDecoder
{
    public HosGeneralDecoder(Core360Account account, String uniqueDeviceIdentifier)
    {
        super(account, uniqueDeviceIdentifier);
    }

    @Override
    public UUID getUuid()
    {
        return UUID.fromString("569a4000-b87f-490c-92cb-11ba5ea5167c");
    }

    @Override
    public Set<TelematicData> decode(byte[] data)
    {
        // Null, or any length other than exactly 20, returns null instead of a set.
        if (data == null || data.length != 20)
        {
            Log.e("decodeHosGps", "invalid data");
            return null;
        }

        ByteBuffer wrap = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // the ignition state is taken from bit 0x80 of the status byte
        boolean isIgnitionOn = (data[0] & 0x80) > 0;
        boolean isError = (data[0] & 0x08) > 0;
        boolean isDoorOpen = (data[0] & 0x04) > 0;
        boolean isMoving = (data[0] & 0x02) > 0;

        // timestamp in seconds at offset 16
        Date timestamp = new Date(wrap.getInt(16) * 1000L);

        Set<TelematicData> telematicDatas = new HashSet<>();
        // The timestamp above uses a long multiply, so large second counts do not overflow int.
        // The seconds are still read signed, so raw values with the top bit set give dates before
        // 1970.
        telematicDatas.add(new TelematicData(account, vehicleId, "IsIgnitionOn", isIgnitionOn, timestamp));

        return telematicDatas;
    }

    @Override
    public String[] getManagedChannel()
    {
        return new String[]{
                "IsIgnitionOn"
        };
    }


}
