/*
 * Combines the data access operations with Closeable, so a database handle can be released when no
 * longer needed.
 */
package com.renrorel.drive.modules.database;

import java.io.Closeable;

public interface Database extends DataAccess, Closeable {
}
