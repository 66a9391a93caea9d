/*
 * Kinds of instrument that the getType overrides return.
 */
package com.norlebex.drive.dashboard.objects.enums;

public enum InstrumentType {
    Website, Form, Plugin, Widget, Application
}
