/*
 * A serializable hours-of-service event record holding a type, annotation text, occurrence date, a
 * delay and a set of condition flags. There are no setters, so all values come from a constructor
 * or from reflective population.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

public class HosEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String eventType;

    private String annotationText;

    private Date whenOccurred;

    private long delay;

    private HashSet<String> eventConditionFlags;

    public HosEvent() {
    }

    /**
     * Leaves id, annotationText and eventConditionFlags null.
     */
    public HosEvent(final String eventType, final Date whenOccurred, long delay) {
        this.eventType = eventType;
        this.whenOccurred = whenOccurred;
        this.delay = delay;
    }


    public HosEvent(final String id, final String eventType, final String annotationText, final Date whenOccurred, long delay, final HashSet<String> eventConditionFlags) {
        this.id = id;
        this.eventType = eventType;
        this.annotationText = annotationText;
        this.whenOccurred = whenOccurred;
        this.delay = delay;
        this.eventConditionFlags = eventConditionFlags;
    }

    public String getId() { return id; }

    public String getEventType() { return eventType; }

    public String getAnnotationText() { return annotationText; }

    public Date getWhenOccurred() { return whenOccurred; }

    public long getDelay() { return delay; }

    /**
     * Returns the stored set itself, which may be null; a caller that changes it changes this
     * event.
     */
    public HashSet<String> getEventConditionFlags() {
        return eventConditionFlags;
    }

    @Override
    public String toString() {
        return "HosEvent{" +
                "id='" + id + '\'' +
                ", eventType='" + eventType + '\'' +
                ", annotationText='" + annotationText + '\'' +
                ", whenOccurred='" + whenOccurred + '\'' +
                ", delay=" + delay +
                ", eventConditionFlags=" + eventConditionFlags +
                '}';
    }

    /**
     * Exposes the serialization version, which is always 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
