package com.norlebex.drive.lib.sqlite;

/**
 * Defines the base schema used in all tables
 */
@SuppressWarnings("WeakerAccess")
public class DatabaseContract {
    /**
     * Each type string begins with a space so it can be appended straight after a column name,
     * e.g. "id" + TEXT_TYPE gives "id TEXT".
     */
    public static final String TEXT_TYPE = " TEXT";
    public static final String NUMBER_TYPE = " REAL";
    public static final String INT_TYPE = " INTEGER";
    /**
     * Dates share the INTEGER storage type.
     */
    public static final String DATE_TYPE = " INTEGER";
    public static final String BLOB_TYPE = " BLOB";
    public static final String NO_TYPE = " NONE";
    public static final String COMMA_SEP = ", ";

    /**
     * An ID uniquely identifying the row
     */
    public static final String COLUMN_NAME_ID = "id";

    /**
     * A reference to the parent of this row, if it is a child of another row
     */
    public static final String COLUMN_NAME_PARENT_ID = "parentId";

    public static final String COLUMN_NAME_DISPLAY = "display";

    /**
     * A column used to determine whether a listing has been synced yet
     */
    public static final String COLUMN_NAME_SYNCED = "synced";

    public static final String COLUMN_NAME_SYNCING = "syncing";

    public static final String COLUMN_NAME_ANCHOR = "anchor";

    public static final String COLUMN_NAME_STATE_FIELDS_ANCHOR = "stateFieldsAnchor";

    public static final String COLUMN_NAME_TEMP_STATE_FIELDS_ANCHOR = "stateFieldsAnchorTemp";

    public static final String COLUMN_NAME_STATE_FIELDS_JSON = "stateFieldsJson";

    public static final String COLUMN_NAME_VALUE = "value";

    /**
     * Indicates that the synced value is required
     */
    public static final Long SYNCED_REQUIRED = null;

    /**
     * Indicates that the items in this column are currently being synced
     */
    public static final Long SYNCED_IN_PROGRESS = 0L;

    /**
     * Indicates that the synced value is complete
     */
    public static final Long SYNCED_COMPLETE = 1L;

    protected DatabaseContract() {
    }

    public static String getDatabaseFilePath(String name) {
        // Returns the name unchanged; a null name becomes the text "null".
        return "" + name;
    }

    /**
     * True only when the breakpoint lies after oldVersion and at or before newVersion, e.g.
     * breakpoint 5 is crossed by 4 to 5 and 3 to 7, but not by 5 to 6.
     */
    public static boolean requiresUpgrade(int upgradeBreakpoint, int oldVersion, int newVersion) {
        return oldVersion < upgradeBreakpoint && newVersion >= upgradeBreakpoint;
    }

    public static boolean requiresUpgrade(int[] upgradeBreakpoint, int oldVersion, int newVersion) {
        // A null or empty breakpoint list never requires an upgrade.
        if (upgradeBreakpoint == null || upgradeBreakpoint.length == 0) {
            return false;
        }
        for (int breakpoint : upgradeBreakpoint) {
            if (requiresUpgrade(breakpoint, oldVersion, newVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a table constraint, e.g. Unique("a", "b") gives "UNIQUE(a, b) ON CONFLICT REPLACE"; a
     * conflicting insert then replaces the existing row instead of failing.
     */
    public static String Unique(String... columns) {
        StringBuilder result = new StringBuilder();
        result.append("UNIQUE(");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                result.append(COMMA_SEP);
            }
            result.append(columns[i]);
        }
        result.append(") ON CONFLICT REPLACE");
        return result.toString();
    }
}
