/*
 * Declares how user logins and vehicle assignments are recorded as history, how history entries
 * unassigned after a given date are read with a row limit, and how stale data is cleaned up
 * reactively.
 */
package com.renrorel.drive.modules.context.models;

import com.renrorel.drive.modules.context.data.ContextHistory;
import com.norlebex.drive.lib.Assignment;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Date;
import java.util.Set;

public interface ContextHistoryModel {
    void cleanupUser(Set<Object> users);

    Single<Integer> cleanupDeleted();

    void setUserLogin(String id, boolean login);

    void setUserBeforeLogin(String id);

    void setVehicleAssignment(Assignment assignment, boolean assigned);

    void setVehicleAssignment(String id, boolean assigned);

    Observable<ContextHistory> getPreviousUserHistory(Date updateDate,int limit);
    Observable<ContextHistory> getPreviousVehicleHistory(Date updateDate,int limit);

}
