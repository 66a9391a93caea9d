/*
 * Identifies an instrument by type and id, and converts it to and from the TYPE|id string used in
 * storage and policy values. One legacy plugin id is rewritten on construction so old saved keys
 * still map to the current plugin.
 */
package com.norlebex.drive.dashboard.objects;

import com.norlebex.drive.dashboard.objects.enums.InstrumentType;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentKey {
    private static final Logger log = LoggerFactory.getLogger(InstrumentKey.class);

    public static final String DELIMITER = "|";

    public InstrumentType type;
    public String id;

    public InstrumentKey(String itemId, InstrumentType instrumentType) {
        // convert legacy eFleetSuite dashboard plugin (used to be MyPluginService)
        if ("com.norlebex.drive.plugin.efleetsuite/.MyPluginService".equals(itemId)) {
            id = "com.norlebex.drive.plugin.efleetsuite/.EfleetSuitePluginService";
        } else {
            id = itemId;
        }
        this.type = instrumentType;
    }

    public static InstrumentKey create(final String value) {
        try {
            // Pattern.quote is needed because split takes a regex, and a bare | would split around
            // every character. Example: "Plugin|pkg/.Svc" gives parts [Plugin, pkg/.Svc], so the
            // type is Plugin and the id is pkg/.Svc.
            String[] parts = value.split(Pattern.quote(DELIMITER));
            String id = parts[1];
            InstrumentType instrumentType = InstrumentType.valueOf(parts[0]);
            return new InstrumentKey(id, instrumentType);
        } catch (ArrayIndexOutOfBoundsException e) {
            log.warn("InstrumentKey malformed data (expecting string in the form of type:name)" + value);
        } catch (IllegalArgumentException e) {
            log.warn("InstrumentKey malformed type " + value);
        }
        return null;
    }

    public String toString()
    {
        // Inverse of create: type name, delimiter, id, so an Application key for some.pkg becomes
        // Application|some.pkg.
        return type.toString() + DELIMITER + id;
    }

    /**
     * Two InstrumentKeys are equal if their id and type are the same
     *
     * @param o - another InstrumentKey object to be compared with
     *
     * @return boolean - true (if the objects are equal), false otherwise.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstrumentKey that = (InstrumentKey) o;

        return id.equals(that.id) && type == that.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in the same bucket
        // of a hash table.
        int result = id.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }
}
