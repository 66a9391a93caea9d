/*
 * Turns a report's issue status into a display label. "open" and "block" get their own labels. A
 * null status and any other value both show the to-do label.
 */
package com.renrorel.drive.android.modules.report;

import android.content.Context;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;

public final class ReportHelper {

    private ReportHelper() {
    }

    public static String getReportStatus(EldDeviceReport report, Context context) {
        // Checked before the switch, since switching on a null String would throw a
        // NullPointerException.
        if (report.getIssueStatus() == null) {
            return context.getString(R.string.label_eld_report_status_todo);
        }
        switch (report.getIssueStatus()) {
            case "open":
                return context.getString(R.string.label_eld_report_status_open);
            case "block":
                return context.getString(R.string.label_eld_report_status_block);
            default:
                return context.getString(R.string.label_eld_report_status_todo);
        }
    }

}
