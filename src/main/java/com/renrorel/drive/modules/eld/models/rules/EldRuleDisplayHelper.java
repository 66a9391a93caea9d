/*
 * Turns a rule-engine burndown into display data: a remaining-time string in hours and minutes, a
 * progress fraction, and a name taken from a localised resource when one exists. Resource names
 * are looked up by "hos_rules_" plus the burndown's resource id.
 */
package com.renrorel.drive.modules.eld.models.rules;

import android.support.annotation.WorkerThread;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.eld.data.EldRuleResult;
import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Single;

import java.util.Date;

public final class EldRuleDisplayHelper {
    private static final int MINUTES_REMAINING_OFFSET        = 1;
    private static final int HOURS_REMAINING_TO_IGNORE_OFFSET = 1;

    ResourceResolverModel resResolver;

    public EldRuleDisplayHelper(ResourceResolverModel resResolver){
        this.resResolver = resResolver;
    }
    /**
     * Returns null when resourceId is null or no string resource has that name, because getId
     * returns 0 for a missing resource.
     */
    public String getHosDescriptionResource(String resourceId){
        if (resourceId == null)
            return null;

        String resource = null;

        int descriptionId = resResolver.getId("hos_rules_" + resourceId, "string");
        if (descriptionId != 0){
            resource = resResolver.getString(descriptionId);
        }

        return resource;
    }


    @WorkerThread
    public Single<EldRuleOutputDisplayDataModel> prepareBurndownDisplay(EldRuleResult.Burndown burndown, Date localDate, Core360User user){
        // Deferred so that the current time is read when the Single is subscribed, not when it is
        // built.
        return Single.defer(() -> {
            long currentTime = System.currentTimeMillis() - localDate.getTime();

            // A burning burndown loses the time since localDate, so remaining 3600000 with
            // localDate 600000 ms ago gives 3000000; the result is clamped at 0, and non-burning
            // counts are used as they stand.
            long millisecondRemainingCount = Math.max(0L, burndown.burning ? burndown.remaining - currentTime : burndown.remaining);
            long hourRemaingCount = DateHelper.millisecondToHours(millisecondRemainingCount);

            //workaround padding when it's a matter of minutes
            long minutesRemainingCount = (millisecondRemainingCount > 0 && hourRemaingCount < HOURS_REMAINING_TO_IGNORE_OFFSET)
                ? DateHelper.modularMinutes(millisecondRemainingCount) + MINUTES_REMAINING_OFFSET//padding back to one minute so that the count is not 0
                : DateHelper.modularMinutes(millisecondRemainingCount);

            String remainingTime = resResolver.getString(
                    R.string.format_remaining_time,
                    hourRemaingCount,
                    minutesRemainingCount
            );

            // Remaining over the total span, so elapsed 7200000 and remaining 3600000 gives about
            // 0.333; when both are 0 the float division yields NaN.
            float currentProgress =  (float) millisecondRemainingCount / (burndown.elapsed + burndown.remaining);
            // The localised resource name wins over the raw description when one exists.
            String burndownName = getHosDescriptionResource(burndown.resourceId) != null ? getHosDescriptionResource(burndown.resourceId) : burndown.description;

            return Single.just(
                new EldRuleOutputDisplayDataModel(
                    burndown.hashCode(),
                    currentProgress,
                    remainingTime,
                    burndownName,
                    burndown.gaining,
                    user
                )
            );
        });

    }

}
