/*
 * Defines three UnidentifiedType values, LOCAL, SYNCED and ALL, without extra state.
 */
package com.renrorel.drive.modules.eld.models;

public enum UnidentifiedType {
    LOCAL, SYNCED, ALL
}
