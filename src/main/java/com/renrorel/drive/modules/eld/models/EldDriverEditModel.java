/*
 * Declares reassigning a block of driving status events, bounded by a first and last event, from
 * one driver to another, with the result delivered as a Single.
 */
package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.modules.eld.data.EldEvent;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;

public interface EldDriverEditModel {
    Single<EldDriverEditModelImpl.ReassignmentResultData> reassignDrivingStatusBlock(final Core360User fromDriverUser, final Core360User toDriverUser, final EldEvent eldEventFirstReassigned, final EldEvent eldEventLastReassigned);
}
