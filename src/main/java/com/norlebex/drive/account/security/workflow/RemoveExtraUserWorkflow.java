/*
 * Signs out one of several users. The user comes from the intent or, failing that, from a
 * selection screen. The flow then runs an optional sign-out form, any third-party sign-out steps,
 * a commit, a status-change commit and a finish. The next step is chosen by testing the type of
 * currentStep, and unmatched cases go to the base Workflow. Third-party sign-out success and
 * third-party sign-in failure share one ThirdPartyAuth helper, and the opposite pair share the
 * other.
 */
package com.norlebex.drive.account.security.workflow;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.steps.CancelWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.CommitStatusChangeStep;
import com.norlebex.drive.account.security.workflow.steps.CommitStep;
import com.norlebex.drive.account.security.workflow.steps.FinishWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.GetUserFromIntentStep;
import com.norlebex.drive.account.security.workflow.steps.SelectSignOutUserStep;
import com.norlebex.drive.account.security.workflow.steps.SignOutFormStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignInStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignOutStep;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.modules.account.Core360Account;

public class RemoveExtraUserWorkflow extends Workflow {

  public RemoveExtraUserWorkflow(Core360Account account) {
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
      // The sign-out form is added only when the extra-users policy is set. With null, the flow
      // goes straight to third-party routing.
      String signOutFormPolicy = getPolicy(context,
          "com.norlebex.drive.policy.SIGN_OUT_FORM_EXTRA_USERS");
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
      return getThirdPartyStepFollowingFailure(context);
    } else if (currentStep instanceof CommitStep) {
      // The status change is committed as a separate step after the main commit.
      return new CommitStatusChangeStep(this);
    } else if (currentStep instanceof CommitStatusChangeStep) {
      return new FinishWorkflowStep(this);
    } else if (currentStep instanceof FinishWorkflowStep) {
      // Returning null after the finish leaves no further step.
      return null;
    }
    return super.getStepFollowingSuccess(context);
  }

  /**
   * A null answer from ThirdPartyAuth means no third-party sign-out step remains, so the removal
   * is committed.
   */
  private WorkflowStep getThirdPartyStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    WorkflowStep step = ThirdPartyAuth.getSignOutStepFollowingSuccess(context, this);
    if (step != null) {
      return step;
    } else {
      return new CommitStep(this, 2);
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
      return getThirdPartyStepFollowingSuccess(context);
    }
    // Failures of the sign-out form, the commits and the finish are left to the base class.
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
