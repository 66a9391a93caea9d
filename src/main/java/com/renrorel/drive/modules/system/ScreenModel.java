package com.renrorel.drive.modules.system;

import android.app.PendingIntent;
import android.content.Context;

import com.renrorel.drive.android.modules.eld.activities.AlertDialogActivity;
import com.renrorel.drive.lib.helper.DisposableModel;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.lib.lambda.Action1;
import com.norlebex.drive.modules.eld.StatusDefinitionLegacy;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Observable;

import java.util.List;

/**
 * Define screens / dialogs / popups / toasts, here so they can be re-used if needed.
 * <p>
 * Definitions of popups, dialogs, main screens are kept here
 * for now, although the do not conform to SRP, because they need a context (activity) and
 * are tied in with other methods or immediate resources (resources/layout).
 */
public interface ScreenModel extends DisposableModel {


	/**
	 * @return package name of the app currently in focus (seen on screen)
	 */
	String getCurrentAppPackage();

	/**
	 * Observe changes to what app is in foreground/focus.
	 */
	Observable<ContextApp> observeAppForeground();

	/**
	 * Show a toast with the given text.
	 */
	void showToast(String label);

	/**
	 * Overload that takes the text as an int id instead of a ready string.
	 */
	void showToast(int stringId);

	/**
	 * Builds the intent without showing the screen. requestCode keeps separate pending intents
	 * from replacing each other.
	 */
	PendingIntent createEldRulesAvailabilityScreenPendingIntent(Core360User loggedUser, int requestCode);
	void showEldFieldReportScreen();
	void showEldSignInScreen(Core360User loggedInUser);
	  void showEldRoadInspectionScreen(Core360User loggedInUser);
    /**
     * Overload that also passes a dvirEventId to the inspection screen.
     */
    void showEldRoadInspectionScreen(Core360User loggedInUser, String dvirEventId);
	void showEldRulesAvailabilityScreen(Core360User loggedInUser);

	void showEldDriverLogs(String driverId, String eventId, boolean canCreate);

	void showEldDrivingRecords(String eventUid, String vehicleName);

	/**
	 * The outcome arrives through onDecision, not through a return value.
	 */
	void showAlertDialog(String message, AlertDialogActivity.AlertDialogListener onDecision);

	void showCertifyLogsScreen(Core360User user, String driverId, List<String> logIds, boolean isNewLog);

	void showCertifyLogsScreen(Core360User user, String driverId, boolean isNewLog);

	/**
	 * Unlike the screen methods, dialog variants take a Context explicitly and report the choice
	 * through callbacks.
	 */
	void showCertifyLogsDialog(Core360User user, String driverId,
									   List<String> logIds, Action0 onConfirm, Action0 onCancel, Context context);

	/**
	 * Both current and new status are passed in, and each callback receives a status.
	 */
	void showSignoutConfirm(StatusDefinitionLegacy currentStatus, StatusDefinitionLegacy newStatus,
									Action1<StatusDefinitionLegacy> onConfirm,
									Action1<StatusDefinitionLegacy> onCancel, Context context);




}
