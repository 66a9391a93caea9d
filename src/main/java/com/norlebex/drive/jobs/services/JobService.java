/*
 * Keeps the current account's job state in step with the device: it watches the jobs content and
 * the assigned vehicle's SiteIds and IsMoving telematic values. The debounced jobs observer
 * re-arms the auto-release alarm, broadcasts the active job count and refreshes the job-updates
 * card. The telematic observer compares each site reading with previousSites to run arrive, depart
 * and stop actions and to redraw site cards. The active job count decides whether the telematic
 * service in another package stays bound; telematicBound and telematicRebind coordinate unbinding
 * with a delayed rebind on a single-thread scheduler. onStartCommand is overridden without calling
 * the superclass, so intents are handled inline on the main thread rather than queued to a worker,
 * and the service is restarted sticky.
 */
package com.norlebex.drive.jobs.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.datasync.JobProvider;
import com.norlebex.drive.jobs.datasync.JobsDatabase;
import com.norlebex.drive.jobs.helpers.ActionHelper;
import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.jobs.models.Action;
import com.norlebex.drive.jobs.models.Job;
import com.norlebex.drive.jobs.models.Site;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.DebouncedContentObserver;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.ObjectHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobService extends IntentService {

    public static final String TAG = "job-service";

    private static final Logger log = LoggerFactory.getLogger(JobService.class);

    public static final String EXTRA_ACTIVE_JOBS = "active";
    public static final String EXTRA_ASSIGNMENT = "assignment";
    /**
     * The request code for the auto-release alarm's PendingIntent. Because the code and the
     * action-less intent are the same on every call, each new alarm replaces the pending one
     * instead of adding another.
     */
    public static final int INTENT_ALARM = 43451;

    /**
     * Intent to update all the job cards.
     */
    public static final String ACTION_UPDATE_JOB_CARDS = "com.norlebex.drive.jobs.UPDATE_JOB_CARDS";
    /**
     * The sticky broadcast sent by checkForActiveJobs, carrying the assignment in EXTRA_ASSIGNMENT
     * and the count in EXTRA_ACTIVE_JOBS.
     */
    public static final String ACTION_JOB_COUNT = "com.renrorel.drive.jobs.JOB_COUNT";

    /**
     * Used only to run the delayed rebind after the telematic service disconnects.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * The site ids from the last SiteIds reading. Each new reading is diffed against this set, and
     * displayInSiteCards draws cards for exactly these sites.
     */
    private final Set<String> previousSites = new HashSet<>();
    private Core360Account account = null;
    private Assignment assignment = null;
    /**
     * Set just before bindService and cleared by unbindTelematicService, so repeated bind or
     * unbind calls do nothing.
     */
    private boolean telematicBound = false;
    /**
     * True while a rebind is scheduled. unbindTelematicService clears it, which makes the pending
     * retry do nothing.
     */
    private boolean telematicRebind = false;

    private final ContentObserver telematicDataObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        // Worked example: with previousSites {A, B} and a reading "B, C", sites is [B, C] and
        // enterSite is [C]. Removing the reading from previousSites leaves {A}, which becomes
        // leaveSites, and previousSites then becomes {B, C}. An absent reading gives no sites, so
        // every previous site counts as left.
        @Override
        public synchronized void onChange(boolean selfChange, Uri uri) {
            log.trace(uri.toString());

            //check current site list
            TelematicData siteIdsTelematic = TelematicDataHelper.getTelematicData(JobService.this, account, assignment.primaryVehicleId, "SiteIds");
            String siteIdsCsv = siteIdsTelematic != null ? siteIdsTelematic.getString() : null;
            // Splits on a comma followed by any whitespace, so "A, B" and "A,B" both give [A, B].
            String[] sites = siteIdsCsv != null ? siteIdsCsv.split(",\\s*") : new String[0];
            log.info("Sites " + StringHelper.join(", ", sites));
            String[] enterSite = null;
            if (sites.length != 0) {
                Collection<String> enter = ArrayHelper.arrayToList(sites);
                enter.removeAll(previousSites);
                enterSite = enter.toArray(new String[enter.size()]);
                // This removal has to happen before leaveSites is copied, so that leaveSites holds
                // only sites missing from the new reading.
                previousSites.removeAll(ArrayHelper.arrayToList(sites));
            }
            String[] leaveSites = previousSites.toArray(new String[previousSites.size()]);
            previousSites.clear();
            previousSites.addAll(ArrayHelper.arrayToList(sites));
            if (enterSite != null && enterSite.length > 0) {
                log.info("Entered sites " + StringHelper.join(", ", enterSite));
                processEnterSite(account, enterSite);
            }
            if (leaveSites.length > 0) {
                log.info("Left sites " + StringHelper.join(", ", leaveSites));
                processLeaveSite(account, leaveSites);
            }

            // detect when the device stops moving
            boolean start = uri.equals(ContentUri.getTelematicUri(account, assignment.primaryVehicleId, "IsMoving"));
            if (start) {

                TelematicData isMoving = TelematicDataHelper.getTelematicData(JobService.this, account, assignment.primaryVehicleId, "IsMoving");
                if (isMoving != null && !isMoving.getBoolean(true)) {
                    processStopInSite(account, sites);
                }
            }
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log.info("TelematicService binding connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Just try again after a bit
            log.warn("TelematicService binding disconnected");
            // A retry is scheduled only if the service still counted as bound. The flag is set
            // after unbinding, because unbindTelematicService clears it.
            if (telematicBound) {
                unbindTelematicService();
                telematicRebind = true;
                // Runs on the executor thread 10 seconds later, and is skipped if an unbind in the
                // meantime cleared telematicRebind.
                executor.schedule(() -> {
                    if (telematicRebind) {
                        telematicRebind = false;
                        log.warn("Attempting to rebind TelematicService");
                        try {
                            bindTelematicService();
                        } catch (Exception e) {
                            log.error("Failed to rebind to TelematicService", e);
                        }
                    }
                }, 10, TimeUnit.SECONDS);
            }
        }
    };

    private AccountModel accountModel;
    private AssignmentModel assignmentModel;

    private final BroadcastReceiver assignmentChanged = new BroadcastReceiver() {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // The sync is requested before the account check, so it runs for an assignment change
            // on any account; the rest applies only to this service's account.
            JobProvider.syncNow(context);
            if (!ObjectHelper.isEquals(accountModel.getAccountLegacy(intent), account)) {
                return;
            }
            // The observer is dropped before the assignment is replaced. It is re-registered for
            // the new primary vehicle, or the job-updates card is hidden when there is none.
            unregisterTelematicDataObserver();
            assignment = assignmentModel.getAssignmentFromBundle(account, intent.getBundleExtra("targetAssignment"));
            if (assignment.primaryVehicleId == null) {
                JobHelper.hideJobUpdatesCard(context);
            } else {
                registerTelematicDataObserver();
            }
            checkForActiveJobs(account, assignment);
            displayInSiteCards(account);
        }
    };

    //region debounced jobs changed observer
    private final ContentObserver jobsChanged = new DebouncedContentObserver(new Handler(), 500) {

        @Override
        public void onDebounced() {
            log.debug("jobsChanged.onDebounced");
            // Reads a fresh assignment instead of the field. The job-updates card is refreshed
            // only while this service's account is still the current one.
            Assignment assignment = assignmentModel.getAssignment(account);
            setAutoReleaseAlarm(account);
            checkForActiveJobs(account, assignment);
            if (ObjectHelper.isEquals(account, accountModel.getCurrentAccountLegacy())) {
                publishUnacknowledgedJobs(account, assignment);
            }
        }
    };
    //endregion

    private CompositeDisposable compositeDisposable;

    /**
     * The emitted account is ignored because refreshAccount reads the current account again. The
     * observer is dropped first, since refreshAccount re-registers it when a primary vehicle
     * exists.
     */
    private void currentAccountChanged(Core360Account account) {
        unregisterTelematicDataObserver();
        refreshAccount();
    }

    private void onError(Throwable throwable) {
        log.error("", throwable);
    }

    public JobService() {
        super("JobService");
    }

    /**
     * With an account, this recounts active jobs, registers both observers, arms the alarm and
     * redraws the cards. The jobs observer also covers descendant URIs. Without an account, only
     * the jobs observer is removed; the telematic observer is left as it is.
     */
    protected void refreshAccount() {
        account = accountModel.getCurrentAccountLegacy();
        if (account != null) {
            assignment = assignmentModel.getAssignment(account);
            checkForActiveJobs(account, assignment);
            log.info("Register observer for " + account);
            Uri jobsUri = ContentUri.getJobUri(account);
            if (assignment.primaryVehicleId != null) {
                registerTelematicDataObserver();
            }
            getContentResolver().registerContentObserver(jobsUri, true, jobsChanged);
            setAutoReleaseAlarm(account);
            publishUnacknowledgedJobs(account, assignment);
            displayInSiteCards(account);
        } else {
            log.info("Unregister jobsChanged observer");
            getContentResolver().unregisterContentObserver(jobsChanged);
        }
    }

    private void unregisterTelematicDataObserver() {
        TelematicDataHelper.unregisterObserverToTelematicData(this, telematicDataObserver);
    }

    private void registerTelematicDataObserver() {
        TelematicDataHelper.registerObserverToTelematicData(this, account
                , assignment.primaryVehicleId
                , new String[]{"SiteIds", "IsMoving"}
                , telematicDataObserver);
    }

    @Override
    public void onCreate() {
        log.debug("onCreate");
        super.onCreate();
        // Both models must be set before the account is read and before refreshAccount, which uses
        // them.
        accountModel = LegacyApplication.getAppComponent(this).accountModel();
        assignmentModel = LegacyApplication.getAppComponent(this).assignmentModel();
        account = accountModel.getCurrentAccountLegacy();
        assignmentModel.registerAssignmentChangedReceiver(assignmentChanged);

        // Held so that onDestroy can dispose of the current-account subscription.
        compositeDisposable = new CompositeDisposable(
                accountModel.observeCurrentAccount()
                        .subscribe(this::currentAccountChanged, this::onError)
        );

        refreshAccount();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no account nothing is handled, but the sticky return still keeps the service alive.
        if (account == null) {
            return START_STICKY;
        }
        Uri jobsUri = ContentUri.getJobUri(account);
        // Signals a change on the jobs URI, which the jobsChanged observer for the same account
        // picks up. This is how an alarm start, which has no action, re-runs the debounced refresh
        // and arms the next alarm.
        getContentResolver().notifyChange(jobsUri, null);
        if (intent != null) {
            onHandleIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
        unregisterTelematicDataObserver();
        assignmentModel.unregisterAssignmentChangedReceiver(assignmentChanged);
        compositeDisposable.dispose();
        // The jobs observer is unregistered and account cleared together only when an account was
        // set.
        synchronized (jobsChanged) {
            if (account != null) {
                log.info("Unregister observer for " + account);
                getContentResolver().unregisterContentObserver(jobsChanged);
                account = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        log.info("Intent received " + intent);

        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_UPDATE_JOB_CARDS.equals(action)) {
                displayInSiteCards(account);
                return;
            }
        }
    }

    /**
     * Counts active jobs for the assignment, sends that count as a sticky broadcast, then binds
     * the telematic service when the count is above zero and unbinds it otherwise; for example, 2
     * jobs broadcasts 2 and binds. A missing account or assignment unbinds without broadcasting. A
     * null cursor returns without broadcasting or changing the binding.
     */
    protected void checkForActiveJobs(Core360Account account, Assignment assignment) {
        if (account == null || assignment == null) {
            unbindTelematicService();
            return;
        }

        JobsDatabase jobsDatabase = (JobsDatabase) JobsDatabase.getFactory().create(this, account);
        Cursor cursor = jobsDatabase.query("job",
                Job.selectActiveJobs(assignment),
                new String[]{"id"},
                null);
        if (cursor == null) {
            return;
        }
        int count;
        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }
        // Broadcast the active job count
        Intent update = new Intent(ACTION_JOB_COUNT);
        update.putExtra(EXTRA_ASSIGNMENT, assignment);
        update.putExtra(EXTRA_ACTIVE_JOBS, count);
        sendStickyBroadcast(update);

        if (count > 0) {
            log.info(count + " jobs -> binding telematic service");
            bindTelematicService();
        } else {
            log.info("no jobs -> unbinding telematic service");
            unbindTelematicService();
        }
    }

    /**
     * The flag is set before bindService, so a second call while bound does nothing. The target is
     * reached by explicit package and class name.
     */
    private void bindTelematicService() {
        if (telematicBound) {
            return;
        }

        // Service is in the dashboard apk, not this one.
        Intent intent = new Intent();
        intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.telematicservice.TelematicService");

        telematicBound = true;
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindTelematicService() {
        // Cleared even when not bound, so that a pending rebind is cancelled either way.
        telematicRebind = false;
        if (!telematicBound) {
            return;
        }

        telematicBound = false;
        unbindService(serviceConnection);
        log.trace("unbindToTelematicService complete");
    }

    /**
     * Finds the earliest future auto-release time among jobs that still lack either
     * acknowledgement, and sets an RTC_WAKEUP alarm that restarts this service then. "LIMIT 1" is
     * appended to the sort order so that only the earliest row returns. When nothing qualifies, an
     * existing alarm is left in place.
     */
    protected void setAutoReleaseAlarm(Core360Account account) {
        if (account == null) {
            return;
        }

        Query query = Sql.and(
                Sql.or(Sql.isNull("whenAcknowledged"), Sql.isNull("whenUpdateAcknowledged")),
                Job.selectFutureAutoReleaseJobs());

        JobsDatabase jobsDatabase = (JobsDatabase) JobsDatabase.getFactory().create(this, account);
        Cursor cursor = jobsDatabase.query("job", query, new String[]{"run_whenToAutoRelease"},
                "run_whenToAutoRelease LIMIT 1");
        if (cursor == null) {
            log.info("Could not get cursor for auto-release alarm");
            return;
        }
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                log.info("No future auto-releases");
                return;
            }
            long autoRelease = cursor.getLong(0);
            PendingIntent intent = PendingIntent.getService(this, INTENT_ALARM, new Intent(this, JobService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Date when = DateHelper.fromUtcTime(autoRelease);
            if (when != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTime(), intent);
                log.info("Set auto-release alarm for " + when);
            } else {
                log.info("Auto-release not set");
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Sends three counts to the job-updates card: unacknowledged active jobs, acknowledged active
     * jobs whose updates are not yet acknowledged, and deleted jobs on any assigned vehicle still
     * missing an acknowledgement. With no account or primary vehicle, the card is hidden instead.
     */
    protected void publishUnacknowledgedJobs(Core360Account account, Assignment assignment) {
        if (account == null || assignment.primaryVehicleId == null) {
            JobHelper.hideJobUpdatesCard(this);
            return;
        }

        JobsDatabase jobsDatabase;
        // Count the unacknowledged jobs of the assigned vehicles flagged as deleted.

        int jobUpdateCount = 0;
        // Counts the vehicles' jobs marked deleted that still lack either acknowledgement.
        Query query = Sql.and(
                Sql.or(Sql.isNull("whenAcknowledged"), Sql.isNull("whenUpdateAcknowledged")),
                Sql.in("vehicleId", assignment.allVehicleIds()),
                Sql.and(Sql.equals("isDeleted", 1L))
        );
        jobsDatabase = (JobsDatabase) JobsDatabase.getFactory().create(this, account);
        Cursor cursor = jobsDatabase.query("job", query, new String[]{"id"},
                "id");
        if (cursor != null) {
            try {
                jobUpdateCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }

        // Get counts for this user
        Job[] jobs = Job.query(this
                , account
                , Job.selectActiveJobs(assignment).build()
                , null
        );
        int jobCount = 0;
        int updateCount = 0;

        if (jobs != null) {
            for (Job job : jobs) {
                boolean unacknowledged = job.whenAcknowledged == null;
                boolean updatesUnacknowledged = job.whenUpdateAcknowledged == null;

                Boolean hide = job.jobJson.optBoolean("hideIfNotCurrent");

                // A job that is not current but is flagged hideIfNotCurrent is skipped. For the
                // rest, a job missing its acknowledgement counts as new; otherwise it counts as an
                // update only if the update is unacknowledged, and fully acknowledged jobs are not
                // counted.
                if (job.isCurrent || !hide) {
                    if (unacknowledged) {
                        jobCount++;
                    } else if (updatesUnacknowledged) {
                        updateCount++;
                    }
                }
            }
        }
        JobHelper.displayJobUpdatesCard(this, account, assignment, jobCount, updateCount, jobUpdateCount);
    }

    //region JOBSITE CARDS
    private Map<String, List<Job>> indexByActiveSiteId(Job[] jobs) {

        Map<String, List<Job>> map = new HashMap<>();
        for (Job job : jobs) {
            String siteId = JsonHelper.optString(job.stepJson, "siteId");
            if (siteId != null) {
                List<Job> list = null;
                //noinspection ObjectAllocationInLoop
                if (map.containsKey(siteId)) {
                    list = map.get(siteId);
                }
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(siteId, list);
                }
                list.add(job);
            }
        }
        return map;
    }

    /**
     * By the time this runs, previousSites already holds the new reading, so the redraw after the
     * arrive-site actions includes the entered sites.
     */
    private void processEnterSite(Core360Account account, String[] sites) {
        // Perform the action
        Job[] jobs = readJobsForSites(account, sites);
        if (jobs == null) {
            return;
        }
        performStepAction(account, jobs, "arrive-site");

        displayInSiteCards(account);
    }

    /**
     * Shows one arrive card per site in the latest reading that has active jobs. A site with no
     * stored Site row gets its card hidden instead.
     */
    private void displayInSiteCards(Core360Account account) {
        // Display the site card
        log.trace("updating job site cards");
        Job[] jobs = readJobsForSites(account, previousSites.toArray(new String[previousSites.size()]));
        if (jobs == null) {
            return;
        }
        Map<String, List<Job>> index = indexByActiveSiteId(jobs);
        for (String siteId : index.keySet()) {
            log.trace("enter " + siteId);
            Site enterSite = Site.read(this, account, siteId);
            if (enterSite == null) {
                JobHelper.hideSiteCard(this, siteId);
            } else {
                List<Job> list = index.get(siteId);
                JobHelper.displayArriveSiteCard(this, enterSite, list.toArray(new Job[list.size()]));
            }
        }
    }

    /**
     * Cards are hidden first, then depart-site actions run. The jobs are then queried again
     * instead of reusing jobs, so the depart cards reflect whatever the database holds after those
     * actions.
     */
    private void processLeaveSite(Core360Account account, String[] sites) {
        //remove the site card
        for (String site : sites) {
            JobHelper.hideSiteCard(this, site);
        }

        // Perform the action
        Job[] jobs = readJobsForSites(account, sites);
        if (jobs == null) {
            return;
        }
        performStepAction(account, jobs, "depart-site");

        // Display the site card
        Map<String, List<Job>> index = indexByActiveSiteId(readJobsForSites(account, sites));
        for (String siteId : index.keySet()) {
            log.trace("leave " + siteId);
            Site leave = Site.read(this, account, siteId);
            List<Job> list = index.get(siteId);
            JobHelper.displayDepartSiteCard(this, leave, list.toArray(new Job[list.size()]));
        }
    }

    /**
     * Runs stop-site actions for current jobs at any site in the reading.
     */
    private void processStopInSite(Core360Account account, String[] sites) {
        Job[] jobs = readJobsForSites(account, sites);
        if (jobs == null) {
            return;
        }
        performStepAction(account, jobs, "stop-site");
    }

    /**
     * Returns an empty array for no sites, so callers carry on with nothing to do. It returns null
     * when there is no account or primary vehicle, or when the query fails. Kept jobs are
     * incomplete, current and have their active step in one of the sites; for example, with sites
     * [A], a current job at A is kept, while one at B or a completed one at A is dropped.
     */
    private Job[] readJobsForSites(Core360Account account, String[] sites) {
        if (sites == null || sites.length == 0) {
            return new Job[0];
        }

        Assignment assignment = assignmentModel.getAssignment(account);

        if (account == null || assignment.primaryVehicleId == null) {
            return null;
        }

        Job[] jobs = Job.query(
                this,
                account,
                Job.selectActiveJobs(assignment).build(),
                null);
        if (jobs == null) {
            Log.w(TAG, "problem getting jobs for performStopAction " + StringHelper.join(", ", sites));
            return null;
        }

        // Filter out jobs not in these sites (from the trigger)
        Set<String> siteSet = ArrayHelper.arrayToSet(sites);
        List<Job> filtered = new ArrayList<>();
        for (Job job : jobs) {
            if (!job.isComplete) {
                if (job.isCurrent) {
                    if (siteSet.contains(job.activeStepSiteId)) {
                        filtered.add(job);
                    }
                }
            }
        }
        return filtered.toArray(new Job[filtered.size()]);
    }
    //endregion

    private void performStepAction(Core360Account account, Job[] jobs, String trigger) {
        for (Job job : jobs) {
            for (Action action : job.actions) {
                if (action.triggers != null && action.triggers.contains(trigger)) {
                    log.info("Performing action " + action._id + " for " + job._id + "/" + job.activeStepId +
                            " trigger " + trigger);
                    ActionHelper.perform(this, account, job, action);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
