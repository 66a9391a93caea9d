package com.renrorel.drive.modules.eld.models;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Observable;

public interface EldDataChangeModel extends DisposableModel {

    String getCachedOdometerSource(String activeDriver);

    void requestReevaluation(Core360User triggerDriver);

    /**
     * The delay is in milliseconds; requestReevaluation takes no delay.
     */
    void requestReevaluationWithDelay(Core360User triggerDriver, long delayMillisecond);

    Observable<Core360User> observeRuleRelevantTriggersForDrivers();

    /**
     * Register request Eldevent changed. This should be triggered only by system. Manuel changes by driver {@link #requestReevaluation(Core360User)}
     */
    void registerEventSaved(EldEvent eldEvent);

    Observable<EldEvent> observeNewestEldEventSaved();

    void registerEventDaySaved(EldEventDay eventDay);

    Observable<EldEvent> observeEldEventSaved();

    Observable<EldEventDay> observeEldEventDaySaved();

    /**
     * EldContextDataAccessImpl.observeAllSourceDriverChange calls this with a null vehicle id and
     * event type "rulesetChange" as one of its change triggers.
     */
    Observable<EldEvent> observeNewestEldEventSaved(String vehicleId, String eventType);

    /**
     * This trigger will be triggered really late on every app start after driver data has been load
     */
    Observable<Core360User> observeDataLoadedTrigger();

    String getCachedStatusEventJson(String statusEventId);

    String getCachedRuleKit(String ruleSetId);
}
