/*
 * Shared helpers for the Robolectric tests: they start the seeded server, register a device and
 * sign a driver in through the app's own models, run sync adapters on background threads as the
 * framework would, and find views on screens. Almost every helper rests on waitFor, which
 * alternately advances the main looper's clock by 50 ms and sleeps 50 ms, so background threads
 * and HTTP calls progress between checks. A test calls start first and end last, because the sync
 * service and the app's executors keep state that would otherwise carry into the next test in the
 * same process.
 */
package com.renrorel.drive.modules.dvir;

import android.accounts.Account;
import android.app.Activity;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.norlebex.drive.dashboard.DashboardApplication;
import com.google.gson.JsonObject;
import com.norlebex.drive.account.DeviceRegistrationRestClient;
import com.norlebex.drive.account.datasync.AccountDetailsSyncService;
import com.norlebex.drive.account.Device;
import com.norlebex.drive.dashboard.DashboardActivity;
import com.renrorel.drive.R;
import com.norlebex.drive.account.security.SecurityService;
import com.norlebex.drive.account.DeviceRegistration;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.module.datasync.Core360SyncService;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.norlebex.drive.modules.account.Core360Account;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.schedulers.Schedulers;
import stubs.server.StandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the inspection, lock-down and tracking parts: the stand-in servers from
 * stubs/seed.json, a device registered through the app's own client, the Core360 sync run as the
 * sync framework runs it, and driver Ann signed in on Truck 101.
 */
public final class DvirFixture {
    /**
     * register waits until the synced data holds both of these ids, so the seed file must contain
     * them.
     */
    public static final String VEHICLE = "veh-101";
    public static final String DRIVER = "user-ann";

    private DvirFixture() {
    }

    public static DriveAppComponent component() {
        return ((DashboardApplication) RuntimeEnvironment.getApplication()).getOrCreateAppComponent();
    }

    /** Starts the stand-ins. */
    public static StandIn start() throws Exception {
        // resetSync runs before the server starts, so a sync in this test cannot reuse an adapter
        // created for an earlier test's application.
        resetSync();
        return StandIn.start(new File("stubs/seed.json"), 0);
    }

    /** The sync service keeps its adapter and last device context in statics that outlive an earlier test's app. */
    public static void resetSync() throws Exception {
        // Both fields are set to null through reflection, which works only because they are
        // static. A renamed field throws NoSuchFieldException out of start().
        for (String name : new String[]{"syncAdapter", "lastDeviceContext"}) {
            Field f = Core360SyncService.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Ends a test as the end of the app's process would, so that nothing it started reaches the next test (set up on
     * the same main looper): the stand-ins stop, RxJava's pools are replaced (the work still running on the old ones
     * is interrupted until it ends, as is what else of the app still runs), the timers of the app's executors are
     * dropped, and the main looper runs until no other thread is in the app's own code or an HTTP call and no executor
     * holds a task.
     */
    public static void end(StandIn server) {
        server.stop();
        List<Thread> pools = new ArrayList<>();
        // The Rx threads are recorded before the restart, so only the old pools' threads are
        // interrupted and waited for, never threads the restarted schedulers create.
        Thread.getAllStackTraces().keySet().forEach(thread -> { if (thread.getName().startsWith("Rx")) pools.add(thread); });
        // Shutting down and restarting gives the next test new pools. Work left on the old ones is
        // ended by the interrupts below.
        Schedulers.shutdown();
        Schedulers.start();
        try {
            // 600 rounds means at least 30 s of sleeping before the AssertionError. The empty
            // message never shows, because the catch below replaces it.
            waitFor(600, "", () -> {
                // Dead threads are dropped first, so the wait ends once every recorded pool thread
                // has exited. Live ones are interrupted again each round, so a thread that
                // swallowed an earlier interrupt is hit once more.
                pools.removeIf(thread -> !thread.isAlive());
                pools.forEach(Thread::interrupt);
                // A call that waits for work of the replaced pools would wait for ever: it ends as at the process's end.
                busy().forEach(Thread::interrupt);
                // busy() is evaluated again after the interrupts. A round counts as finished only
                // when no thread is still in app code or holding a task, and the looper has
                // nothing due.
                return busy().isEmpty() && pools.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            });
        } catch (AssertionError e) {
            List<String> names = new ArrayList<>();
            busy().forEach(thread -> names.add(thread.getName()));
            throw new AssertionError("still running after the test: " + names + pools);
        }
    }

    /**
     * The other threads that run the app's code (not the tests' own device ends) or an HTTP call, or whose executor
     * (the app's or RxJava's workers) holds a task once its timers (tasks not yet due) are dropped.
     */
    private static List<Thread> busy() {
        List<Thread> busy = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            String name = thread.getName();
            boolean working = false;
            for (StackTraceElement frame : stack) {
                // A thread counts as working if any frame, at any depth, is a main-code class of
                // the app or an HTTP call (a class name ending in $AsyncCall).
                working |= appCode(frame.getClassName()) || frame.getClassName().endsWith("$AsyncCall");
            }
            // Only threads named pool-* (the default naming of Executors) or Rx* are inspected for
            // queued tasks. && binds tighter than ||, so the evictor and purge exclusions apply
            // only to the Rx branch.
            if (name.startsWith("pool-") || name.startsWith("Rx") && !name.startsWith("RxCachedWorkerPoolEvictor")
                    && !name.startsWith("RxSchedulerPurge")) {
                try {
                    // Thread.target holds the Runnable the thread was built with. For a pool
                    // thread this is ThreadPoolExecutor's Worker, and its outer-instance field
                    // this$0 leads back to the executor and its queue.
                    Object worker = field(Thread.class, "target").get(thread);
                    if (worker != null && worker.getClass().getName().equals("java.util.concurrent.ThreadPoolExecutor$Worker")) {
                        BlockingQueue<Runnable> tasks = ((ThreadPoolExecutor) field(worker.getClass(), "this$0").get(worker)).getQueue();
                        for (Runnable task : tasks) {
                            // Queued tasks that are not yet due are timers: they are cancelled and
                            // removed so they cannot fire in the next test or keep the queue
                            // non-empty for the whole wait. A task already due stays and counts as
                            // work.
                            if (task instanceof RunnableScheduledFuture && ((Delayed) task).getDelay(TimeUnit.NANOSECONDS) > 0) {
                                ((Future<?>) task).cancel(false);
                                tasks.remove(task);
                            }
                        }
                        // Any task left after the timers are dropped marks the thread busy, even
                        // when its stack shows it idle on the queue.
                        working |= !tasks.isEmpty();
                    }
                } catch (ReflectiveOperationException e) {
                    // A thread that cannot be inspected fails the test instead of being silently
                    // counted as idle.
                    throw new AssertionError(e);
                }
            }
            // The calling thread, which runs this check, is never listed, so the wait cannot end
            // up waiting on itself.
            if (working && thread != Thread.currentThread()) busy.add(thread);
        });
        return busy;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Memoises appCode's class-path lookup per class name, so each class is resolved to a resource
     * only once across all stack walks.
     */
    private static final Map<String, Boolean> APP_CODE = new ConcurrentHashMap<>();

    /**
     * A class counts as the app's when its name has one of the three app prefixes and its .class
     * file is not found under a test-classes directory. For example, a Presenter$1 frame looks up
     * Presenter.class. A class with no resource yields the string "null", which counts as app
     * code.
     */
    private static boolean appCode(String type) {
        return (type.startsWith("com.norlebex.") || type.startsWith("com.renrorel.") || type.startsWith("com.pelviza."))
                && APP_CODE.computeIfAbsent(type, t -> !String.valueOf(DvirFixture.class.getClassLoader()
                .getResource(t.replaceFirst("\\$.*", "").replace('.', '/') + ".class")).contains("/test-classes/"));
    }

    /** Registers with the invitation, pulls the account's data and signs Ann in on Truck 101. */
    public static Core360Account signIn(StandIn server) throws Exception {
        return signIn(server, "INVITE-1");
    }

    public static Core360Account signIn(StandIn server, String invitation) throws Exception {
        Core360Account account = register(server, invitation);
        DriveAppComponent c = component();
        c.assignmentModel().setAssignment(account, VEHICLE, new String[0]);
        c.driverModel().loginToDrivers(account, DRIVER, false);
        // idle() runs what the assignment and the login posted to the main looper, so the sign-in
        // has taken effect before the account is returned.
        idle();
        return account;
    }

    /** Registers with the invitation and pulls the account's data, as the invitation screen and the sync adapter do. */
    public static Core360Account register(StandIn server) throws Exception {
        return register(server, "INVITE-1");
    }

    public static Core360Account register(StandIn server, String invitation) throws Exception {
        DriveAppComponent c = component();
        // finishRegistration must return true. The current account then appears asynchronously,
        // hence the wait that follows.
        assertTrue(c.accountModel().finishRegistration(registration(server, invitation)));
        waitFor(() -> c.accountModel().getCurrentAccountLegacy() != null);
        // A null data name adds no extra, so this single run pulls every data name.
        sync(null);
        // Each round checks both the vehicle and a user row for DRIVER. blockingGet runs the
        // database query on the polling thread.
        waitFor(() -> c.vehicleModel().getVehicleLegacy(VEHICLE) != null && c.databaseFactory()
                .usingAppDatabase(db -> db.findAll(Core360UserData.class)).any(u -> DRIVER.equals(u.getUserId())).blockingGet());
        return c.accountModel().getCurrentAccountLegacy();
    }

    /** The device's registration with the invitation, as the app's registration client answers it. */
    public static DeviceRegistration registration(StandIn server, String invitation) throws Exception {
        // The latch and the one-element array carry the callback's result out of the client's
        // thread. The 20 s await fails the test instead of hanging when no callback comes.
        CountDownLatch done = new CountDownLatch(1);
        DeviceRegistration[] result = new DeviceRegistration[1];
        DeviceRegistrationRestClient.registerDevice(RuntimeEnvironment.getApplication(), server.invitationUrl(invitation),
                new Device(), (registration, errors) -> {
                    result[0] = registration;
                    done.countDown();
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // A callback that reports errors and no registration still releases the latch, but fails
        // here.
        assertNotNull(result[0]);
        return result[0];
    }

    /** Serves a policy value and pulls the account's policies as their sync adapter does. */
    public static void policy(StandIn server, String key, String json) throws Exception {
        JsonObject policy = new JsonObject();
        policy.addProperty("_id", key);
        policy.addProperty("value", json);
        // The policy is stored under legacy/policy with _id as its key and its value kept as a
        // JSON string, not parsed.
        server.put("legacy/policy", policy);
        syncService(AccountDetailsSyncService.class, "com.renrorel.drive.account.provider");
    }

    /** Runs a sync adapter service as the framework would, on its own thread, until it ends. */
    public static void syncService(Class<? extends Service> type, String authority) throws Exception {
        Service service = Robolectric.buildService(type).create().get();
        // getDeclaredMethod finds only a method declared on the given class itself, so an
        // inherited getAdapter would throw NoSuchMethodException.
        Method getAdapter = type.getDeclaredMethod("getAdapter");
        getAdapter.setAccessible(true);
        perform((AbstractThreadedSyncAdapter) getAdapter.invoke(service), new Bundle(), authority);
    }

    /** Runs a sync adapter on its own thread as the sync framework does (the main looper keeps running meanwhile); it must end. */
    private static void perform(AbstractThreadedSyncAdapter adapter, Bundle extras, String authority) {
        Account account = component().accountModel().getAndroidAccount();
        // The provider client is null and the SyncResult is fresh. Whatever the adapter records in
        // that result is never checked.
        Thread sync = new Thread(() -> adapter.onPerformSync(account, extras, authority, null, new SyncResult()));
        sync.start();
        // The sync must end within waitFor's 200 rounds. The main looper keeps advancing
        // meanwhile, so work the adapter posts to the main thread still runs.
        waitFor("sync of " + authority + " did not finish", () -> !sync.isAlive());
    }

    /** Runs the Core360 sync adapter as the sync framework would, for one data name (null: all). */
    public static void sync(String dataName) throws Exception {
        Core360SyncService service = Robolectric.buildService(Core360SyncService.class).create().get();
        // onBind comes before the static syncAdapter is read, so the read sees whatever binding
        // set up after resetSync cleared it.
        service.onBind(new Intent());
        Field adapter = Core360SyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        Bundle extras = new Bundle();
        // Without the extra the adapter gets an empty Bundle, which is how sync(null) asks for all
        // data names.
        if (dataName != null) extras.putString("AUTHORITY_QUEUE_DATA", dataName);
        perform((AbstractThreadedSyncAdapter) adapter.get(null), extras, "com.renrorel.drive.core360data");
    }

    /** Syncs one data name until the condition holds: what the app saves in the background reaches the next sync. */
    public static void syncUntil(String dataName, BooleanSupplier condition) {
        // Each round runs a complete sync, with its own wait, before checking. Anything the app
        // saved in the background since the last round is therefore uploaded by the next. Checked
        // exceptions are wrapped because BooleanSupplier cannot throw them.
        waitFor(() -> {
            try {
                sync(dataName);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return condition.getAsBoolean();
        });
    }

    public static void idle() {
        // Runs only what is already due on the main looper, without moving its clock, so delayed
        // messages stay queued, unlike in waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, clock advancing, until the condition holds (background threads and OkHttp run meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("condition not met in time", condition);
    }

    public static void waitFor(String message, BooleanSupplier condition) {
        waitFor(200, message, condition);
    }

    /** As waitFor, with at most the given number of 50 ms rounds. */
    public static void waitFor(int rounds, String message, BooleanSupplier condition) {
        // The condition is checked before any looper step, so a condition that already holds
        // returns at once and leaves the clock unchanged.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < rounds && !met; i++) {
            // Each round advances the looper clock 50 ms, running what falls due, then sleeps 50
            // ms so other threads progress. 200 rounds give 10 s of looper time and at least 10 s
            // of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            met = condition.getAsBoolean();
        }
        // The condition was checked once more after the last round, so a failure means it was
        // still false on that final check.
        assertTrue(message, met);
    }

    /** Builds and shows the activity an intent of the app names. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The type comes from the intent's component. The unchecked cast means a caller expecting
        // the wrong activity type fails only at its own assignment.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, postCreate, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextActivity() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so starts that were not cleared
        // earlier come out first, in order.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Hands each continuation of a sign-in workflow to the security service, as Android does. */
    public static void continueWorkflow(SecurityService security) {
        idle();
        // The looper is idled after each intent is handed on, so a start that the security service
        // triggers in turn is seen on the next iteration. The loop ends when no started service is
        // queued.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; idle()) {
            // Started services other than SecurityService are consumed and dropped. The start id
            // is always 1.
            if (SecurityService.class.getName().equals(next.getComponent().getClassName())) security.onStartCommand(next, 0, 1);
        }
    }

    /** Taps an empty tile and picks the named entry of the picker as a user does. */
    public static void pick(DashboardActivity dashboard, int index, String title) {
        ((ViewGroup) dashboard.findViewById(R.id.instrumentsGridLayout)).getChildAt(index).performClick();
        idle();
        // The picker is found by its fragment tag. A null here means the tap opened no picker.
        Fragment picker = dashboard.getSupportFragmentManager().findFragmentByTag("SelectInstrumentFragment");
        GridView grid = picker.getView().findViewById(R.id.gridViewCustom);
        // Items are counted only after the grid has an adapter.
        waitFor(() -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((com.norlebex.drive.dashboard.objects.Instrument) grid.getAdapter().getItem(i)).title)) {
                // The first entry whose title matches is clicked, with a null view and the index
                // given as both position and id.
                grid.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the picker");
    }

    /** The shown button with the label, as a keypad shows its keys. */
    public static Button key(View view, String label) {
        return (Button) find(view, v -> v instanceof Button && label.equals(((Button) v).getText().toString()));
    }

    public static View find(View view, Predicate<View> test) {
        // isShown also checks ancestors, so nothing under a hidden view can match. The search is
        // depth-first in child order and returns the first match.
        if (view.isShown() && test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view whose text is exactly this, waiting for it to appear. */
    public static View text(Activity activity, String text) {
        View[] found = new View[1];
        // The decor view is searched afresh each round, so text that appears only after a load is
        // still found. A match requires the whole text to be equal.
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()))) != null);
        return found[0];
    }
}
