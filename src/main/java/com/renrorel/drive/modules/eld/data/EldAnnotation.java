/*
 * Serializable note pairing a comment with when and by whom it was created; the fields are set
 * only through the three-argument constructor, since the class has getters and no setters.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;
import java.util.Date;

public class EldAnnotation implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String comment;
    protected Date whenCreated;
    protected String whoCreated;

    /**
     * Leaves all three fields null.
     */
    public EldAnnotation() {
    }

    public EldAnnotation(String comment, Date whenCreated, String whoCreated) {
        this.comment = comment;
        this.whenCreated = whenCreated;
        this.whoCreated = whoCreated;
    }

    public String getComment() {
        return comment;
    }

    public Date getWhenCreated() {
        return whenCreated;
    }

    public String getWhoCreated() {
        return whoCreated;
    }
}
