/*
 * Evaluates a driver's HOS rule set by building a JavaScript snippet that requires the rule class
 * and the driver's events, using module paths that line up with what DataFileResolver serves. The
 * snippet is run through JavascriptExecutorImpl with a 20-second limit. Any failure of that run
 * becomes an "engine disabled" result instead of an error, and every result returned is tagged
 * with the rule set id. Timezone and rule set lookups come first and feed values into the script
 * text.
 */
package com.renrorel.drive.modules.eld.models.rules;

import com.renrorel.drive.android.modules.javascript.AssetFileResolver;
import com.renrorel.drive.modules.eld.data.EldRuleResult;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.javascript.HtmlHostFactory;
import com.renrorel.drive.modules.javascript.JavascriptError;
import com.renrorel.drive.modules.javascript.JavascriptExecutor;
import com.renrorel.drive.modules.javascript.JavascriptExecutorImpl;
import com.renrorel.drive.modules.system.SchedulerProvider;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRuleModelImpl implements EldRuleModel {

    private static final Logger log = LoggerFactory.getLogger(EldRuleModelImpl.class);

    private String RULES_ENGINE_DISABLED_RESOURCE_SUFFIX = "engine_disabled";
    private SchedulerProvider schedulerProvider;
    private EldDataAccess eldDataAccess;
    private JavascriptExecutor javascript;
    private DataFileResolver dataResolver;

    public EldRuleModelImpl(
        HtmlHostFactory htmlHostFactory,
        AssetFileResolver assetResolver,
        DataFileResolver dataResolver,
        EldDataAccess eldDataAccess,
        SchedulerProvider schedulerProvider) {

        this.eldDataAccess = eldDataAccess;
        this.schedulerProvider = schedulerProvider;
        this.dataResolver = dataResolver;

        this.javascript = new JavascriptExecutorImpl(htmlHostFactory, dataResolver, assetResolver);
    }

    @Override
    public void initialize() {

    }

    @Override
    public Single<EldRuleResult> evaluate(String driverId, String ruleSetId, final Date startTime) {

        // The timezone is fetched before the rule set, and a missing rule set or a null script
        // leaves the Maybe empty; flatMapSingle then signals NoSuchElementException, which the
        // inner onErrorReturn does not cover.
        return eldDataAccess.getEldTimezone(driverId).flatMapMaybe(timeZone -> {
            return eldDataAccess.mayRuleSet(ruleSetId)
                  .flatMap(ruleSet -> {
                      log.info("ruleModel evaluate called for driverId: {}  in timezone {}", driverId, timeZone.getID());
                      if (ruleSet.getScript() == null) {
                          return Maybe.empty();
                      }

                      // The start time is embedded as epoch milliseconds and the timezone as its
                      // ID string, and the script's last statement passes the result to done.
                      return Maybe.just(
                          "var Rule = require('./rules/" + ruleSetId + "')."+ruleSet.getScript().getClassName()+";\n" +
                          "var parseDriverLogs = require('./device').parseDriverLogs;\n" +
                          "var rawData = require('./data/user/" + driverId +"/eld-events');\n" +
                          "console.log('number of events: ' + rawData.length);\n" +
                          "var logs = parseDriverLogs(rawData);\n" +
                          "var rule = new Rule({});\n" +
                          "var start = new Date().getTime();\n" +
                          "var result = rule.process(new Date(" + startTime.getTime() + "), logs, '" + timeZone.getID() + "');\n" +
                          "console.log('process duration = ' + (new Date().getTime() - start));\n" +
                          "done(null, result);"
                      );
                  });
        })
        .doOnSuccess(log::trace)
        .flatMapSingle(
            script -> javascript
                .run(EldRuleResult.class, script, 20, TimeUnit.SECONDS)
                .doOnError(error -> {
                    if (error instanceof JavascriptError) {
                        log.error("Rules Engine js run error: {}", error.getMessage());
                    } else {
                        log.error("Rules Engine error: ", error);
                    }
                })
                .onErrorReturn(e -> getUpdateRequiredResult())
                .map(eldRuleResult -> {
                    eldRuleResult.getHosViolations();
                    return eldRuleResult;
                })
                .subscribeOn(schedulerProvider.ui())
        )
        .map(eldRuleResult -> {
            // Runs for both real and fallback results, so every emitted result carries the rule
            // set id.
            eldRuleResult.assignRuleSetId(ruleSetId);
            return eldRuleResult;
        });
    }

    /**
     * The fallback has all counts zero and an empty description, so EldRuleDisplayHelper shows the
     * "hos_rules_engine_disabled" string if that resource exists.
     */
    private EldRuleResult getUpdateRequiredResult() {
        EldRuleResult eldRuleResult = new EldRuleResult();

        eldRuleResult.overall = new EldRuleResult.Burndown(
            0,
            0,
            false,
            false,
            "",
            RULES_ENGINE_DISABLED_RESOURCE_SUFFIX
        );

        return eldRuleResult;
    }

    @Override
    public void dispose() {

    }
}
