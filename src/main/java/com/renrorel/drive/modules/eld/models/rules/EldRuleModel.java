/*
 * Contract for evaluating one driver's rule set from a start time into an asynchronous
 * EldRuleResult, under the DisposableModel lifecycle.
 */
package com.renrorel.drive.modules.eld.models.rules;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.eld.data.EldRuleResult;

import io.reactivex.Single;

import java.util.Date;

public interface EldRuleModel extends DisposableModel{

    Single<EldRuleResult> evaluate(String driver, String ruleSetId, Date startTime);

}
