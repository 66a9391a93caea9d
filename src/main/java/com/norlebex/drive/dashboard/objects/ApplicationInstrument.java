/*
 * Represents an installed app on the dashboard. Launching treats its id as a package name, asks
 * the package manager for that package's launch intent, and starts it.
 */
package com.norlebex.drive.dashboard.objects;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.norlebex.drive.dashboard.objects.enums.InstrumentType;
import com.norlebex.drive.lib.helpers.ActivityHelper;

public class ApplicationInstrument extends Instrument {
    public InstrumentType getType() { return InstrumentType.Application; }

	private Application application;
    
    public ApplicationInstrument(Application application, String pkg, String id, String title, Drawable icon)
    {
        super(pkg, id,  title, icon);
		this.application = application;
    }
    
    @Override
    public void launch() 
    {
	        Intent i = application.getPackageManager().getLaunchIntentForPackage(id);
            
            // A null intent means the package has no launchable entry, so the user gets a message
            // with the title and nothing is started.
            if (i == null)
				ActivityHelper.showToast(application, "Unable to launch " + title);
			else
            	application.startActivity(i);
    }
}
