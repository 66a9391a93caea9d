/*
 * Reduces sets of account and user ids to a single id each, and keeps the vehicle ids. When no
 * account id is present, the user and vehicle ids are left null as well.
 */
package com.renrorel.drive.modules.dvir.models;

import java.util.Set;

class VehicleInspectionContext
{
    public final String accountId;
    public final String userId;
    public final Set<String> vehicleIds;

    VehicleInspectionContext(Set<String> accountIds, Set<String> userIds, Set<String> vehicleIds)
    {
        accountId = getValueFromValueSet(accountIds);

        // Without an account the other two fields are nulled, even when user or vehicle ids were
        // passed.
        if (accountId == null)
        {
            userId = null;
            this.vehicleIds = null;
            return;
        }

        userId = getValueFromValueSet(userIds);
        this.vehicleIds = vehicleIds;
    }


    private String getValueFromValueSet(Set<String> values)
    {
        if (values == null || values.size() <= 0)
        {
            return null;
        }

        // With several values, the one picked follows the set's iteration order.
        return values.iterator().next();
    }
}
