/*
 * Binds one LogRecord to a list row, showing its time in the short UI format and its message
 * colored by level.
 */
package com.renrorel.drive.android.modules.telematics;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogRecordCellView extends RecyclerCellView<LogRecord> {
    private TextView date;
    private TextView message;

    public LogRecordCellView(View view) {
        super(view);
    }

    @Override
    protected void assignViews(View view) {
        // The views are looked up once here and reused by populateViews for each record bound to
        // this row.
        date = view.findViewById(R.id.text_date);
        message = view.findViewById(R.id.text_message);
    }

    @Override
    protected void populateViews(LogRecord item, int i) {
        date.setText(DateHelper.uiShortTime.format(new Date(item.getMillis())));
        message.setText(item.getMessage());

        // Colors by numeric level band: below FINE (500) gray, below INFO (800) white, below
        // WARNING (900) green, below SEVERE (1000) yellow, and SEVERE or higher red. For example,
        // CONFIG (700) falls in the white band and INFO in the green band.
        if (item.getLevel().intValue() < Level.FINE.intValue()) {
            message.setTextColor(Color.GRAY);
        } else if (item.getLevel().intValue() < Level.INFO.intValue()) {
            message.setTextColor(Color.WHITE);
        } else if (item.getLevel().intValue() < Level.WARNING.intValue()) {
            message.setTextColor(Color.GREEN);
        } else if (item.getLevel().intValue() < Level.SEVERE.intValue()) {
            message.setTextColor(Color.YELLOW);
        } else {
            message.setTextColor(Color.RED);
        }
    }
}
