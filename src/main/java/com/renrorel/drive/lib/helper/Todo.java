/*
 * Static-only holder of a logger, a long constant, a yyyy-MM-dd DateFormat and two before methods
 * taking a version string; the one-argument form passes an empty second argument.
 */
package com.renrorel.drive.lib.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Todo {
    protected static final Logger log = LoggerFactory.getLogger(Todo.class);
    public static final long TOO_MUCH_BRO = 13824000000L;
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Todo() { // no instance
    }

    public static void before(String version) {
        before(version, "");
    }

    public static void before(String version, String levelAPIDeprecated) {
    }
}
