/*
 * Unchecked Throwable carrying a script's error text; only this package constructs it.
 */
package com.renrorel.drive.modules.javascript;

public class JavascriptError extends Error {

    JavascriptError(String message) {
        super(message);
    }
}
