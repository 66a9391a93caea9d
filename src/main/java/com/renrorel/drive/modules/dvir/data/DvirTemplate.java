package com.renrorel.drive.modules.dvir.data;

import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Persisted through ORMLite. Locations are kept as a Java-serialized column.
 */
@DatabaseTable
public class DvirTemplate
    extends AbstractDvirTemplate
    implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Gson type token for a list of templates. The anonymous subclass keeps the element type.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<DvirTemplate>>(){}.getType();

    public DvirTemplate() {}

    public DvirTemplate(String id, String name, double anchor, String locations, String description, String code) {
        super(id, name, anchor, locations, description);
    }

    public DvirTemplate(String id, String name, String locationsSerialized) {
        super(id, name, locationsSerialized);
    }

    public DvirTemplate(String id, String name, double anchor, String locations, String description) {
        super(id, name, anchor, locations, description);
    }

    /**
     * Locations of the template as list of {@link DvirLocation}
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected ArrayList<DvirLocation> locations;


    /**
     * Returns the stored list itself, so changes affect the template. Null when no locations were
     * loaded.
     */
    public List<DvirLocation> getLocations() {
        return locations;
    }

    /**
     * String representation of template
     */
    @Override
    public String toString() {
        // Tag and location counts appear only when those lists are non-null, for example "Name
        // id:7 anchor:1.0 tags:2 locations:3".
        return name + " id:" + getId() + " anchor:" + getAnchor() +
            (tags!=null?" tags:" + tags.size():"") +
            (locations!=null?" locations:" + locations.size():"");
    }

    public static class ResponseList
        extends Core360ResponseList<DvirTemplate> {}
    /**
     * Location info of a template
     */
    public static class DvirLocation
        implements Serializable {

        /**
         * Serialized inside the template's locations column. Keep serialVersionUID so stored rows
         * remain readable.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Locations contain list of {@link DvirCheckItem} which hold item type ids and instructions.
         */
        protected List<DvirCheckItem> checkItems;
        /**
         * Name of the Location
         */
        protected String name;

        /**
         * Returns Location name
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns list of check items in location
         */
        public List<DvirCheckItem> getCheckItems() {
            return checkItems;
        }

        @Override
        public String toString() {
            return  "DvirLocation{name=" + name + "}";
        }
    }

    /**
     * Check item information maintaining item type id and help text as instructions
     */
    public static class DvirCheckItem
        implements Serializable {

        /**
         * References an ItemType by id only, not by holding the object.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Helping instructions
         */
        protected String instructions;
        /**
         * Id of {@link ItemType}
         */
        protected String itemTypeId;

        public String getInstructions() {
            return instructions;
        }

        public String getItemTypeId() {
            return itemTypeId;
        }

    }

}
