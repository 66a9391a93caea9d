package com.renrorel.drive.modules.eld.mvp.datas.eldResource;

/**
 * One row of the resource list of a day: a category header (type 0) or an entry (type 1).
 * The level is the indentation: 0 for a header, 1 for its entries.
 */
public abstract class EldResourceData {
    private final String name;
    private final int level;
    private final String category;

    public EldResourceData(String name, int level, String category) {
        this.name = name;
        this.level = level;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getCategory() {
        return category;
    }

    public abstract int getType();
}
