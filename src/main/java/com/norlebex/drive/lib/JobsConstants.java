/*
 * Package and activity class names kept as string constants; the class cannot be instantiated.
 */
package com.norlebex.drive.lib;

public final class JobsConstants
{
    private JobsConstants()
    {
    }

    public static final String PACKAGE_JOBS = "com.norlebex.drive.dashboard";
    public static final String ACTIVITY_FORM = "com.norlebex.drive.jobs.FormActivity";
}
