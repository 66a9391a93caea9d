/*
 * Serializable terminal record that provides an id through IdProvider and locale, time zone, name
 * and operating authority through AdtData. No setter or constructor here assigns its private
 * fields, so values must come from something that writes fields directly, such as deserialization.
 */
package com.norlebex.drive.modules.account;

import com.renrorel.drive.modules.masterdata.data.IdProvider;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TerminalData implements Serializable, AdtData, IdProvider {
    // Fixed serialization version; changing it makes earlier serialized instances fail to
    // deserialize.
    private static final long serialVersionUID = 1L;

    private String id;
    private String locale;
    private String timeZone;
    private String name;
    private OperatingAuthority operatingAuthority;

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

}
