/*
 * getFormat maps a MessageType to the ordered field list of its payload. It builds a new array on
 * each call, so a caller may change the array it gets.
 */
package com.pelviza.addp.data;

/**
 * The fields of each ADDP message type's payload, in order.
 */
public class MessageFormat {

    public static FieldDataType[] getFormat(MessageType type) {
        switch (type) {
            case CONF_REQ:
                return new FieldDataType[]{FieldDataType.MACADDRESS};
            case SET_ADDR:
                return new FieldDataType[]{FieldDataType.IP, FieldDataType.SUBNET, FieldDataType.GATEWAY,
                        FieldDataType.MACADDRESS, FieldDataType.PASSWORD_LEN_DATA};
            case REBOOT:
                return new FieldDataType[]{FieldDataType.MACADDRESS, FieldDataType.PASSWORD_LEN_DATA};
            case DHCP:
                return new FieldDataType[]{FieldDataType.DHCP, FieldDataType.MACADDRESS, FieldDataType.PASSWORD_LEN_DATA};
            default:
                // Every other message type is read as a single opaque payload field.
                return new FieldDataType[]{FieldDataType.PAYLOAD};
        }
    }
}
