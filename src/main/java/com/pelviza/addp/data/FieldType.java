/*
 * Constants only; they carry no lengths or opcodes themselves.
 */
package com.pelviza.addp.data;

/**
 * How a field is laid out: fixed length, length-prefixed, or extended (opcode, length, data) to the end of the payload.
 */
public enum FieldType {
    STATIC,
    DYNAMIC,
    EXENTED
}
