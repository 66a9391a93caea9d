/*
 * Writes a small INI file that records an installed package's version, and adds a menu item that
 * launches a manufacturer-specific package when that package is installed. writeSotiInfo runs on a
 * shared background thread. It asks the PackageManager for the version through getVersion and
 * overwrites <package>.ini under a public external storage directory. addMobiControlToMenu
 * lowercases Build.MANUFACTURER and maps it through getMobiControlPackage. It adds the item only
 * if PackageHelper reports that package as installed.
 */
package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.Menu;
import android.widget.Toast;

import com.norlebex.drive.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SotiHelper {
    private SotiHelper() {}
    private static final Logger log = LoggerFactory.getLogger(SotiHelper.class);

    /**
     * Base directory for the INI files; each file is named after the package whose version it
     * records.
     */
    public static final File FILE_PATH_INI = Environment.getExternalStoragePublicDirectory("com.norlebex.drive");

    /**
     * A single thread runs the writes one at a time in submission order, so two writes to the same
     * file never overlap.
     */
    private final static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static void writeSotiInfo(Context context, final ApplicationInfo applicationInfo) {
        executor.submit(() -> {
            final String packageName = applicationInfo.packageName;
            String version;
            try {
                version = getVersion(context.getPackageManager(), packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that the PackageManager cannot find still gets a file, with the
                // version "unknown".
                version = "unknown";
            }

            String iniContent = String.format(
                "[application]\n" +
                "version=%s\n",
                version
            );

            // Example: package "a.b" gives <dir>/a.b.ini. The false flag on the stream below
            // truncates any earlier file instead of appending to it.
            File outputFile = new File(String.format("%s/%s.ini", FILE_PATH_INI, packageName));
            OutputStream outStream = null;
            OutputStreamWriter outWriter = null;
            try {
                try {
                    outStream = new BufferedOutputStream(new FileOutputStream(outputFile, false));
                    outWriter = new OutputStreamWriter(outStream);

                    outWriter.write(iniContent);
                    outWriter.close();
                } finally {
                    // Cleanup
                    if (outWriter != null) {
                        outWriter.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing directory, is only logged; the caller gets
                // nothing back because the task runs detached.
                log.error("Unable to write SOTI info: " + e.getMessage());
            }
        });
    }

    private static String getVersion(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

        String versionName = packageInfo.versionName;
        // A versionCode of 0 is shown as "debug": versionName "1.2" with code 34 gives "1.2.34",
        // and with code 0 gives "1.2.debug".
        String versionCode = packageInfo.versionCode != 0 ? ((Integer)packageInfo.versionCode).toString() : "debug";
        return versionName + "." + versionCode;
    }

    private static String getMobiControlPackage(String manufacturer) {
        // Expects an already lowercased manufacturer because the constants are lowercase; an
        // unmatched one such as "xyz" maps to the prefix plus "xyz".
        switch (manufacturer) {
            case MANUFACTURER_SAMSUNG: return PACKAGE_MOBI_CONTROL_SAMSUNG;
            case MANUFACTURER_MOTOROLA: return PACKAGE_MOBI_CONTROL_MOTOROLA;
            default: return PACKAGE_MOBI_CONTROL_PREFIX + manufacturer;
        }
    }

    public final static String MANUFACTURER_MOTOROLA = "motorola solutions";
    public final static String MANUFACTURER_SAMSUNG = "samsung";

    public final static String PACKAGE_MOBI_CONTROL_PREFIX = "net.soti.mobicontrol.";
    public final static String PACKAGE_MOBI_CONTROL_SAMSUNG = PACKAGE_MOBI_CONTROL_PREFIX + "elm.samsung";
    public final static String PACKAGE_MOBI_CONTROL_MOTOROLA = PACKAGE_MOBI_CONTROL_PREFIX + "motorola";


    public static void addMobiControlToMenu(Context context, Menu menu) {
        // Without a manufacturer no package name can be derived, so no menu item is added.
        if (Build.MANUFACTURER == null)
            return;

        final String pkg = getMobiControlPackage(Build.MANUFACTURER.toLowerCase());

        log.debug("Checking for MobiControl package " + pkg);
        if (!PackageHelper.isPackageInstalled(context, pkg))
            return;

        menu.add(R.string.mobi_control)
                .setOnMenuItemClickListener(menuItem -> {
                    try {
                        // The intent carries only a package, with no action or component; a launch
                        // failure is logged and shown as a long toast rather than thrown.
                        context.startActivity(new Intent() {{
                            setPackage(pkg);
                        }});
                    } catch (Exception e) {
                        log.error("Unable to start MobiControl", e);
                        Toast.makeText(context, "Unable to start MobiControl", Toast.LENGTH_LONG).show();
                    }

                    return true;
                });
    }
}
