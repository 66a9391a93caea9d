/*
 * Runs the app from its launcher inside Robolectric, against StandIn servers started once for the
 * class, and records each screen it reaches. startServers copies the server's app settings into
 * system properties before any test starts the app. launch then follows the started activities one
 * at a time, and show prints each screen's visible texts and saves a picture of it. The only test
 * checks that with no account the path ends at the welcome screen; launch and visibleTexts are
 * public static, so other tests can call them.
 */
package com.norlebex.drive.dashboard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start in the host: Robolectric creates DashboardApplication from the manifest, this launcher starts the
 * activity that answers MAIN/LAUNCHER, follows the activities the app starts, prints each screen's visible texts
 * and writes a PNG of each under target/screens. Before the app starts, the stand-in servers of stubs/ start on
 * loopback from {@code stubs/seed.json} and the app's settings point at them. README: {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StandIn servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // The seed file can be changed with -Dseed=path and defaults to stubs/seed.json.
        servers = StandIn.start(new File(System.getProperty("seed", "stubs/seed.json")), 0);
        for (String setting : servers.appSettings()) {
            // The first two characters of each setting are dropped, then the rest splits at the
            // first = only: key=a=b sets property key to a=b.
            String[] pair = setting.substring(2).split("=", 2);
            System.setProperty(pair[0], pair[1]);
        }
        // the vehicle gateway's discovery and its fallback address point at this machine
        System.setProperty("addp.address", "127.0.0.1");
        System.setProperty("wva.address", "127.0.0.1");
        System.out.println("Stand-in servers at " + servers.baseUrl() + "; invitation: " + servers.invitationUrl("INVITE-1"));
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Test
    public void launcherShowsWelcomeWithNoAccount() throws Exception {
        // Follows at most four screens; the splash must come first and the welcome screen last.
        List<Activity> screens = launch(4);
        assertEquals("SplashActivity", screens.get(0).getClass().getSimpleName());
        assertEquals("WelcomeActivity", screens.get(screens.size() - 1).getClass().getSimpleName());
        assertFalse(visibleTexts(screens.get(screens.size() - 1).getWindow().getDecorView()).isEmpty());
    }

    /** Starts the launcher activity and follows up to {@code max} screens; prints and pictures each one. */
    public static List<Activity> launch(int max) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own launcher activities, and the first match
        // is the one started.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        List<Activity> screens = new ArrayList<>();
        // Stops after max screens, or when no further activity starts within the wait.
        while (intent != null && screens.size() < max) {
            // The recorded intent names the class to build; asSubclass throws if that class is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            screens.add(activity);
            show(screens.size(), activity);
            // A start of the same activity class is skipped, so a screen restarting itself neither
            // counts as a new screen nor ends the walk.
            do {
                intent = waitForNextActivity(app);
            } while (intent != null && intent.getComponent().getClassName().equals(type.getName()));
        }
        return screens;
    }

    private static Intent waitForNextActivity(Application app) throws InterruptedException {
        // Up to 50 tries 100 ms apart, roughly 5 seconds, running main looper work each time. An
        // intent without a component is taken off the queue and ignored.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(int index, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + index + ": " + name);
        for (String text : visibleTexts(root)) {
            System.out.println("   " + text);
        }
        // A view not yet laid out reports a size of 0, so a 480 by 800 picture is drawn instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory can be set with -Dscreens.dir, and any missing parent directories are
        // created.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // The index comes first so that files sort in the order the screens appeared, for example
        // 1-SplashActivity.png.
        File file = new File(dir, index + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file.getPath() + ")");
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown checks the whole parent chain, so a hidden view, or one under a hidden ancestor,
        // is skipped together with its children.
        if (!view.isShown()) {
            return texts;
        }
        // Empty texts are left out, and texts are collected depth first, each view before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
