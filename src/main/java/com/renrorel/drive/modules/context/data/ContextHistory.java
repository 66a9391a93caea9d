/*
 * Read-only view of one assignment record, with its assign and unassign dates.
 */
package com.renrorel.drive.modules.context.data;

import java.util.Date;

public interface ContextHistory {
  Object getId();

  String getDataName();

  String getDataId();

  Date getAssignDate();

  Date getUnassignDate();
}
