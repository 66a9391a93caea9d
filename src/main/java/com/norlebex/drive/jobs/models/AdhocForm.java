/*
 * Maps rows of a four-column query, with the columns named by projection(), into AdhocForm
 * objects.
 */
package com.norlebex.drive.jobs.models;

import android.database.Cursor;

public class AdhocForm
{
  public String _id;
  public String display;
  public String form;
  public String imageUri;

  public static String[] projection()
  {
    return new String[] { "id", "display", "form", "imageUri" };
  }

  /**
   * The array is sized by getCount and filled by moveToNext, so the cursor must start before its
   * first row, or trailing slots stay null.
   */
  public static AdhocForm[] fromCursor(Cursor cursor)
  {
    AdhocForm[] forms = new AdhocForm[cursor.getCount()];
    int i=0;
    while(cursor.moveToNext())
    {
      forms[i] = fromCursorRow(cursor);
      i++;
    }
    return forms;
  }

  public static AdhocForm fromCursorRow(Cursor cursor)
  {
    AdhocForm adhocForm = new AdhocForm();
    // Indexes 0 to 3 follow the column order of projection().
    adhocForm._id = cursor.getString(0);
    adhocForm.display = cursor.getString(1);
    adhocForm.form = cursor.getString(2);
    adhocForm.imageUri = cursor.getString(3);

    return adhocForm;
  }

  @Override
  public String toString()
  {
    return display != null && !display.isEmpty() ? display : _id;
  }
}
