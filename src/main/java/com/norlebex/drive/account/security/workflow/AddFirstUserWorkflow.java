/*
 * Signs in the first user on an account, including a vehicle selection whose place in the chain
 * depends on flags set in getInitialStep and on whether the intent supplied the user. The usual
 * chain is user lookup or interactive sign-in, ELD/DVIR sign-in, vehicle selection, an optional
 * pre-sign-in form, third-party auth, commit, an optional post-sign-in form, finish and a
 * pre-inspection step. With selection first and no user in the intent, vehicle selection moves
 * ahead of interactive sign-in. A temporary telematic connection is started once a vehicle is
 * chosen. It is stopped after the commit, or before certain failures lead back to vehicle
 * selection. Failures either step back to an earlier screen or reset the workflow.
 */
package com.norlebex.drive.account.security.workflow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.steps.CommitStep;
import com.norlebex.drive.account.security.workflow.steps.EldDvirSignInStep;
import com.norlebex.drive.account.security.workflow.steps.FinishWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.GetUserFromIntentStep;
import com.norlebex.drive.account.security.workflow.steps.PostSignInFormStep;
import com.norlebex.drive.account.security.workflow.steps.PreInspectionStep;
import com.norlebex.drive.account.security.workflow.steps.PreSignInFormStep;
import com.norlebex.drive.account.security.workflow.steps.ResetWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.SelectVehicleStep;
import com.norlebex.drive.account.security.workflow.steps.SignInUserStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignInStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignOutStep;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.PackageHelper;
import com.norlebex.drive.modules.account.Core360Account;

public class AddFirstUserWorkflow extends EldUserSignInWorkFlow {

  /**
   * Controls whether vehicle selection appears at all. It is true unless the sign-in policy is
   * exactly the string "false".
   */
  boolean showSelectVehicle;
  /**
   * Controls whether vehicle selection comes before interactive sign-in.
   */
  boolean showSelectVehicleFirst;
  /**
   * Set when GetUserFromIntentStep succeeds and cleared when it fails. With a user from the
   * intent, selection is placed after ELD/DVIR sign-in even when selection-first is set.
   */
  private boolean hasUserFromIntent;

  public AddFirstUserWorkflow(Core360Account account, PendingIntent callback) {
    super(account, callback);
    // These defaults hold only until getInitialStep overwrites both flags from policy.
    showSelectVehicle = true;
    showSelectVehicleFirst = true;
  }

  @Override
  protected WorkflowStep getInitialStep(@NonNull Context context, Intent intent) {
    // A missing (null) policy is not "false", so vehicle selection is shown by default.
    showSelectVehicle =
        !"false".equals(getPolicy(context, "com.norlebex.drive.policy.SIGN_IN_SHOW_SELECT_VEHICLE"));
    // Here the default is off. Only the installed plugin package, or a policy of exactly "true",
    // turns it on.
    showSelectVehicleFirst =
        PackageHelper.isPackageInstalled(context, "com.norlebex.drive.plugin.efleetsuite") ||
            "true".equals(getPolicy(context,
                "com.norlebex.drive.policy.SIGN_IN_SHOW_SELECT_VEHICLE_FIRST"));
    log.info("getInitialStep with showSelectVehicle={} - showSelectVehicleFirst={}",
        showSelectVehicle, showSelectVehicleFirst);
    return new GetUserFromIntentStep(this, intent);
  }

  @Override
  protected WorkflowStep getStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    if (currentStep instanceof GetUserFromIntentStep) {
      hasUserFromIntent = true;
    }
    if (currentStep instanceof GetUserFromIntentStep ||
        currentStep instanceof SignInUserStep) {
      return new EldDvirSignInStep(this);
    } else if (currentStep instanceof EldDvirSignInStep) {
      // With selection last, or selection first and the user from the intent, vehicle selection
      // follows the ELD/DVIR step. Otherwise the flow goes straight to the forms and third-party auth.
      if (showSelectVehicle && (!showSelectVehicleFirst || hasUserFromIntent)) {
        return new SelectVehicleStep(this, true, false);
      } else {
        String preSignInFormPolicy = getPreSignInForm(context);
        if (preSignInFormPolicy != null) {
          return new PreSignInFormStep(this, preSignInFormPolicy);
        } else {
          return getThirdPartyStepFollowingSuccess(context);
        }
      }
    } else if (currentStep instanceof SelectVehicleStep) {
      // The temporary connection opens here, after a vehicle is chosen, and closes once the commit
      // succeeds.
      startTelematicServiceTemporaryConnection(context);
      // Trace with selection first and no intent user: GetUserFromIntentStep fails and
      // SelectVehicleStep runs. Its success reaches this line and goes to SignInUserStep, then to
      // EldDvirSignInStep. At that point the check above is false, so vehicle selection is not
      // repeated.
      if (showSelectVehicleFirst && !hasUserFromIntent) {
        return new SignInUserStep(this, true);
      } else {
        String preSignInFormPolicy = getPreSignInForm(context);
        if (preSignInFormPolicy != null) {
          return new PreSignInFormStep(this, preSignInFormPolicy);
        } else {
          return getThirdPartyStepFollowingSuccess(context);
        }
      }
    } else if (currentStep instanceof PreSignInFormStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof ThirdPartyAuthSignInStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof ThirdPartyAuthSignOutStep) {
      return getThirdPartyStepFollowingFailure(context);
    } else if (currentStep instanceof CommitStep) {
      // Closes the connection opened after vehicle selection.
      stopTelematicServiceTemporaryConnection(context);
      // The first-user form policy wins. The generic post-sign-in policy is read only when it is
      // null.
      String postSignInFormPolicy = getPolicy(context,
          "com.norlebex.drive.policy.POST_SIGN_IN_FORM_FIRST_USER");
      if (postSignInFormPolicy == null) {
        postSignInFormPolicy = getPolicy(context,
            "com.norlebex.drive.policy.POST_SIGN_IN_FORM");
      }
      if (postSignInFormPolicy != null) {
        return new PostSignInFormStep(this, postSignInFormPolicy);
      }
    }
    if (currentStep instanceof CommitStep ||
        currentStep instanceof PostSignInFormStep) {
      return new FinishWorkflowStep(this);
    } else if (currentStep instanceof FinishWorkflowStep) {
      LegacyApplication.getAppComponent(context);
      return new PreInspectionStep(this);
    }
    return super.getStepFollowingSuccess(context);
  }

  /**
   * Reads the first-user pre-sign-in policy, then the generic one, and returns null when neither
   * is set.
   */
  private String getPreSignInForm(@NonNull Context context) {
    String preSignInFormPolicy = getPolicy(context,
        "com.norlebex.drive.policy.PRE_SIGN_IN_FORM_FIRST_USER");
    if (preSignInFormPolicy == null) {
      preSignInFormPolicy = getPolicy(context, "com.norlebex.drive.policy.PRE_SIGN_IN_FORM");
    }
    return preSignInFormPolicy;
  }

  /**
   * ELD/DVIR sign-in already ran earlier in this chain, so once ThirdPartyAuth has no further step
   * the flow commits directly.
   */
  private WorkflowStep getThirdPartyStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    WorkflowStep step = ThirdPartyAuth.getSignInStepFollowingSuccess(context, this);
    if (step != null) {
      return step;
    } else {
      return new CommitStep(this, 13);
    }
  }

  @Override
  protected WorkflowStep getStepFollowingFailure(@NonNull Context context)
      throws WorkflowException {
    if (currentStep instanceof GetUserFromIntentStep) {
      // Recorded so that later routing knows the user must sign in interactively.
      hasUserFromIntent = false;
      // With selection first, the vehicle is chosen before the user signs in. The connection is
      // stopped here because success of SelectVehicleStep starts it again.
      if (showSelectVehicle && showSelectVehicleFirst) {
        stopTelematicServiceTemporaryConnection(context);
        return new SelectVehicleStep(this, true, false);
      } else {
        return new SignInUserStep(this, false);
      }
    } else if (currentStep instanceof EldDvirSignInStep) {
      // A failed ELD/DVIR sign-in returns to interactive sign-in.
      return new SignInUserStep(this, false);
    } else if (currentStep instanceof SelectVehicleStep) {
      // Backing out of vehicle selection resets the workflow when selection came first or the user
      // came from the intent. Only with selection last and an interactively signed-in user does it
      // return to SignInUserStep.
      if (showSelectVehicleFirst || hasUserFromIntent) {
        return new ResetWorkflowStep(this);
      }
      return new SignInUserStep(this, false);
    } else if (currentStep instanceof SignInUserStep ||
        currentStep instanceof PreSignInFormStep) {
      // With selection shown first, backing out of sign-in or the pre-sign-in form returns to
      // vehicle selection. Otherwise the workflow resets.
      if (showSelectVehicle && showSelectVehicleFirst) {
        stopTelematicServiceTemporaryConnection(context);
        return new SelectVehicleStep(this, true, false);
      } else {
        return new ResetWorkflowStep(this);
      }
    } else if (currentStep instanceof ThirdPartyAuthSignInStep) {
      return getThirdPartyStepFollowingFailure(context);
    } else if (currentStep instanceof ThirdPartyAuthSignOutStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof PostSignInFormStep) {
      // The post-sign-in form follows the commit, so its failure still finishes the workflow.
      return new FinishWorkflowStep(this);
    }
    return super.getStepFollowingFailure(context);
  }

  /**
   * Here a null answer after a third-party failure resets the workflow, where the extra-user flow
   * cancels.
   */
  private WorkflowStep getThirdPartyStepFollowingFailure(@NonNull Context context) throws
      WorkflowException {
    WorkflowStep step = ThirdPartyAuth.getSignInStepFollowingFailure(context, this);
    if (step != null) {
      return step;
    } else {
      return new ResetWorkflowStep(this);
    }
  }

}
