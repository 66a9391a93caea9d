/*
 * Serializable address text with a flag for whether it was entered manually; only the text has
 * accessors.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;

public class EldAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    protected  String text;
    protected boolean manual;

    public EldAddress() {};

    /**
     * Unboxes manual, so passing null throws a NullPointerException.
     */
    public EldAddress(String text, Boolean manual) {
        this.text = text;
        this.manual = manual;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
