/*
 * Robolectric tests of app start. One test checks that the Application queues MainService and that
 * the service, once created, goes foreground and seeds the device monitor's state. A second routes
 * system broadcasts through the main looper to the monitor's streams. A third checks that an
 * account backup file sends the splash screen on to the restore screen. Each test reaches shared
 * models through component(), and the service must be created before the monitor's streams are
 * read.
 */
package com.renrorel.drive.android;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norlebex.drive.dashboard.DashboardApplication;
import com.norlebex.drive.dashboard.splash.android.ui.SplashActivity;
import com.norlebex.drive.lib.WelcomeRestoreActivity;
import com.renrorel.drive.modules.masterdata.model.AccountModelImpl;
import com.renrorel.drive.modules.system.DeviceMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start: the Application starts MainService, MainService initialises its models, the system broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Reaches the dependency graph through the Application, so tests read the same models the
     * service initialised.
     */
    private static DriveAppComponent component() {
        return ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent();
    }

    /**
     * Draws intents from the shadow's queue until it is empty, so a second call returns only
     * services started after the first.
     */
    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            names.add(intent.getComponent().getClassName());
        return names;
    }

    @Test
    public void applicationStartsMainServiceWhichInitialisesItsModels() {
        Application app = RuntimeEnvironment.getApplication();
        // The Application's start-up has already run by the time the test body begins, so its
        // startService is already queued.
        assertTrue(startedServices(app).contains(MainService.class.getName()));

        // create() runs onCreate, which does the model initialisation the assertions below depend
        // on.
        MainService service = Robolectric.buildService(MainService.class).create().get();

        assertEquals(7435637, shadowOf(service).getLastForegroundNotificationId());
        // the device monitor driver was initialised: its state streams start from the device's state
        assertEquals(Boolean.FALSE, component().deviceMonitor().airplaneState().blockingFirst());
    }

    @Test
    public void systemBroadcastsReachTheDeviceMonitor() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class).create();
        // Both observers subscribe before the broadcasts, so they record every value sent after
        // subscribing.
        TestObserver<String> events = component().deviceMonitor().systemEvent().test();
        TestObserver<Boolean> airplane = component().deviceMonitor().airplaneState().test();

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)); // no state: ignored
        // Broadcasts are delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        events.assertValues(DeviceMonitor.LOG_TIME_SET);
        // false is the state seeded at start; only the broadcast carrying the extra adds true.
        airplane.assertValues(false, true);
    }

    @Test
    public void launcherWithAccountBackupOpensRestore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The path sits under the app's data directory, the parent of filesDir, as the account
        // model looks for it.
        File backup = new File(app.getFilesDir().getParentFile(), AccountModelImpl.REGISTRATION_BACKUPS_DIRECTORY + AccountModelImpl.REGISTRATION_BACKUPS_FILE);
        // mkdirs returns false when the directory exists already, so isDirectory accepts a
        // directory left by an earlier test.
        assertTrue(backup.getParentFile().mkdirs() || backup.getParentFile().isDirectory());
        try (FileWriter writer = new FileWriter(backup)) {
            writer.write("{}");
        }

        // an activity that finishes in onCreate is not resumed on a device
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        assertTrue(splash.isFinishing());
        assertEquals(WelcomeRestoreActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
