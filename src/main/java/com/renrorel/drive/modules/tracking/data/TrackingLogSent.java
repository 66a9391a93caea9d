/*
 * Database row holding a sent count and the time that count last changed; ORMLite assigns the
 * numeric id, and setSentCount stamps the update time.
 */
package com.renrorel.drive.modules.tracking.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class TrackingLogSent {

    @DatabaseField(generatedId = true)
    private int id = 0;

    @DatabaseField
    private Date            whenUpdated;

    @DatabaseField
    private int sentCount;

    public Date getWhenUpdated() {
        return whenUpdated;
    }

    public int getSentCount() {
        return sentCount;
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
        this.whenUpdated = new Date();
    }

}
