/*
 * Describes the missing data elements diagnostic for a driver, marked with EldDataDiag. When a
 * ScreenModel is supplied, the card action opens the driver's logs for the stored day id.
 * Otherwise the card has no action. createNoEvent can switch event creation off after construction
 * by changing the flag inherited from EldMalData.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.library.R;
import com.renrorel.drive.modules.system.ScreenModel;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.user.Core360User;

/**
 * Missing data elements diagnostic of a driver.
 * <p />
 */
public class EldMissingDataDiag extends EldMalDataDriver implements EldDataDiag {

    /**
     * Null means the card offers no action.
     */
    protected ScreenModel screenModel;

    /**
     * Set only by the six-argument constructor; otherwise stays null and is passed as null to the
     * log screen.
     */
    protected String missingElementDayId;

    /**
     * Builds a card without any action, since no screen model is kept.
     */
    public EldMissingDataDiag(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Core360User driver) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, driver);
        this.screenModel = null;
    }

    /**
     * Leaves the day id null, so the action opens the logs without a specific day.
     */
    public EldMissingDataDiag(ScreenModel screenModel, boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Core360User driver) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, driver);
        this.screenModel = screenModel;
    }

    /**
     * Full form: action enabled when screenModel is non-null, pointing at the given day.
     */
    public EldMissingDataDiag(ScreenModel screenModel, boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent, Core360User driver, String missingElementDayId) {
        super(isActive, shouldUpdateCard, shouldCreateEvent, driver);
        this.screenModel = screenModel;
        this.missingElementDayId = missingElementDayId;
    }

    @Override
    public String getId() {
        return "diagnosticMissingDataElements";
    }

    @Override
    public int getCardTitleRes() {
        return R.string.eld_data_diag_missing_data_card_title;
    }

    @Override
    public int getCardMessageRes() {
        return R.string.eld_data_diag_missing_data_card_text;
    }

    @Override
    public Action0 getCardAction() {
        // Without a screenModel there is no action, as for the cards of the other diagnostics. The
        // day id may be null here.
        return screenModel == null ? null : () -> screenModel.showEldDriverLogs(getDriverId(), missingElementDayId, false);
    }

    /**
     * Prevents creating an event.
     */
    public void createNoEvent() {
        // The flag is not final in EldMalData, so from here on shouldCreateEvent() reports false;
        // no code here sets it back.
        shouldCreateEvent = false;
    }

    public String getMissingElementDayId() {
        return missingElementDayId;
    }

    @Override
    public String toString() {
        // Leaves out the driver, so log output does not show whose diagnostic it is.
        return "EldMissingDataDiag{" +
                "missingElementDayId='" + missingElementDayId + '\'' +
                ", isActive=" + isActive +
                ", shouldUpdateCard=" + shouldUpdateCard +
                ", shouldCreateEvent=" + shouldCreateEvent +
                '}';
    }

}
