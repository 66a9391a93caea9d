/*
 * Holds one page of records returned for a sync request: the items, a digest, and the lower and
 * upper bounds of the resolve-ID range. The paging fields (page, pagesize, pagecount, skip, limit)
 * have getters but no setters.
 */
package com.renrorel.drive.modules.datasync.data;

import java.util.List;

public class Core360ResponseList<T extends Core360Data> {

    protected List<T> items;

    protected String digest;

    /**
     * lower and upper are exposed through getLowerResolveId/getUpperResolveId and their setters,
     * not under their field names.
     */
    protected float lower;

    protected float upper;

    protected int page;

    protected int pagesize;

    protected int pagecount;

    protected int skip;

    protected int limit;

    public int getPage() {
        return page;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getPagecount() {
        return pagecount;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public float getLowerResolveId() {
        return lower;
    }

    public float getUpperResolveId() {
        return upper;
    }

    public String getDigest() {
        return digest;
    }

    public void setLowerResolveId(float lower) {
        this.lower = lower;
    }

    public void setUpperResolveId(float upper) {
        this.upper = upper;
    }
}
