/*
 * Holds the current and sign-out status definitions plus the full list of definitions, and looks
 * definitions up by id.
 */
package com.renrorel.drive.modules.eld.mvp.datas;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.EldRuleSet;

import java.util.List;

public class StatusConfirmationDataModel {
    public final EldRuleSet.StatusDefinition currentStatus;
    public final EldRuleSet.StatusDefinition signOutStatus;
    public final List<EldRuleSet.StatusDefinition> statusDefinitions;

    public StatusConfirmationDataModel(EldRuleSet.StatusDefinition currentStatus, EldRuleSet.StatusDefinition signOutStatus, List<EldRuleSet.StatusDefinition> statusDefinitions) {
        this.currentStatus = currentStatus;
        this.signOutStatus = signOutStatus;
        this.statusDefinitions = statusDefinitions;
    }

    /**
     * Returns null without searching when the list is null or empty or the id is null. Otherwise
     * it compares the given id against each definition's getId, so a definition with a null id
     * never matches.
     */
    public EldRuleSet.StatusDefinition getStatusDefinition(String statusId) {
        if (CollectionHelper.nullOrEmpty(statusDefinitions) || statusId == null) {
            return null;
        }

        return CollectionHelper.findItemByPredicate(statusDefinitions, item -> statusId.equals(item.getId()));
    }
}
