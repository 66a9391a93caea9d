/*
 * Read-only view over one parsed ADDP reply. Each getter looks up one payload field by op code and
 * decodes it: four-byte fields become IPv4 addresses, raw bytes become a MacAddress, text is read
 * as UTF-8, and numbers go through the packet stream reader, with enums mapped from those numbers.
 * Absent fields give null for objects and -1 for numbers. AddpClient builds one of these per
 * reply, both to list found devices and to read the error code of a command reply.
 */
package com.pelviza.addp;

import com.pelviza.addp.data.Message;
import com.pelviza.addp.data.PacketInputStream;
import com.pelviza.addp.data.PayloadOpCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class AddpDevice {

    /**
     * The whole reply is kept and fields are decoded again on each call; nothing is cached.
     */
    private final Message _msg;

    AddpDevice(Message msg) {
        _msg = msg;
    }

    /**
     * Lets the client address a device with the same cookie its reply carried.
     */
    MagicCookie getMagicCookie() { return this._msg._cookie; }

    public InetAddress getIPAddress() {
        byte[] data = _msg.getData(PayloadOpCode.ADDP_IPADDR);
        if (data != null) {
            try {
                // This is the static InetAddress.getByAddress, which takes 4 or 16 bytes; any
                // other length throws UnknownHostException, which is printed and turned into null.
                return Inet4Address.getByAddress(data);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public InetAddress getGateway() {
        byte[] data = _msg.getData(PayloadOpCode.ADDP_GATEWAY);
        if (data != null) {
            try {
                return Inet4Address.getByAddress(data);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public InetAddress getSubnet() {
        byte[] data = _msg.getData(PayloadOpCode.ADDP_SUBMASK);
        if (data != null) {
            try {
                return Inet4Address.getByAddress(data);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Null when the reply has no MAC field.
     */
    public MacAddress getMAC() {
        byte[] data = _msg.getData(PayloadOpCode.ADDP_MAC);
        if (data != null) {
            return new MacAddress(data);
        }

        return null;
    }

    public String getName() {
        return getString(PayloadOpCode.ADDP_NAME);
    }

    public String getDomain() {
        return getString(PayloadOpCode.ADDP_DOMAIN);
    }

    public int getHardwareType() {
        return getNumber(PayloadOpCode.ADDP_HWTYPE);
    }

    public int getHardwareRevision() {
        return getNumber(PayloadOpCode.ADDP_HWREV);
    }

    public String getFirmwareRevision() {
        return getString(PayloadOpCode.ADDP_FEPREV);
    }

    public String getMessage() {
        return getString(PayloadOpCode.ADDP_MSG);
    }

    int getResult() {
        return getNumber(PayloadOpCode.ADDP_RESULT);
    }

    int getAdvisory() {
        return getNumber(PayloadOpCode.ADDP_ADVIOSRY);
    }

    public String getHardwareName() {
        return getString(PayloadOpCode.ADDP_HWNAME);
    }

    public int getRealportPort() {
        return getNumber(PayloadOpCode.ADDP_REALPORT);
    }

    public InetAddress getDNS() {
        byte[] data = _msg.getData(PayloadOpCode.ADDP_DNS);
        if (data != null) {
            try {
                return Inet4Address.getByAddress(data);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public int getDHCP() {
        return getNumber(PayloadOpCode.ADDP_DHCP);
    }

    /**
     * A missing error field reads as -1 and maps to UNKNOWN; a value of 0 maps to SUCCESS.
     */
    public AddpError getError() {
        return AddpError.getType(getNumber(PayloadOpCode.ADDP_ERRCODE));
    }

    public int getPortCount() {
        return getNumber(PayloadOpCode.ADDP_PORT_CNT);
    }

    /**
     * Any nonzero value counts as enabled.
     */
    public boolean getRealportSecurity() {
        return getNumber(PayloadOpCode.ADDP_SECURE_RP) == 0 ? false : true;
    }

    public byte[] getWlanSSID() {
        return _msg.getData(PayloadOpCode.ADDP_WL_SSID);
    }

    public boolean getWlanAutoSSIDEnabled() {
        return getNumber(PayloadOpCode.ADDP_WL_AUTO_SSID) == 0 ? false : true;
    }

    /**
     * For example, a field value of 2 maps to SHARED_KEY, and the -1 from a missing field maps to
     * UNKNOWN.
     */
    public AddpWlanAuthMode getWlanAuthMode() {
        return AddpWlanAuthMode.getType(getNumber(PayloadOpCode.ADDP_WL_AUTH_MODE));
    }

    public AddpWlanEncMode getWlanEncryptionMode() {
        return AddpWlanEncMode.getType(getNumber(PayloadOpCode.ADDP_WL_ENC_MODE));
    }

    public byte[] getWlanEncryptionKey() {
        return _msg.getData(PayloadOpCode.ADDP_WL_ENC_KEY);
    }

    public int getWlanCurrentCountry() {
        return getNumber(PayloadOpCode.ADDP_WL_CUR_COUNTRY);
    }

    /**
     * Formats the ID as uppercase hex; for example, a byte of 0xA5 gives "A5". Fields shorter than
     * 15 bytes give null.
     */
    public String getDeviceID() {
        byte[] data = _msg.getData(PayloadOpCode.ADDP_EDP_DEVID);
        if (data == null)
            return null;

        // Hex digits grouped by eight, e.g. XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX
        if (data.length < 15)
            return null;

        StringBuilder builder = new StringBuilder(data.length * 2);
        int counter = 0;
        for (byte b : data) {
            builder.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4));
            builder.append("0123456789ABCDEF".charAt(b & 0x0F));
            counter += 2;
            // A dash follows every fourth byte (eight hex digits) up to byte 12, so a 16-byte ID
            // gives four groups with no trailing dash. Any bytes past 16 are appended with no
            // dashes.
            if ((counter % 8) == 0 && counter < 16 * 2) {
                builder.append('-');
            }
        }

        return builder.toString();
    }

    /**
     * UTF-8 is a standard charset on every Java platform, so the catch branch does not run in
     * practice.
     */
    private String getString(PayloadOpCode code) {
        byte[] data = _msg.getData(code);
        if (null != data) {
            try {
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Reads the field with PacketInputStream.readNumber and narrows the long to int. A result of
     * -1 stands for both a missing field and a read error, so callers cannot tell these apart from
     * a real -1.
     */
    private int getNumber(PayloadOpCode code) {
        try {
            PacketInputStream stream = _msg.getDataAsStream(code);
            if (null == stream) {
                return -1;
            }
            long value = stream.readNumber();
            return (int) value;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Lists every public method whose name starts with "get", including inherited ones such as
     * getClass. Each line is the name plus a colon, padded to 23 characters, then the value,
     * ending in CRLF. getMethods gives only public methods, in no set order, and getters that
     * throw are skipped.
     */
    @Override
    public String toString() {
        StringBuilder sbTemp = new StringBuilder();
        Method[] methods = getClass().getMethods();
        for (Method m : methods) {
            try {
                String str = m.getName() + ":";
                if (!str.equals("toString") && str.startsWith("get")) {
                    sbTemp.append(String.format("%-23s", str));
                    sbTemp.append(m.invoke(this, (Object[]) null));
                    sbTemp.append("\r\n");
                }
            } catch (InvocationTargetException | IllegalAccessException ignored) {
            }
        }
        return sbTemp.toString();
    }

    /**
     * Error codes read from the error field, plus two local codes: NO_RESPONSE, which AddpClient
     * uses when no reply arrives, and UNKNOWN for values that match nothing.
     */
    public enum AddpError {
        NO_RESPONSE(-2),
        UNKNOWN(-1),
        SUCCESS(0),
        AUTHENTICATON_FAILED(1),
        UNIT_HAS_ADDRESS(2),
        INVALID_VALUE(3),
        INVALID_DATA(4),
        UNSUPPORTED_COMMAND(5);

        private final int _type;

        AddpError(int value) {
            this._type = value;
        }

        public int getValue() {
            return _type;
        }

        /**
         * Returns the first constant whose value equals the input or the input plus one. Constants
         * are scanned in declared order, so inputs -2 through 5 return the constant with that same
         * value. Inputs that match nothing give UNKNOWN.
         */
        public static AddpError getType(int value) {
            for (AddpError e : AddpError.values()) {
                if (e._type == value || e._type == (value + 1))
                    return e;
            }
            return UNKNOWN;
        }
    }

    public enum AddpWlanEncMode {
        UNKNOWN(0),
        MODE_NONE(1),
        MODE_WEP40(2),
        MODE_WEP128(3);

        private final int _type;

        AddpWlanEncMode(int value) {
            this._type = value;
        }

        public int getValue() {
            return _type;
        }

        /**
         * Same lookup rule as AddpError; here both -1 and 0 give UNKNOWN, and 3 gives MODE_WEP128.
         */
        public static AddpWlanEncMode getType(int value) {
            for (AddpWlanEncMode e : AddpWlanEncMode.values()) {
                if (e._type == value || e._type == (value + 1))
                    return e;
            }
            return UNKNOWN;
        }
    }

    public enum AddpWlanAuthMode {
        UNKNOWN(0),
        OPEN_SYSTEM(1),
        SHARED_KEY(2),
        OPEN_SHARED_KEY(3);

        private final int _type;

        AddpWlanAuthMode(int value) {
            this._type = value;
        }

        public int getValue() {
            return _type;
        }

        /**
         * Same rule again: 1 gives OPEN_SYSTEM, while 0 and the -1 from a missing field give
         * UNKNOWN.
         */
        public static AddpWlanAuthMode getType(int value) {
            for (AddpWlanAuthMode e : AddpWlanAuthMode.values()) {
                if (e._type == value || e._type == (value + 1))
                    return e;
            }
            return UNKNOWN;
        }
    }
}
