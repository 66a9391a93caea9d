/*
 * A read-only value that serves as AdtData and IdProvider through its getters. It has no setters
 * or constructor, so the fields get values only through deserialization, and every getter can
 * return null.
 */
package com.norlebex.drive.modules.account;

import com.renrorel.drive.modules.masterdata.data.IdProvider;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Division record of an account, with its own settings and terminals; its fields stay null unless
 * set by deserialization.
 */
public class DivisionData implements Serializable, AdtData, IdProvider {
    /**
     * An explicit version id keeps Java serialization from deriving one from the class's shape, so
     * adding a method does not reject earlier serialized forms.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String locale;
    private String timeZone;
    private String name;
    private OperatingAuthority operatingAuthority;
    /**
     * Declared as ArrayList, which is Serializable; the getter returns the field itself, not a
     * copy.
     */
    private ArrayList<TerminalData> terminals;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public OperatingAuthority getOperatingAuthority() {
        return operatingAuthority;
    }

    public ArrayList<TerminalData> getTerminals() {
        return terminals;
    }
}
