/*
 * Copies a database bundled in the app's assets into the app's database directory when no openable
 * database exists there yet. The constructor checks first, then streams the asset in 1024-byte
 * chunks; an IOException during the copy is only logged, so construction still completes.
 */
package com.renrorel.drive.android.modules.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OrmAssetOpenHelper extends OrmOpenHelper {
    private static final Logger log = LoggerFactory.getLogger(OrmAssetOpenHelper.class);

    OrmAssetOpenHelper(Context context, String databaseName) {
        super(context, databaseName);
        // False when SQLite cannot open the file read-only, as with a missing or unreadable file,
        // which triggers the copy.
        boolean dbCreated = checkDatabase(context, databaseName);
        if (!dbCreated) {
            try {

                String dbPath = context.getDatabasePath(databaseName).getAbsolutePath();
                log.info("Creating database {}", dbPath);
                InputStream assetsDB = context.getAssets().open(databaseName);
                OutputStream dbOut = new FileOutputStream(dbPath);

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = assetsDB.read(buffer)) > 0) {
                    dbOut.write(buffer, 0, length);
                }

                dbOut.flush();
                dbOut.close();
                assetsDB.close();

            } catch (IOException e) {
                log.warn("OrmAssetOpenHelper failed", e);
            }
        }
    }

    /**
     * check if the database is already created.
     */
    private boolean checkDatabase(Context context, String databaseName) {
        boolean checkDB = false;
        try {
            String myPath = context.getDatabasePath(databaseName).getAbsolutePath();
            SQLiteDatabase ddbb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB = ddbb != null;
            if (ddbb != null) {
                ddbb.close();
            }
        } catch (Exception e) {
            log.warn("Check database failed with Database: " + databaseName);
        }
        return checkDB;
    }
}
