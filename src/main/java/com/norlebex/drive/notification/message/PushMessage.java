/*
 * Carries a push type string and a JSON payload, and handles its own Java serialization because
 * the JSONObject field is transient. Writing stores the type and the payload as JSON text. Reading
 * restores the type and keeps only the text, which getJson parses into an object the first time it
 * is asked for.
 */
package com.norlebex.drive.notification.message;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushMessage implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(PushMessage.class);

    public static final String NOTIFICATION = "notification";
    public static final String INTENT = "intent";
    public static final String REGISTER = "register";
    public static final String ASSIGN = "assign";
    public static final String UNASSIGN = "un-assign";
    public static final String SIGN_OUT = "sign-out";
    public static final String MICROSERVICE_DATA_UPDATE = "data-update";
    public static final String UPDATE_DATA = "update-data";
    public static final String SUGGEST_SYNC = "suggest-sync";

    private String pushType;
    private transient JSONObject json;
    /**
     * Holds payload text only on an instance made by deserialization; it is null on one built by
     * the constructor.
     */
    private String jsonString;

    public PushMessage(String pushType, JSONObject json) {
        this.pushType = pushType;
        this.json = json;
    }

    /**
     * Writes exactly two objects, in the order readObject reads them back; a missing payload is
     * written as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(pushType);
        out.writeObject(json == null ? null : json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        pushType = (String) in.readObject();
        jsonString = (String) in.readObject();
    }

    public String getPushType() {
        return pushType;
    }

    /**
     * Parses the stored text once and caches the object. If parsing fails, the warning is logged
     * and null is returned, and because json stays null the next call tries again.
     */
    public JSONObject getJson() {
        if (json == null && jsonString != null) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                log.warn("", e);
            }
        }

        return json;
    }
}
