/*
 * Loading view that lists unidentified ELD records.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

import java.util.List;

public interface EldDrivingRecordsListView extends LoadingView {

    void displayRecords(List<UnidentifiedEldRecord> records);
}
