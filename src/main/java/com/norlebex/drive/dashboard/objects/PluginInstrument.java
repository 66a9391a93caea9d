/*
 * Dashboard instrument for an external plugin: it shows a plugin fragment and, when launched,
 * sends a click action to a service named by its own id.
 */
package com.norlebex.drive.dashboard.objects;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.norlebex.drive.dashboard.fragments.fragmentwidget.PluginFragment;
import com.norlebex.drive.dashboard.objects.enums.InstrumentType;

/*
 * Represents a special widget that allows a preference entry of this type to execute an action
 */
public class PluginInstrument extends WidgetInstrument {
    private Application application;
    public PluginInstrument(Application application, String packageName, String id, String title, Drawable icon) {
        super(packageName, id, title, icon, new PluginFragment());
        this.application = application;
    }

    @Override
    public InstrumentType getType() {
        return InstrumentType.Plugin;
    }

    @Override
    public void launch() {
        // The id is parsed as a flattened component name in "package/class" form, so it must
        // contain the slash separator.
        ComponentName componentName = ComponentName.unflattenFromString(id);
        Intent intent = new Intent("com.norlebex.IBRIGHT_DRIVE_PLUGIN_CLICK");
        intent.setClassName(componentName.getPackageName(), componentName.getClassName());
        // A service, not an activity, receives the click, so no task flag is set.
        application.startService(intent);
    }
}
