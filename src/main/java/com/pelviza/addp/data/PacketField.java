/*
 * Implementations give the field's data and its encoded bytes, both as arrays and as
 * PacketInputStreams.
 */
package com.pelviza.addp.data;

/**
 * A field of an ADDP message: its data, and the bytes it is written as.
 */
public interface PacketField {

    byte[] getData();

    byte[] toByteArray();

    PacketInputStream getDataAsStream();

    PacketInputStream toDataStream();
}
