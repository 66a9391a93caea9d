/*
 * Signs out the last user on the account along the same path as the extra-user sign-out, adding
 * vehicle handling. After third-party sign-out the vehicles are cleared and a post-trip inspection
 * is taken. The removal and the status change are then committed, and only after that is the
 * inspection saved, before the finish. The next step is chosen by testing the type of currentStep,
 * and unmatched cases go to the base Workflow. Two ThirdPartyAuth helpers decide whether more
 * third-party steps run, with the same inverted pairing of sign-in and sign-out results.
 */
package com.norlebex.drive.account.security.workflow;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.steps.CancelWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.ClearVehiclesStep;
import com.norlebex.drive.account.security.workflow.steps.CommitStatusChangeStep;
import com.norlebex.drive.account.security.workflow.steps.CommitStep;
import com.norlebex.drive.account.security.workflow.steps.FinishWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.GetUserFromIntentStep;
import com.norlebex.drive.account.security.workflow.steps.PosttripInspectionSaveStep;
import com.norlebex.drive.account.security.workflow.steps.PosttripInspectionStep;
import com.norlebex.drive.account.security.workflow.steps.SelectSignOutUserStep;
import com.norlebex.drive.account.security.workflow.steps.SignOutFormStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignInStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignOutStep;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.modules.account.Core360Account;

public class RemoveLastUserWorkflow extends Workflow {

  public RemoveLastUserWorkflow(Core360Account account) {
    super(account, null);
  }

  @Override
  protected WorkflowStep getInitialStep(@NonNull Context context, Intent intent) {
    return new GetUserFromIntentStep(this, intent);
  }

  @Override
  protected WorkflowStep getStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    if (currentStep instanceof GetUserFromIntentStep ||
        currentStep instanceof SelectSignOutUserStep) {
      // The last-user form policy wins. The extra-users policy is read only when it is null, and
      // with neither set no sign-out form appears.
      String signOutFormPolicy = getPolicy(context,
          "com.norlebex.drive.policy.SIGN_OUT_FORM_LAST_USER");
      if (signOutFormPolicy == null) {
        signOutFormPolicy = getPolicy(context,
            "com.norlebex.drive.policy.SIGN_OUT_FORM_EXTRA_USERS");
      }
      if (signOutFormPolicy != null) {
        return new SignOutFormStep(this, signOutFormPolicy);
      }
    }
    if (currentStep instanceof GetUserFromIntentStep ||
        currentStep instanceof SelectSignOutUserStep ||
        currentStep instanceof SignOutFormStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof ThirdPartyAuthSignOutStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof ThirdPartyAuthSignInStep) {
      // A third-party sign-in that succeeds during sign-out takes the failure helper.
      return getThirdPartyStepFollowingFailure(context);
    } else if (currentStep instanceof ClearVehiclesStep) {
      // Vehicles are cleared before the post-trip inspection is collected.
      return new PosttripInspectionStep(this);
    } else if (currentStep instanceof PosttripInspectionStep) {
      // The inspection is collected before the commit, but PosttripInspectionSaveStep runs only
      // after both the commit and the status change succeed.
      return new CommitStep(this, 6);
    } else if (currentStep instanceof CommitStep) {
      return new CommitStatusChangeStep(this);
    } else if (currentStep instanceof CommitStatusChangeStep) {
      return new PosttripInspectionSaveStep(this);
    } else if (currentStep instanceof PosttripInspectionSaveStep) {
      return new FinishWorkflowStep(this);
    } else if (currentStep instanceof FinishWorkflowStep) {
      // Returning null after the finish leaves no further step.
      return null;
    }
    return super.getStepFollowingSuccess(context);
  }

  /**
   * A null answer from ThirdPartyAuth means third-party sign-out is done, so vehicle clearing
   * starts.
   */
  private WorkflowStep getThirdPartyStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    WorkflowStep step = ThirdPartyAuth.getSignOutStepFollowingSuccess(context, this);
    if (step != null) {
      return step;
    } else {
      return new ClearVehiclesStep(this);
    }
  }

  @Override
  protected WorkflowStep getStepFollowingFailure(@NonNull Context context)
      throws WorkflowException {
    if (currentStep instanceof GetUserFromIntentStep) {
      // Without a user from the intent, the user is picked on a selection screen. Backing out of
      // that screen cancels the workflow.
      return new SelectSignOutUserStep(this);
    } else if (currentStep instanceof SelectSignOutUserStep) {
      return new CancelWorkflowStep(this);
    } else if (currentStep instanceof ThirdPartyAuthSignOutStep) {
      return getThirdPartyStepFollowingFailure(context);
    } else if (currentStep instanceof ThirdPartyAuthSignInStep) {
      // A failed third-party sign-in continues through the success helper, mirroring the success
      // routing above.
      return getThirdPartyStepFollowingSuccess(context);
    }
    // Failures of the form, vehicle clearing, inspection, commits and later steps are resolved by
    // the base class.
    return super.getStepFollowingFailure(context);
  }

  /**
   * A null answer after a third-party failure cancels the sign-out.
   */
  private WorkflowStep getThirdPartyStepFollowingFailure(@NonNull Context context)
      throws WorkflowException {
    WorkflowStep step = ThirdPartyAuth.getSignOutStepFollowingFailure(context, this);
    if (step != null) {
      return step;
    } else {
      return new CancelWorkflowStep(this);
    }
  }
}
