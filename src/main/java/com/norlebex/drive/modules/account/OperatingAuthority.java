/*
 * A Serializable holder with no setters, so the fields are filled only by deserialization and
 * every getter may return null.
 */
package com.norlebex.drive.modules.account;

import java.io.Serializable;
import java.util.List;

/**
 * The carrier's operating authority: its name, official number and shipping numbers.
 */
public class OperatingAuthority implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String number;
    /**
     * Declared as List, so serialization works only if the list actually stored is itself
     * serializable.
     */
    private List<String> shippingNumbers;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public List<String> getShippingNumbers() {
        return shippingNumbers;
    }
}
