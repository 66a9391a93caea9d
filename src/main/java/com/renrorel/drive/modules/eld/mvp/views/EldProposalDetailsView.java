/*
 * Extends the logs-details view contract with one callback that shows a proposal's driver-status
 * day grid.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;

public interface EldProposalDetailsView extends EldLogsDetailsView {
    void displayWithProposalDayGrid(EldDriverStatusGridViewData grid);
}
