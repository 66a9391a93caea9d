/*
 * Serves virtual files to the JavaScript rules engine: a path like "/rules/<id>.js" returns that
 * rule set's script source, and "/data/user/<driverId>/eld-events.json" returns the driver's
 * rules-relevant ELD events as JSON. Cached strings from EldDataChangeModel are preferred, and
 * blocking database queries are the fallback. Any other path returns null, and a recognised prefix
 * with no match or no data returns an empty JSON array.
 */
package com.renrorel.drive.modules.eld.models.rules;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LruCache;

import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.javascript.FileResolver;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.user.UserModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFileResolver implements FileResolver {

    private static final Logger log = LoggerFactory.getLogger(DataFileResolver.class);

    private static final String DATA_BASE_PATH               = "/data/";
    private static final String RULES_BASE_PATH              = "/rules/";
    private static final String USER_BASE_PATH               = DATA_BASE_PATH + "user/";
    /**
     * Group 1 captures what lies between prefix and suffix, so "/rules/abc.js" yields "abc" and
     * "/data/user/42/eld-events.json" yields "42".
     */
    private static final Pattern DATA_RULESET_PATTERN        = Pattern.compile("^" +RULES_BASE_PATH+ "(.*).js$");
    private static final Pattern DATA_USER_ELD_EVENTS_PATTERN = Pattern.compile("^" +USER_BASE_PATH+ "(.*)/eld-events.json$");

    private LruCache<String, EldRuleSet> ruleKitLruCache;
    private LruCache<String, List<EldEvent>> LruCache;
    private EldDataAccess eldDataAccess;
    private UserModel userModel;
    private EldDataChangeModel eldDataChangeModel;
    private String preloadedRuleKit;
    private List<EldEvent> preloadedEvents;

    public DataFileResolver(EldDataAccess eldDataAccess, UserModel userModel, EldDataChangeModel eldDataChangeModel) {
        this.ruleKitLruCache = new LruCache<>(5);//Cache only last 5 ruleKit/event attempts
        this.LruCache = new LruCache<>(5);//Cache only last 5 ruleKit/event attempts
        this.eldDataAccess = eldDataAccess;
        this.userModel = userModel;
        this.eldDataChangeModel = eldDataChangeModel;
    }

    @Nullable
    @WorkerThread
    @Override
    public InputStream resolve(@NonNull String path) {
        // Both branches block on database queries, so this must not run on the UI thread.
        RxHelper.assertNonUi(null);

        // The empty JSON array "[]" is the fallback for a path that doesn't match or for a lookup
        // that finds nothing.
        String response = new JSONArray().toString();

        // The rules prefix is tested first, so a path containing both prefixes is treated as a
        // rule set request.
        if (path.contains(RULES_BASE_PATH)){
            Matcher matcher = DATA_RULESET_PATTERN.matcher(path);
            if (matcher.find()){
                // blockingGet(response) returns "[]" when the rule set is absent; an error is
                // logged by doOnError and then surfaces from blockingGet.
                response = eldDataChangeModel.getCachedRuleKit(matcher.group(1)) != null
                    ? eldDataChangeModel.getCachedRuleKit(matcher.group(1))
                    : eldDataAccess.mayRuleSet(matcher.group(1))
                        .doOnError(error -> {log.error("resolve RuleSet error: ", error);})
                        .map(ruleSet -> ruleSet.getScript().getSrc())
                        .blockingGet(response);
            }

        }
        else if (path.contains(USER_BASE_PATH)){
            Matcher matcher = DATA_USER_ELD_EVENTS_PATTERN.matcher(path);
            if (matcher.find()){
                String driverId = matcher.group(1);
                // Only events of the listed types, or events whose status carries flags, are
                // serialised with Gson; an unknown user yields an empty Maybe and so "[]".
                response = eldDataChangeModel.getCachedStatusEventJson(driverId) != null
                        ? eldDataChangeModel.getCachedStatusEventJson(driverId)
                        : userModel.mayUserFromCurrentAccount(driverId)
                        .doOnError(error -> {log.error("resolve UserFromCurrentAccount error: ", error);})
                        .flatMapSingleElement(
                                user -> eldDataAccess.getEldEventsRulesEngineRelevant(user.getUserId())
                                        .filter( event -> "adverseConditions".equals(event.getEventType())
                                                        || "hosViolation".equals(event.getEventType())
                                                        || "hosBigDayElected".equals(event.getEventType())
                                                        || "hosBigDayApplied".equals(event.getEventType())
                                                        || (event.getStatus() != null && event.getStatus().getFlags() != null)
                                        )
                                        .toList()
                                        .map(eldEvents -> GsonHelper.getDefaultGson().toJson(eldEvents))
                                        .doOnError(error -> {log.error("resolve EldEvents fallback error: ", error);})
                        )
                        .blockingGet(response);

            }
        }
        else {
            // Null tells the caller this resolver does not handle the path.
            return null;
        }

        // getBytes uses the platform default charset.
        return new ByteArrayInputStream(response.getBytes());
    }
}
