/*
 * Extends the pull sync client so each downloaded row's meta object is stored as child rows in a
 * separate meta table, keyed by parentId and id. writeRow replaces a row's meta rows before
 * upserting the row itself, and deleteRow removes the meta rows before the parent row.
 */
package com.norlebex.drive.lib.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;

import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PullSyncMetaRestClient extends PullSyncRestClient {

  private static final Logger log = LoggerFactory.getLogger(PullSyncMetaRestClient.class);

  protected final String metaTableName;

  /**
   * Passes tableName for several parent parameters and the literal anchor for another; the meta
   * table name is kept only in this class.
   */
  public PullSyncMetaRestClient(final ContextWrapper context, final Core360Account account, final DatabaseHelperFactory helperFactory, final String authority, final String tableName, final String anchorName, final String metaTableName) {
    super(context, account, helperFactory, authority, tableName, "anchor", tableName, anchorName, tableName);
    this.metaTableName = metaTableName;
  }

  @Override
  protected boolean deleteRow(String rowId) {
    DatabaseHelper helper = helperFactory.create(context, account);
    helper.delete(metaTableName, Sql.equals("parentId", rowId));
    return super.deleteRow(rowId);
  }

  @Override
  protected void writeRow(String rowId, final JSONObject row) throws JSONException, ApplicationException {
    final DatabaseHelper helper = helperFactory.create(context, account);

    // optJSONObject returns null when meta is missing or is not an object; in that case every meta
    // row for this parent is deleted.
    JSONObject meta = row.optJSONObject("meta");
    if (meta != null) {
      final Iterator<String> keys = meta.keys();
      final List<String> metaIds = new ArrayList<>();
      // Each key becomes one row of parentId, id and value; for meta {a:1, b:x} on row r1, the
      // rows (r1,a,1) and (r1,b,x) are inserted. A failing key is logged and the loop moves on to
      // the next key.
      while (keys.hasNext()) {
        final ContentValues values = new ContentValues();
        final Object next = keys.next();
        try {

          final String key = (String) next;

          metaIds.add(key);

          values.put("parentId", rowId);
          values.put("id", key);

          copyValue(meta, key, values, "value");


          helper.insert(metaTableName, values);
        } catch (final Exception e) {
          log.error("could not write meta-data " + next + " for " + tableName, e);
        }
      }
      // Removes this parent's meta rows whose id is not among the keys just read, so keys absent
      // from the new meta object disappear; with meta {a, b}, every other id under r1 is deleted.
      helper.delete(metaTableName, Sql.and(Sql.equals("parentId", rowId), Sql.notIn("id", metaIds.toArray(new String[metaIds.size()]))));
    } else {
      helper.delete(metaTableName, Sql.equals("parentId", rowId));
    }

    final ContentValues values = new ContentValues();
    mapJSONObjectToContentValues(row, values);
    putAnchorValue(row, values);

    // A null from upsertRow means the row was not saved; the method then throws
    // ApplicationException, although the meta rows are already written.
    if (upsertRow(values) == null) {
      throw new ApplicationException("Unable to save " + rowId);
    }
  }

  /**
   * Copies one JSON field into the column according to its runtime type; objects and arrays are
   * stored as their JSON text. A JSON null comes back from opt as JSONObject.NULL rather than
   * null, so it reaches the last branch, which logs a warning and leaves the column unset.
   */
  private static void copyValue(final JSONObject row, final String fieldName, final ContentValues values, final String columnName) {
    final Object val = row.opt(fieldName);
    if (val == null) {
      values.put(columnName, (String) null);
    } else if (val instanceof Boolean) {
      // no need for conversion
      values.put(columnName, (Boolean) val);

    } else if (val instanceof String) {
      // no need for conversion
      values.put(columnName, (String) val);

    } else if (val instanceof Byte) {

      values.put(columnName, (Byte) val);

    } else if (val instanceof byte[]) {
      // no need for conversion
      values.put(columnName, (byte[]) val);

    } else if (val instanceof Short) {

      values.put(columnName, (Short) val);

    } else if (val instanceof Integer) {

      values.put(columnName, (Integer) val);

    } else if (val instanceof Long) {

      values.put(columnName, (Long) val);

    } else if (val instanceof Float) {

      values.put(columnName, (Float) val);

    } else if (val instanceof Double) {

      values.put(columnName, (Double) val);

    } else if (val instanceof JSONObject) {

      values.put(columnName, val.toString());

    } else if (val instanceof JSONArray) {

      values.put(columnName, val.toString());

    } else {

      log.warn("unable to convert " + val + " to content value");

    }
  }

}
