package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;

/**
 * Reference to another record (trailer, co-driver, vehicle) by id with its display name.
 */
public class EldReference implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public EldReference() {
    }

    public EldReference(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
