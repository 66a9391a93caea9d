/*
 * Carries the selectable status definitions, the driver name and two permission flags for a status
 * selection screen.
 */
package com.renrorel.drive.modules.eld.mvp.datas;

import com.renrorel.drive.modules.eld.data.EldRuleSet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusSelectionDataModel {
    private static final Logger log = LoggerFactory.getLogger(StatusSelectionDataModel.class);

    /**
     * The only non-final field, so the list can be replaced after construction. The two flags are
     * boxed Booleans and may hold null; unboxing a null one throws NullPointerException.
     */
    public List<EldRuleSet.StatusDefinition> statusDefinitions;
    public final String driverName;
    public final Boolean canElectPrimaryDriver;
    public final Boolean canSignOut;

    public StatusSelectionDataModel(List<EldRuleSet.StatusDefinition> statusDefinitions, String driverName, Boolean canElectPrimaryDriver, Boolean canSignOut) {
        this.statusDefinitions = statusDefinitions;
        this.driverName = driverName;
        this.canElectPrimaryDriver = canElectPrimaryDriver;
        this.canSignOut = canSignOut;
    }
}
