/*
 * An EldResourceData whose getType always returns 0; day id, uuid and text pass unchanged to the
 * base constructor.
 */
package com.renrorel.drive.modules.eld.mvp.datas.eldResource;

public class EldResourceHeader extends EldResourceData {
    public EldResourceHeader(String dayId, int uuid, String text) {
        super(dayId, uuid, text);
    }

    @Override
    public int getType() {
        return 0;
    }
}
