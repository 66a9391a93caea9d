/*
 * Parses a "group|text" string into a group name and a message text, with the pipe matched
 * literally; input without a second field is logged and yields null.
 */
package com.norlebex.drive.messaging;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CannedMessage {

    private static final Logger log = LoggerFactory.getLogger(CannedMessage.class);

    public static final String DELIMITER = "|";
    public static final String PLACEHOLDER = "###";

    public String group;
    public String text;

    public CannedMessage(String group, String text) {
        this.group = group;
        this.text = text;
    }
    public static CannedMessage create(String data) {
        try {
            // Split drops trailing empty fields, so "group|" gives one element and returns null;
            // fields after the text are ignored.
            String[] values = data.split(Pattern.quote(DELIMITER));
            String group = values[0];
            String text = values[1];
            return new CannedMessage(group, text);

        } catch (ArrayIndexOutOfBoundsException ex) {
            log.warn("CannedMessage malformed data (expecting string in the form of group|text)" + data);
            return null;
        }
    }
}
