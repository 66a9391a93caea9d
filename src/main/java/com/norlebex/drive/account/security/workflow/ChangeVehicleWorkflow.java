/*
 * Switches the account's vehicle through a chain of steps, each chosen by testing the type of
 * currentStep. The chain is vehicle selection, an optional policy-driven form, a post-trip
 * inspection, a commit, a finish, a telematic model reset and then a pre-inspection step. The
 * intent can place a target assignment in the shared state before selection. Backing out of
 * selection or the form cancels the workflow. A failed post-trip inspection sends the user back to
 * vehicle selection. Unmatched cases go to the base Workflow.
 */
package com.norlebex.drive.account.security.workflow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.steps.CancelWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.ChangeVehicleFormStep;
import com.norlebex.drive.account.security.workflow.steps.CommitStep;
import com.norlebex.drive.account.security.workflow.steps.FinishWorkflowStep;
import com.norlebex.drive.account.security.workflow.steps.PosttripInspectionStep;
import com.norlebex.drive.account.security.workflow.steps.PreInspectionStep;
import com.norlebex.drive.account.security.workflow.steps.ResetTelematicModelStep;
import com.norlebex.drive.account.security.workflow.steps.SelectVehicleStep;
import com.norlebex.drive.account.security.workflow.steps.WorkflowStep;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.account.Core360Account;

public class ChangeVehicleWorkflow extends Workflow {

  public ChangeVehicleWorkflow(Core360Account account, PendingIntent callback) {
    super(account, callback);
  }

  @Override
  protected WorkflowStep getInitialStep(@NonNull Context context, Intent intent) {
    // A target assignment from the caller pre-fills the vehicle screen, as a re-run of the step
    // does with the last choice.
    if (intent != null && intent.hasExtra("targetAssignment")) {
      // The bundle is converted by the assignment model for this account and stored under the same
      // key in the workflow's state.
      state.putParcelable("targetAssignment", LegacyApplication.getAppComponent(context).assignmentModel()
          .getAssignmentFromBundle(account, intent.getBundleExtra("targetAssignment")));
    }
    return new SelectVehicleStep(this, false, true);
  }

  @Override
  protected WorkflowStep getStepFollowingSuccess(@NonNull Context context)
      throws WorkflowException {
    if (currentStep instanceof SelectVehicleStep) {
      // The form is inserted only when CHANGE_VEHICLE_FORM has a value. Otherwise control falls
      // through to the post-trip inspection.
      String changeVehicleFormPolicy = getPolicy(context,
          "com.norlebex.drive.policy.CHANGE_VEHICLE_FORM");
      if (changeVehicleFormPolicy != null) {
        return new ChangeVehicleFormStep(this, changeVehicleFormPolicy);
      }
    }
    if (currentStep instanceof SelectVehicleStep ||
        currentStep instanceof ChangeVehicleFormStep) {
      return new PosttripInspectionStep(this);
    } else if (currentStep instanceof PosttripInspectionStep) {
      return new CommitStep(this, 4);
    } else if (currentStep instanceof CommitStep) {
      return new FinishWorkflowStep(this);
    } else if (currentStep instanceof FinishWorkflowStep) {
      return new ResetTelematicModelStep(this);
    } else if (currentStep instanceof ResetTelematicModelStep) {
      return new PreInspectionStep(this);
    }
    return super.getStepFollowingSuccess(context);
  }

  @Override
  protected WorkflowStep getStepFollowingFailure(@NonNull Context context)
      throws WorkflowException {
    if (currentStep instanceof SelectVehicleStep ||
        currentStep instanceof ChangeVehicleFormStep) {
      return new CancelWorkflowStep(this);
    } else if (currentStep instanceof PosttripInspectionStep) {
      // A failed post-trip inspection reopens selection with the same arguments as the initial
      // step, rather than cancelling.
      return new SelectVehicleStep(this, false, true);
    }
    return super.getStepFollowingFailure(context);
  }
}
