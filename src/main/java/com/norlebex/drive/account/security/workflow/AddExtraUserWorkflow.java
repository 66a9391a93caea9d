/*
 * Runs an extra user's sign-in as a chain of steps, choosing each next step by testing the type of
 * currentStep after it succeeds or fails. A temporary telematic service connection is opened
 * before the user is read from the intent. When the intent yields no user, the flow falls back to
 * interactive sign-in. It then passes through an optional policy-driven pre-sign-in form, any
 * third-party auth steps, the ELD/DVIR sign-in, a commit, an optional post-sign-in form and a
 * finish. Cases not matched here go to the base sign-in workflow.
 */
package com.norlebex.drive.account.security.workflow;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.steps.CancelWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.CommitStep;
import com.norlebex.drive.account.security.workflow.steps.EldDvirSignInStep;
import com.norlebex.drive.account.security.workflow.steps.FinishWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.GetUserFromIntentStep;
import com.norlebex.drive.account.security.workflow.steps.PostSignInFormStep;
import com.norlebex.drive.account.security.workflow.steps.PreSignInFormStep;
import com.norlebex.drive.account.security.workflow.steps.SignInUserStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignInStep;
import com.norlebex.drive.account.security.workflow.steps.ThirdPartyAuthSignOutStep;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.modules.account.Core360Account;

public class AddExtraUserWorkflow extends EldUserSignInWorkFlow {

  public AddExtraUserWorkflow(Core360Account account) {
    super(account, null);
  }

  @Override
  protected WorkflowStep getInitialStep(@NonNull Context context, Intent intent) {
    // In this class the connection is closed only where a SignInUserStep ends, on success or on
    // failure.
    startTelematicServiceTemporaryConnection(context);
    return new GetUserFromIntentStep(this, intent);
  }

  @Override
  protected WorkflowStep getStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    // This check runs before any routing, so the connection is closed on leaving interactive
    // sign-in whichever step comes next.
    if (currentStep instanceof SignInUserStep) {
      stopTelematicServiceTemporaryConnection(context);
    }
    if (currentStep instanceof GetUserFromIntentStep ||
        currentStep instanceof SignInUserStep) {
      // A pre-sign-in form is inserted only when its policy has a value. With a null policy,
      // control falls through to the third-party routing below.
      String preSignInFormPolicy = getPolicy(context,
          "com.norlebex.drive.policy.PRE_SIGN_IN_FORM");
      if (preSignInFormPolicy != null) {
        return new PreSignInFormStep(this, preSignInFormPolicy);
      }
    }
    if (currentStep instanceof GetUserFromIntentStep ||
        currentStep instanceof SignInUserStep ||
        currentStep instanceof PreSignInFormStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof ThirdPartyAuthSignInStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof ThirdPartyAuthSignOutStep) {
      return getThirdPartyStepFollowingFailure(context);
    } else if (currentStep instanceof EldDvirSignInStep) {
      return new CommitStep(this, 1);
    } else if (currentStep instanceof CommitStep) {
      // After the commit an optional post-sign-in form runs. Without its policy, control drops to
      // FinishWorkflowStep.
      String postSignInFormPolicy = getPolicy(context,
          "com.norlebex.drive.policy.POST_SIGN_IN_FORM");
      if (postSignInFormPolicy != null) {
        return new PostSignInFormStep(this, postSignInFormPolicy);
      }
    }
    if (currentStep instanceof CommitStep ||
        currentStep instanceof PostSignInFormStep) {
      return new FinishWorkflowStep(this);
    } else if (currentStep instanceof FinishWorkflowStep) {
      return null;
    }
    return super.getStepFollowingSuccess(context);
  }

  /**
   * ThirdPartyAuth decides whether another third-party sign-in step is needed. A null answer means
   * none remains, so the ELD/DVIR sign-in follows.
   */
  private WorkflowStep getThirdPartyStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    WorkflowStep step = ThirdPartyAuth.getSignInStepFollowingSuccess(context, this);
    if (step != null) {
      return step;
    } else {
      return new EldDvirSignInStep(this);
    }
  }

  @Override
  protected WorkflowStep getStepFollowingFailure(@NonNull Context context)
      throws WorkflowException {
    if (currentStep instanceof SignInUserStep) {
      stopTelematicServiceTemporaryConnection(context);
    }
    if (currentStep instanceof GetUserFromIntentStep) {
      // When the intent supplies no user, the flow moves to interactive sign-in, built here with
      // true.
      return new SignInUserStep(this, true);
    } else if (currentStep instanceof EldDvirSignInStep) {
      return new CancelWorkflowStep(this);
    } else if (currentStep instanceof SignInUserStep ||
        currentStep instanceof PreSignInFormStep) {
      return new CancelWorkflowStep(this);
    } else if (currentStep instanceof ThirdPartyAuthSignInStep) {
      return getThirdPartyStepFollowingFailure(context);
    } else if (currentStep instanceof ThirdPartyAuthSignOutStep) {
      return getThirdPartyStepFollowingSuccess(context);
    } else if (currentStep instanceof PostSignInFormStep) {
      // The post-sign-in form runs after the commit, so failing it still finishes the workflow
      // instead of cancelling it.
      return new FinishWorkflowStep(this);
    }
    return super.getStepFollowingFailure(context);
  }

  /**
   * A null answer from ThirdPartyAuth after a third-party failure cancels the whole workflow.
   */
  private WorkflowStep getThirdPartyStepFollowingFailure(@NonNull Context context)
      throws WorkflowException {
    WorkflowStep step = ThirdPartyAuth.getSignInStepFollowingFailure(context, this);
    if (step != null) {
      return step;
    } else {
      return new CancelWorkflowStep(this);
    }
  }
}
