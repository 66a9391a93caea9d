package com.renrorel.drive.modules.system;

import android.content.Context;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.modules.security.SignoutModelLegacy;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Observable;

/**
 * Extends the legacy sign-out contract with observable sign-out results.
 */
public interface SignoutModel extends SignoutModelLegacy {


	/**
	 * Invoke a sign-out.
	 *
	 * @param loggedInUser the user to sign out
	 * @param context generally activity which can provide the context for
	 *                onscreen popups
	 */
	void signOut(Core360User loggedInUser, Context context);

	/**
	 * Redeclared from SignoutModelLegacy so it is part of this interface's contract.
	 */
	@Override
	void commitStatusChange(Workflow workflow);

	/**
	 * Observable of the users which have been signed out.
	 */
	Observable<Core360User> observeSignedOut();

	/**
	 * Listen for workflow sign outs.
	 */
	Observable<Boolean> observeWorkflowSignOut();



}
