package com.renrorel.drive.modules.eld.mvp.datas.eldResource;

import java.util.Date;

/**
 * A vehicle, trailer, co-driver or shipment in use from timeFrom to timeTo; a null timeTo marks
 * it as still in use.
 */
public class EldResourceEntry extends EldResourceData {
    private final String id;
    private final Date timeFrom;
    private Date timeTo;

    public EldResourceEntry(String id, String name, int level, String category, Date timeFrom, Date timeTo) {
        super(name, level, category);
        this.id = id;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
    }

    @Override
    public int getType() {
        return 1;
    }

    public String getId() {
        return id;
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }
}
