/*
 * Drives the sign-in, sign-out and vehicle-change workflows step by step, and posts or clears the
 * notice and dashboard card shown when users are signed out. A SIGN_IN, CHANGE_VEHICLE or SIGN_OUT
 * action picks a Workflow from how many driver ids the account has and clears securityState. Each
 * pass asks the workflow for its next step and executes it with a PendingIntent that re-enters the
 * service with ACTION_SECURITY_WORKFLOW and a fresh random token. The workflow and the token are
 * instance fields shared across calls, and a continuation whose token differs from the stored one
 * is dropped.
 */
package com.norlebex.drive.account.security;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.norlebex.drive.R;
import com.norlebex.drive.account.security.workflow.AddExtraUserWorkflow;
import com.norlebex.drive.account.security.workflow.AddFirstUserWorkflow;
import com.norlebex.drive.account.security.workflow.ChangeVehicleWorkflow;
import com.norlebex.drive.account.security.workflow.RemoveExtraUserWorkflow;
import com.norlebex.drive.account.security.workflow.RemoveLastUserWorkflow;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.WelcomeActivity;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.eld.StatusDefinitionLegacy;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityService extends IntentService {
    private static final Logger log = LoggerFactory.getLogger(SecurityService.class);

    public static final String ACTION_SECURITY_WORKFLOW = "com.norlebex.drive.SECURITY_WORKFLOW";

    /**
     * Both ids hold the same value, so the id that hideSignedOutNotification passes to removeCard
     * is also the id the card is created with.
     */
    public static final int NOTIFICATION_ID_USER_SIGNED_OUT    = 784732;
    public static final int CARD_ID_USER_SIGNED_OUT            = 784732;
    public static final int REQUEST_CONTINUE      = 4893472;

    /**
     * Extra that carries the continuation token, which must equal securityState for the
     * continuation to proceed.
     */
    public static final String EXTRA_SECURITY_STATE = "security-state";

    /**
     * Token of the step most recently executed; null right after a new action, so the next pass
     * skips the token check.
     */
    private String securityState;

    /**
     * Survives between intents so that ACTION_SECURITY_WORKFLOW can continue it; only a new
     * SIGN_IN, CHANGE_VEHICLE or SIGN_OUT replaces it.
     */
    private Workflow workflow;

    private DriverModel driverModel;
    private AccountModel accountModel;

    public SecurityService() {
        super(SecurityService.class.getSimpleName());
    }

    public static void showLastUserSignedOutNotification(@NonNull Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentTitle("All users have been signed out");
        builder.setSmallIcon(R.drawable.ic_launcher_user);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID_USER_SIGNED_OUT, builder.build());
    }

    /**
     * Cancels the system notification and removes the dashboard card, so it undoes both paths of
     * showSignedOutNotification.
     */
    public static void hideSignedOutNotification(@NonNull Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID_USER_SIGNED_OUT);

        LegacyApplication.getAppComponent(context).cardModel()
                .removeCard("com.norlebex.drive.dashboard", NOTIFICATION_ID_USER_SIGNED_OUT);
    }

    /**
     * Falls back to the plain notification when signedOut is null or no users remain; otherwise it
     * builds one dashboard card naming the signed-out users, with separate display text and
     * speech.
     */
    public static void showSignedOutNotification(@NonNull Context context, Core360Account account, List<String> signedOut,
                                                 @NonNull List<String> remaining, String interruption) {

        if(signedOut == null || remaining.size() == 0) {
            showLastUserSignedOutNotification(context);
            return;
        }

        PendingIntentCard card = new PendingIntentCard(context, "com.norlebex.drive.dashboard", CARD_ID_USER_SIGNED_OUT);
        Resources r = context.getResources();

        card.when = new Date().getTime();
        card.source = "System";
        card.priority = 10;
        card.title = r.getString(R.string.sign_in_signed_out);

        StringBuilder sb = new StringBuilder();
        StringBuilder speech = new StringBuilder();

        // If the ids resolve to null, the card is still shown, with empty text and speech.
        List<Core360User> signedOutUsers = LegacyApplication.getAppComponent(context).userModel()
                .getUsersLegacy(account, signedOut);

        if(signedOutUsers != null) {
            // A single user gets one sentence, and any other count takes the list branch.
            if(signedOutUsers.size() == 1) {
                Core360User user = signedOutUsers.get(0);

                sb.append(user.getName());
                sb.append(" has been signed out automatically");
                // The interruption, when given, becomes the reason: "<name> has been signed out
                // automatically because <interruption>."
                if(interruption != null) {
                    sb.append(" because ");
                    sb.append(interruption);
                }
                sb.append(".");

                speech.append("User ");
                speech.append(user.getName());
                speech.append(" has been signed out automatically.");
            }
            else {
                sb.append("The following users have been signed out automatically");

                if(interruption != null) {
                    sb.append(" because ");
                    sb.append(interruption);
                }
                sb.append(":");

                speech.append("Users ");

                for(int i = 0; i < signedOutUsers.size(); ++i) {
                    Core360User user = signedOutUsers.get(i);

                    sb.append("\n\t");
                    sb.appendCodePoint(0x2022);
                    sb.append("\t");
                    sb.append(user.getName());

                    speech.append(user.getName());

                    // Comma-separated list, with " and " before the last name
                    if(i < signedOutUsers.size() - 2) {
                        // Example with A, B and C: at i=0, 0 is below 1, so ", " follows A; at
                        // i=1, 1 equals 1, so " and " follows B; C gets nothing, which gives
                        // "Users A, B and C".
                        speech.append(", ");
                    }
                    else if(i == signedOutUsers.size() - 2) {
                        speech.append(" and ");
                    }
                }

                speech.append(" have been signed out automatically.");
            }
        }

        card.text = sb.toString();
        card.speech = speech.toString();
        card.color = -17613;
        card.showNotification = true;
        card.clickAction = PendingIntentCard.createRemoveCardAction(context, card);

        LegacyApplication.getAppComponent(context).cardModel().displayCard(card);
    }

    // Lifecycle

    @Override
    public void onCreate() {
        super.onCreate();

        // The models are fetched once per instance, and onHandleIntent uses them without null
        // checks.
        accountModel = LegacyApplication.getAppComponent(this).accountModel();
        driverModel = LegacyApplication.getAppComponent(this).driverModel();
    }

    /**
     * The superclass is not called, so the intent is handled directly on the thread that runs
     * onStartCommand; with START_STICKY the system may restart the service with a null intent,
     * which the guard skips.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null)
            onHandleIntent(intent);

        return START_STICKY;
    }

    /**
     * Synchronized because each call reads and replaces the workflow and securityState fields.
     */
    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        // The account is taken from the intent first and then from the current account; with
        // neither, the welcome screen opens and no workflow runs.
        Core360Account account = accountModel.getAccountLegacy(intent);
        if(account == null) {
            account = accountModel.getCurrentAccountLegacy();

            if(account == null) {
                // No account; launch the welcome screen instead
                Intent newActivityIntent = new Intent(this, WelcomeActivity.class);
                newActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newActivityIntent);

                return;
            }
        }

        List<String> users = driverModel.getDriverIds(account);
        String action = intent.getAction();

        // A switch on a null String throws NullPointerException, so every intent that reaches this
        // point needs an action.
        switch(action) {
            case "com.renrorel.drive.SIGN_IN":
                // Example: 0 driver ids give AddFirstUserWorkflow with the optional "redirect"
                // PendingIntent, and 2 ids give AddExtraUserWorkflow.
                if(users == null || users.size() <= 0) {
                    PendingIntent onComplete = intent.getParcelableExtra("redirect");
                    workflow = new AddFirstUserWorkflow(account, onComplete);
                }
                else {
                    workflow = new AddExtraUserWorkflow(account);
                }
                // Clearing the token lets this intent pass the token check below.
                securityState = null;
                break;

            case "com.renrorel.drive.CHANGE_VEHICLE":
                PendingIntent onComplete = intent.getParcelableExtra("redirect");
                workflow = new ChangeVehicleWorkflow(account, onComplete);
                securityState = null;
                break;

            case "com.renrorel.drive.SIGN_OUT":
                // Example: 0 or 1 driver id gives RemoveLastUserWorkflow, and 2 or more give
                // RemoveExtraUserWorkflow.
                if(users == null || users.size() <= 1) {
                    workflow = new RemoveLastUserWorkflow(account);
                }
                else {
                    workflow = new RemoveExtraUserWorkflow(account);
                }
                // When the "signOutChangeStatus" extra is absent, null is stored.
                workflow.signOutStatus = (StatusDefinitionLegacy)intent.getSerializableExtra("signOutChangeStatus");

                securityState = null;
                break;

            // A continuation keeps the existing workflow and token, and the token check below
            // decides whether it runs.
            case ACTION_SECURITY_WORKFLOW:
                // Do nothing, workflow should already be initiated.
                break;

            default:
                log.error("Invalid action " + action);
                return;
        }

        if(!ACTION_SECURITY_WORKFLOW.equals(action)) {
            log.trace("Action=" + action);
        }

        // Only a continuation that arrives before this instance has started any workflow can reach
        // this point.
        if(workflow == null) {
            log.warn("No workflow initiated");
            return;
        }

        // While a step is outstanding, only the intent that carries its exact token proceeds; an
        // older token or a missing one is ignored.
        if(securityState != null) {
            if(!securityState.equals(intent.getStringExtra(EXTRA_SECURITY_STATE))) {
                log.trace("securityState " + securityState + " / " + intent.getStringExtra(EXTRA_SECURITY_STATE));
                return;
            }
        }

        final boolean isScheduled  = ACTION_SECURITY_WORKFLOW.equals(action);
        final boolean isContinuing = securityState != null;

        // A new action has just cleared securityState, and a continuation has isScheduled set, so
        // in both cases the intent is passed and the workflow can read its extras.
        boolean useExtras = isScheduled || !isContinuing;

        WorkflowStep nextStep = workflow.getNextStep(this, useExtras ? intent : null);
        if(nextStep == null) {
            log.info("Done");
            return;
        }

        try {
            Intent next = new Intent(this, SecurityService.class);
            next.setAction(ACTION_SECURITY_WORKFLOW);

            // The new token is stored before execute, so the continuation this step sends back
            // matches it, while one from an earlier step no longer does.
            securityState = UUID.randomUUID().toString();
            next.putExtra(EXTRA_SECURITY_STATE, securityState);

            nextStep.execute(this, toPendingIntent(next));
        }
        catch(Exception e) {
            // Any failure while running the step is logged remotely and shown to the user, and
            // then the workflow is reset.
            RemoteLog.e(this.getClass().getName(), "Unable to execute step " + nextStep.getClass().getSimpleName(), e);
            workflow.showToast(this, "Unable to execute step.");
            workflow.reset(this);
        }
    }

    @NonNull
    protected PendingIntent toPendingIntent(Intent intent) {
        // Every continuation uses the same request code, component and action, and extras do not
        // count in PendingIntent identity. So this returns one shared PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the latest token. It stays mutable, so the
        // screens' "result" and choice extras are filled in when they send it back.
        return PendingIntent.getService(this, REQUEST_CONTINUE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
