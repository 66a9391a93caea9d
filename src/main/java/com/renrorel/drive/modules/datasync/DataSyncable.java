package com.renrorel.drive.modules.datasync;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that can be sent to a MS
 */
public interface DataSyncable {

    /**
     * The object unique ID
     */
    String getId();

    /**
     * The date when the item was created in the app
     */
    Date getWhenCreated();

    /**
     * A JSON representation of this object, to send to the MS
     */
    JSONObject getDataJson()  throws JSONException;

}
