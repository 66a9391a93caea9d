/*
 * Turns one fixed-layout little-endian packet into TelematicData records, each stamped with the
 * decode time. Fields are read at fixed offsets, then filtered and converted. The engine-running
 * state and the last ECM status carry over between calls, and isECMEnabled exposes the latter.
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

public class HosEcmDecoder extends CharacteristicDecoder
{

    static final int STATUS_OK = 0x00;
    private static final int STATUS_DISCONNECTED = 0x01;
    private static final int STATUS_ERROR = 0x02;
    private static final int STATUS_NO_SUPPORT = 0x04;
    /**
     * Fed back into the next hysteresis check, so one instance must decode one stream in order.
     */
    private boolean previousEngineRunningState;
    static final UUID CHARACTERISTIC_UUID = UUID.fromString("569a4001-b87f-490c-92cb-11ba5ea5167c");

    private boolean ecmEnabled;

    public HosEcmDecoder(Core360Account account, String uniqueDeviceIdentifier)
    {
        super(account, uniqueDeviceIdentifier);
        previousEngineRunningState = false;
        ecmEnabled = false;
    }

    @Override
    public UUID getUuid()
    {
        return CHARACTERISTIC_UUID;
    }

    @Override
    public Set<TelematicData> decode(byte[] data)
    {
        // A null packet yields null rather than an empty set, so callers must handle both.
        if (data == null)
        {
            Log.e("decodeEcm", "invalid data");
            return null;
        }

        // No length check follows, so the packet needs at least 16 bytes, or the absolute reads
        // throw IndexOutOfBoundsException: the last read, getInt(12), covers bytes 12 to 15.
        ByteBuffer wrap = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Unsigned byte, so raw 0x80 to 0xFF give 128 to 255.
        double vehicleSpeed = data[0] & 0xFF;
        // The raw int is multiplied by 10 and later divided by 1000: raw 12345 becomes 123450,
        // then 123.45.
        double odometer = wrap.getInt(1) * 10.0;
        double odometerDerived = wrap.getInt(5) * 10.0;
        byte ecmStatus = data[9];
        short engineSpeed = wrap.getShort(10);
        // Converts minutes to hours: raw 90 gives 1.5.
        double engineHours = wrap.getInt(12) / 60.0;
        ecmEnabled = ecmStatus == STATUS_OK;

        Set<TelematicData> telematicDataSet = new HashSet<>();
        // Status 0x04 emits no IsEcmOn record; every other value yields one, which is true only
        // for 0x00.
        if (ecmStatus != STATUS_NO_SUPPORT)
        {
            boolean ecmOn = ecmStatus == STATUS_OK;
            telematicDataSet.add(new TelematicData(account, vehicleId, "IsEcmOn", ecmOn, new Date()));
        }

        // The signed short turns raw 0x8000 to 0xFFFF negative, which skips both the EngineSpeed
        // and IsEngineRunning records.
        if (engineSpeed >= 0)
        {
            telematicDataSet.add(new TelematicData(account, vehicleId, "EngineSpeed", Integer.valueOf(engineSpeed), new Date()));
        }

        if (vehicleSpeed >= 0)
        {
            telematicDataSet.add(new TelematicData(account, vehicleId, "VehicleSpeed", vehicleSpeed, new Date()));
        }

        if (engineSpeed >= 0)
        {
            boolean engineRunning = DecoderHelper.hysteresislyCheck(engineSpeed, 1.0, 100.0, previousEngineRunningState);
            previousEngineRunningState = engineRunning;
            telematicDataSet.add(new TelematicData(account, vehicleId, "IsEngineRunning", engineRunning, new Date()));
        }

        // Unlike IsEngineRunning, no prior state is passed, so this record is emitted on every
        // call.
        boolean isMoving = DecoderHelper.basicCheck(vehicleSpeed, 8.0, true);
        telematicDataSet.add(new TelematicData(account, vehicleId, "IsMoving", isMoving, new Date()));

        // Clamping runs after scaling: a negative raw int such as -5 becomes -50, then -0.05, and
        // is then set to 0.
        odometer /= 1000.0;
        odometerDerived /= 1000.0;

        if (odometer < 0)
        {
            odometer = 0.0;
        }

        if (odometerDerived < 0)
        {
            odometerDerived = 0.0;
        }

        telematicDataSet.add(new TelematicData(account, vehicleId, "Odometer", odometer, new Date()));
        telematicDataSet.add(new TelematicData(account, vehicleId, "OdometerDerived", odometerDerived, new Date()));
        telematicDataSet.add(new TelematicData(account, vehicleId, "EngineHours", engineHours, new Date()));

        return telematicDataSet;
    }

    @Override
    public String[] getManagedChannel()
    {
        return new String[]{
                "VehicleSpeed",
                "IsEngineRunning",
                "EngineSpeed",
                "IsEcmOn",
                "Odometer",
                "EngineHours",
                "OdometerDerived",
                "IsMoving"};
    }

    /**
     * False until the first packet with status 0x00 is decoded, and recomputed on every decode
     * after that.
     */
    public boolean isECMEnabled()
    {
        return ecmEnabled;
    }
}
