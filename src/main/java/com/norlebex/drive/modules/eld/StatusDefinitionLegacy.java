/*
 * Serializable status definition that exposes only its name.
 */
package com.norlebex.drive.modules.eld;

import java.io.Serializable;

/**
 * Status definition legacy
 */
public interface StatusDefinitionLegacy extends Serializable {

    public String getName();
}
