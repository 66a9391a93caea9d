/*
 * Static source of fixed ELD sample data. It returns an empty rule-set list, one event built from
 * a fixed driving status and the given user's id, a fixed list of status names, and fixed on-duty
 * flags and status.
 */
package com.renrorel.drive.modules.eld.mock;

import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Mock class */
@Deprecated
public final class MockEldDataModel {
    /**
     * A private constructor blocks instances, since every member is static.
     */
    private MockEldDataModel() {
    }

    public static Maybe<List<EldRuleSet>> getEldRuleSet(Core360User user) {
        // Each call emits a new empty list, whatever the user.
        return Maybe.just(new ArrayList<>());
    }

    public static Maybe<EldEvent> getEldEvent(Core360User user) {
        EldEventBuilder builder = new EldEventBuilder();
        builder.setStatus(new CurrentEldStatus(
                null,
                "Driving",
                "Naturally Awesome",
                new HashSet<String>(Arrays.asList(
                        "moving",
                        "inControl"
                )),
                null));
        // The user must be non-null, since its id is read here.
        builder.setPersonId(user.getUserId());
        return Maybe.just(builder.build());
    }

    public static Maybe<List<String>> getStatuses(Core360User user) {
        // fromCallable builds the list on each subscription; Arrays.asList gives a fixed-size
        // list, so adding or removing items throws.
        return Maybe.fromCallable(
                () -> Arrays.asList(
                        "On Duty",
                        "Sleeper Berth",
                        "Off Duty",
                        "Driving",
                        "Personal Conveyance",
                        "Yard Moves"
                )
        );
    }

    public static ArrayList<String> getCurrentStatusFlags() {
        // A new mutable list is built on each call, so callers may change it freely.
        ArrayList<String> flags = new ArrayList<String>();
        flags.add("onDuty");
        flags.add("inControl");
        return flags;
    }

    public static Maybe<CurrentEldStatus> getCurrentStatus() {
        return Maybe.just(new CurrentEldStatus(
                null,
                "statusOnDutyNotDriving",
                null,
                new HashSet<String>(Arrays.asList(
                        "onDuty",
                        "inControl"
                )),
                null));
    }
}
