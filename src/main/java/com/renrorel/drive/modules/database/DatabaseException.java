/*
 * Checked exception for database failures, created with a message and optionally an underlying
 * cause.
 */
package com.renrorel.drive.modules.database;

public class DatabaseException extends Exception {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable e) {
        super(message, e);
    }
}
