/*
 * Persisted, account-scoped item type record with a name, a three-state OK flag, a serialized list
 * of possible defects and an always-check flag. The constructors build either an empty row for
 * ORMLite, a named item with an empty or given defect list, or a copy of another item type.
 */
package com.renrorel.drive.modules.dvir.data;

import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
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
 * ItemType "tire", "lights", etc (not "tire pressure", "tire cut")
 */
@DatabaseTable
public class ItemType
    extends Core360AccountSegmented
    implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The Gson TypeToken keeps the generic element type when deserializing a JSON array of item
     * types.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<ItemType>>(){}.getType();

    /**
     * Primary key; none of the name-based or copying constructors set it.
     */
    @DatabaseField(id = true)
    private String id;
    @Override
    public void setId(String id) {
        this.id = id;
    }
    @Override
    public String getId() {
        return id;
    }

    public ItemType() {
    }
    @DatabaseField
    protected String name;
    /**
     * null means the item has not been judged yet, which is distinct from both true and false.
     */
    @DatabaseField
    protected Boolean isOk = null;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected ArrayList<DvirDefect> defects;

    /**
     * isAlwaysCheck - by default it is false.
     */
    @DatabaseField
    protected boolean alwaysCheck;

    /**
     * Starts with an empty, mutable defect list, so callers can add defects without a null check.
     */
    public ItemType(String name) {
        this(name, new ArrayList<DvirDefect>());
    }

    public ItemType(String name, ArrayList<DvirDefect> defects) {
        this.name = name;
        this.defects = defects;
    }
    /**
     * Copying constructor
     */
    public ItemType(ItemType from) {
        // Copies the defect list into a new ArrayList that shares the same DvirDefect objects; the
        // id is not copied, and a null defect list on the source makes the ArrayList constructor
        // throw.
        this.name = from.name;
        this.isOk = from.isOk();
        this.defects = new ArrayList<DvirDefect>(from.getDefects());
        this.alwaysCheck = from.alwaysCheck;
    }

    public Boolean isOk() {
        return isOk;
    }

    public void setOk(Boolean ok) {
        isOk = ok;
    }

    /**
     * Method returns item type name
     */
    public String getName(){
        return this.name;
    }
    
    /**
     * Method returns list of defects of item
     */
    public List<DvirDefect> getDefects(){
        return defects;
    }
    
    public boolean isAlwaysCheck() {
        return alwaysCheck;
    }

    public void setAlwaysCheck(boolean alwaysCheck) {
        this.alwaysCheck = alwaysCheck;
    }
    /**
     * String representation of ItemType
     */
    @Override
    public String toString() {
        return "ItemType  " + name;
    }
    
    public static class ResponseList
        extends Core360ResponseList<ItemType> {}

}
