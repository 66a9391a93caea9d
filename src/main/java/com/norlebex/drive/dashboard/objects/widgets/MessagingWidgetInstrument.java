/*
 * Shortcut instrument that opens MessageActivity through the inherited intent launch, building its
 * intent per instance rather than sharing a static one.
 */
package com.norlebex.drive.dashboard.objects.widgets;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.fragments.fragmentwidget.MessagingShortcutFragment;
import com.norlebex.drive.dashboard.objects.IntentShortcutInstrument;
import com.norlebex.drive.messaging.MessageActivity;

public class MessagingWidgetInstrument extends IntentShortcutInstrument {

    public final static String WIDGET_MESSAGE_ID = "com.norlebex.drive.messaging";
    private static final String TITLE = "Messages";

    public MessagingWidgetInstrument(Application application) {
        super(application, "com.norlebex.drive.dashboard", WIDGET_MESSAGE_ID, TITLE, application.getResources().getDrawable(R.drawable.ic_dashboard_messaging), new MessagingShortcutFragment(), makeIntent(application));
    }

    /**
     * Static because it runs in the super argument list; the new-task flag is needed since the
     * intent is started from the Application context.
     */
    private static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
