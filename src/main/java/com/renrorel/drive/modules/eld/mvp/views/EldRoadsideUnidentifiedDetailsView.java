/*
 * Marker view contract that reuses the logs-details view as is and adds no members.
 */
package com.renrorel.drive.modules.eld.mvp.views;

public interface EldRoadsideUnidentifiedDetailsView extends EldLogsDetailsView {

}
