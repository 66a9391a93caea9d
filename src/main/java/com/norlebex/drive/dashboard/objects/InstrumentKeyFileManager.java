/*
 * Persists an ordered list of instrument keys as a JSON array of TYPE|id strings, keeping nulls so
 * each key stays at its dashboard index. Reading rebuilds the list, with null wherever an entry
 * was null or failed to parse.
 */
package com.norlebex.drive.dashboard.objects;

import android.content.Context;

import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InstrumentKeyFileManager {

    private static final String TAG = "instrument-file-mgr";
    public String fileName;
    public Context context;

    public InstrumentKeyFileManager(Context context, String fileName) {
        this.fileName = fileName;
        this.context = context;
    }

    public void saveInstrumentKeysToFile(final ArrayList<InstrumentKey> instrumentKeys) {
        JSONArray ja = new JSONArray();
        // loop thru instrument keys.  To preserve offset in the array (place in the dashboard), we put null placeholders where necessary
        for (InstrumentKey instrument : instrumentKeys) {
            if (instrument != null) {
                ja.put(instrument.toString());
            } else {
                ja.put(null);
            }
        }

        try {
            // The file sits in the parent of getFilesDir, the app's data directory, not in files/
            // itself; the read method builds the same path.
            File file = new File(context.getFilesDir().getParentFile().getPath() + "/" + fileName);
            FileWriter fw = new FileWriter(file.getPath());
            fw.write(ja.toString());
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<InstrumentKey> readInstrumentKeysFromFile() {
        ArrayList<InstrumentKey> instrumentKeys = new ArrayList<>();
        try {
            File file = new File(context.getFilesDir().getParentFile().getPath() + "/" + fileName);
            // A missing file is not an error: the empty list means nothing has been saved yet.
            if (!file.exists()) {
                return instrumentKeys;
            }
            String json = FileHelper.readFile(file);
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                String s = (ja.isNull(i)) ? null : ja.getString(i);
                // Entries that InstrumentKey.create rejects also become null, so a bad entry
                // leaves a gap instead of shifting later slots.
                InstrumentKey instrumentKey = (s != null) ? InstrumentKey.create(s) : null;
                instrumentKeys.add(instrumentKey);
            }
        } catch (IOException | JSONException e) {
            // On a read or parse error, whatever entries were added before the failure are
            // returned.
            RemoteLog.e(TAG, "reading instrument file", e);
        }
        return instrumentKeys;
    }
}
