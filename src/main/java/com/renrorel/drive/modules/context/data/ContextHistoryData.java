/*
 * OrmLite table row that records when a piece of data, named by its class simple name and id, was
 * assigned and unassigned. setData derives the primary key and the name together, so the key stays
 * in step with the stored dataId and dataName. setAssignDate starts a new open assignment by
 * clearing any earlier unassign date.
 */
package com.renrorel.drive.modules.context.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class ContextHistoryData implements ContextHistory, Serializable {
  public static final String COLUMN_DATA_NAME = "dataName";
  public static final String COLUMN_UNASSIGNED = "unassignedDate";
  private static final long serialVersionUID = 1L;
  /**
   * Primary key built by getId(dataId, dataClass). The same dataId under two classes yields two
   * separate rows.
   */
  @DatabaseField(id = true)
  private String id;

  @DatabaseField
  protected String dataId;

  @DatabaseField
  protected String dataName;

  /**
   * Stored as epoch milliseconds because of DATE_LONG.
   */
  @DatabaseField(dataType = DataType.DATE_LONG)
  protected Date assignDate;

  @DatabaseField(dataType = DataType.DATE_LONG)
  protected Date unassignedDate;

  /**
   * The no-arg form, which OrmLite can use, stamps the current time as the assign date. A row read
   * back from the database then has that value replaced by the stored one.
   */
  public ContextHistoryData() {
    assignDate = new Date();
  }

  public ContextHistoryData(String dataId, Class dataClass, Date assignDate, Date unassignedDate) {
    setData(dataId, dataClass);
    this.assignDate = assignDate;
    this.unassignedDate = unassignedDate;
  }

  // Row id is "<simple class name>:<data id>"
  public static String getId(String dataId, Class dataClass) {
    return dataClass.getSimpleName() + ":" + dataId;
  }

  /**
   * Sets id, dataId and dataName in one step so the key and its parts cannot diverge. For example,
   * dataId "7" and a class whose simple name is Trailer give id "Trailer:7" and dataName
   * "Trailer".
   */
  public void setData(String dataId, Class dataClass) {
    this.id = getId(dataId, dataClass);
    this.dataId = dataId;
    this.dataName = dataClass.getSimpleName();
  }

  public void setUnassignDate(Date unassignedDate) {
    this.unassignedDate = unassignedDate;
  }

  @Override
  public Object getId() {
    return id;
  }

  @Override
  public String getDataName() {
    return dataName;
  }

  @Override
  public String getDataId() {
    return dataId;
  }

  @Override
  public Date getAssignDate() {
    return assignDate;
  }

  @Override
  public Date getUnassignDate() {
    return unassignedDate;
  }

  /**
   * Reassigning reopens the record: the unassign date is cleared so the row reads as currently
   * assigned.
   */
  public void setAssignDate(Date assignDate) {
    this.assignDate = assignDate;
    this.unassignedDate = null;
  }
}
