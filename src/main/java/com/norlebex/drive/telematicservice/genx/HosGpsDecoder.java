/*
 * Decodes a 20-byte little-endian position packet into Location, VehicleSpeed and IsMoving records
 * that share one decode-time stamp. Speed records can be switched off through
 * enableSpeedTelematicData. IsMoving is reported only when the hysteresis result differs from the
 * previous one.
 */
package com.norlebex.drive.telematicservice.genx;

import android.util.Log;

import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HosGpsDecoder extends CharacteristicDecoder
{
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("569a4002-b87f-490c-92cb-11ba5ea5167c");
    private boolean previousMovingState;
    private boolean shouldSendSpeedRelatedTelematicData;

    public HosGpsDecoder(Core360Account account, String uniqueDeviceIdentifier)
    {
        super(account, uniqueDeviceIdentifier);

        previousMovingState = false;
        shouldSendSpeedRelatedTelematicData = true;
    }

    @Override
    public UUID getUuid()
    {
        return CHARACTERISTIC_UUID;
    }

    @Override
    public Set<TelematicData> decode(byte[] data) throws Exception
    {
        // Null, or any length other than 20, returns null.
        if (data == null || data.length != 20)
        {
            Log.e("decodeHosGps", "invalid data");
            return null;
        }

        ByteBuffer wrap = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // The signed int is divided by 3,600,000: raw 162000000 gives 45.0, and negative raw
        // values give negative degrees.
        float latitude = wrap.getInt(0) / 3600000.0f;
        float longitude = wrap.getInt(4) / 3600000.0f;
        byte altitude = data[8];
        int speed = data[9] & 0xFF;
        int heading = ((int) data[10]) / 2;
        byte numberOfSatellites = data[11];
        Date timestamp = new Date(wrap.getInt(12) * 1000L);
        wrap.getInt(16); // value is not used

        // One timestamp is used for all records of this packet; the packet's own time field is not
        // used for them.
        Date time = new Date();
        Set<TelematicData> telematicDataSet = new HashSet<>();

        // A pair where both values are exactly 0 is skipped. Otherwise the two values are joined
        // with a tab, for example 45.0 and -73.5.
        if (latitude != 0 || longitude != 0)
        {
            String location = StringHelper.join("\t", "" + latitude, "" + longitude);
            telematicDataSet.add(new TelematicData(account, vehicleId, "Location", location, time));
        }

        // While disabled, previousMovingState is left as it was. After re-enabling, the first
        // IsMoving record is emitted only if the state differs from the one last reported.
        if (shouldSendSpeedRelatedTelematicData)
        {
            telematicDataSet.add(new TelematicData(account, vehicleId, "VehicleSpeed", Integer.valueOf(speed), time));
            boolean isMoving = DecoderHelper.hysteresislyCheck(speed, 8.0, 8.0, previousMovingState);
            if (isMoving != previousMovingState)
            {
                previousMovingState = isMoving;
                telematicDataSet.add(new TelematicData(account, vehicleId, "IsMoving", isMoving, time));
            }
        }

        return telematicDataSet;
    }

    @Override
    public String[] getManagedChannel()
    {
        return new String[]{
                "Location",
                "VehicleSpeed",
                "IsMoving"
        };
    }

    public void enableSpeedTelematicData(boolean isEnable)
    {
        shouldSendSpeedRelatedTelematicData = isEnable;
    }
}
