/*
 * Feeds a live log list while a view is attached, drawing on two sources. One is diagnostic-log
 * broadcasts from the telematic service. The other is changes on the primary vehicle's
 * IsTelematicsConnected channel. attachView reads the assignment, binds to TelematicService and
 * then registers both listeners, and detachView undoes each step before releasing the view.
 * Broadcast extras become a LogRecord with a mapped level. Connection changes become one Connected
 * or Disconnected entry per state change, and both kinds of entry go to the view through
 * topItemToList.
 */
package com.renrorel.drive.modules.telematics.mvp.presenters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.TelematicDataObserver;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.telematicservice.TelematicService;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticLogsPresenter extends MvpBasePresenter<ListMvpView<LogRecord>> {

    private static final Logger log = LoggerFactory.getLogger(DiagnosticLogsPresenter.class);

    private final CompositeDisposable dispoables = new CompositeDisposable();

    private final AccountModel accountModel;

    private final AssignmentModel assignmentModel;

    /**
     * Refreshed on every attach. registerReceiver reads primaryVehicleId from it, so it must be
     * set before that call.
     */
    private Assignment assignment;

    private final Context activity;

    /**
     * Registered only for the diagnostics-log action. The action check inside onReceive repeats
     * that filter.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.norlebex.drive.telematicservice.DIAGNOSTICS_LOG".equals(intent.getAction())) {
                processDiagnosticEvent(intent);
            }
        }
    };

    /**
     * Both callbacks are empty. The object gives bindService and unbindService the same handle,
     * and BIND_AUTO_CREATE keeps the service created while the binding exists.
     */
    private ServiceConnection telematicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
    /**
     * Replaced on every registerReceiver call. detachView passes the current instance to the
     * helper to unregister it.
     */
    private TelematicDataObserver blackBoxConnectionDataObserver;
    /**
     * Null until the first connection update arrives, so that first update is always logged,
     * whatever its value.
     */
    private Boolean lastReportedConnectionState;

    public DiagnosticLogsPresenter(AccountModel accountModel, AssignmentModel assignmentModel, Context activity) {
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
        this.activity = activity;
    }

    @Override
    public void attachView(ListMvpView<LogRecord> view) {
        super.attachView(view);
        // Must come before registerReceiver, which dereferences assignment.primaryVehicleId.
        assignment = assignmentModel.getAssignment(getAccount());
        bindToTelematicService();

        registerReceiver();
    }

    private void unbindToTelematicService() {
        activity.unbindService(telematicServiceConnection);
        log.trace("unbindToTelematicService complete");
    }

    private void bindToTelematicService() {
        Intent intent = new Intent(activity, TelematicService.class);
        activity.bindService(intent, telematicServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void errorSubscription(Throwable e) {
        log.error("errorSubscription ", e);
    }


    @Override
    public void detachView(boolean retainInstance) {

        // Listeners and the binding are removed before super.detachView drops the view reference.
        dispoables.clear();

        TelematicDataHelper.unregisterObserverToTelematicData(activity, blackBoxConnectionDataObserver);

        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // relies on an earlier attachView.
        activity.unregisterReceiver(receiver);
        unbindToTelematicService();
        super.detachView(retainInstance);
    }

    private void registerReceiver() {
        // Every change on the channel is forwarded here. processBlackBoxChanged then drops repeats
        // of the same state.
        blackBoxConnectionDataObserver = new TelematicDataObserver(activity) {
            @Override
            protected void onTelematicDataChanged(String channel, TelematicData telematicData) {
                DiagnosticLogsPresenter.this.processBlackBoxChanged(telematicData);
            }
        };
        TelematicDataHelper.registerObserverToTelematicData(activity, getAccount(), assignment.primaryVehicleId, "IsTelematicsConnected", blackBoxConnectionDataObserver);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.norlebex.drive.telematicservice.DIAGNOSTICS_LOG");
        activity.registerReceiver(receiver, mIntentFilter);

    }

    private Core360Account getAccount() {
        // blockingGet stalls the calling thread until the Maybe emits or completes. If it
        // completes empty, the result is null.
        return accountModel.mayCurrentAccount()
                .blockingGet();
    }

    private void processDiagnosticEvent(Intent intent) {

        String content = intent.getStringExtra("diagnosticsLog");
        String tag = intent.getStringExtra("diagnosticsTag");
        Date whenOccurred = DateHelper.parseIsoDate(intent.getStringExtra("whenOccurred"));
        // A missing logLevel extra defaults to 4, which the mapping below turns into INFO.
        int logLevel = intent.getIntExtra("logLevel", 4);

        // Map the service's numeric log level onto java.util.logging levels
        Level level = Level.FINER;

        // Each later test overrides the earlier one: 2 or less gives FINER, 3 gives FINE, 4 gives
        // INFO, 5 gives WARNING, and 6 or more gives SEVERE. For example, 5 passes the first three
        // tests, fails the last, and ends at WARNING.
        if (logLevel > 2) {
            level = Level.FINE;
        }

        if (logLevel > 3) {
            level = Level.INFO;
        }

        if (logLevel > 4) {
            level = Level.WARNING;
        }

        if (logLevel > 5) {
            level = Level.SEVERE;
        }

        addToLogView(whenOccurred, level, tag, content);
    }

    private void addToLogView(Date whenOccurred, Level level, String tag, String content) {
        // Drops the entry when no view is attached.
        if (getView() == null) {
            return;
        }

        LogRecord logRecord = new LogRecord(level, content);
        // getTime is called directly, so whenOccurred must be non-null here. The tag travels in
        // the record's source-class-name field.
        logRecord.setMillis(whenOccurred.getTime());
        logRecord.setSourceClassName(tag);

        getView().topItemToList(logRecord);
    }

    /**
     * Logs only transitions. A true value after null or false logs Connected, and a false value
     * after null or true logs Disconnected. For example, updates true, true, false give Connected
     * then Disconnected, and the second true is ignored. A missing value reads as false through
     * the default passed to getBoolean.
     */
    private void processBlackBoxChanged(TelematicData data) {
        boolean value = data.getBoolean(false);

        Date whenUpdated = data.whenUpdated;

        if (value && (lastReportedConnectionState == null || !lastReportedConnectionState)) {
            lastReportedConnectionState = true;
            addToLogView(whenUpdated, Level.INFO, "telematics", "Connected to black box");
        } else if (!value && (lastReportedConnectionState == null || lastReportedConnectionState)) {
            lastReportedConnectionState = false;
            addToLogView(whenUpdated, Level.INFO, "telematics", "Disconnected from black box");
        }
    }
}
