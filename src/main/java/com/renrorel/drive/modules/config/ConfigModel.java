/*
 * ORMLite-mapped database row for a config entry. toConfig turns the stored JSON text into a
 * Config.
 */
package com.renrorel.drive.modules.config;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModel {
    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String context;

    /**
     * Required columns, matching Config's non-null key and whenSet.
     */
    @DatabaseField(canBeNull = false)
    java.util.Date whenSet;

    @DatabaseField(canBeNull = false)
    String key;

    @DatabaseField
    String json;

    /**
     * Throws JSONException when the stored text is not a JSON object; DatabaseConfigServiceImpl
     * catches it and leaves that row out.
     */
    public Config toConfig() throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        return new Config(key, whenSet, context, jsonObject);
    }

    public void setWhenSet(Date whenSet) {
        this.whenSet = whenSet;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
