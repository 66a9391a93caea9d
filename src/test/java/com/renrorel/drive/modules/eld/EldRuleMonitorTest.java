/*
 * Checks the hours-of-service rule monitor: the first evaluation after sign-in is the engine's
 * fallback result for the driver's rule set, it is cached so repeated reads return the same
 * instance, and a scheduled re-evaluation publishes a new output that then becomes the cached one.
 * It also loads the page's script and data paths through JavascriptWebViewClient with the real
 * data and asset resolvers. Reads happen on worker threads while the test thread advances the Rx
 * clock and runs the main looper.
 */
package com.renrorel.drive.modules.eld;

import android.webkit.WebResourceResponse;

import com.norlebex.drive.modules.user.Core360User;
import com.renrorel.drive.android.modules.javascript.AssetFileResolver;
import com.renrorel.drive.modules.eld.data.monitor.EldRuleEvaluationOutput;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.DataFileResolver;
import com.renrorel.drive.modules.eld.models.rules.EldRuleDisplayHelper;
import com.renrorel.drive.modules.javascript.JavascriptWebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.eld.EldFixture.*;
import static com.renrorel.drive.modules.eld.EldMonitorTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Hours-of-service rule monitor: the driver's rule set is run through the page (the host's WebView runs no script, so
 * the engine's own 20 s fallback answers), the output is cached per driver, and the next evaluation is scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class EldRuleMonitorTest {
    private StandIn server;

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        if (server != null) server.stop();
    }

    @Test
    public void outputIsCachedPerDriverAndReevaluatedOnSchedule() throws Exception {
        server = startServer();
        TestScheduler clock = registerWithClock(server);
        Core360User ann = signIn();
        EldRuleMonitorModel rules = component().eldRuleMonitorModel();
        // A thread-safe list, since outputs may be published from the app's background threads.
        List<EldRuleEvaluationOutput> published = new CopyOnWriteArrayList<>();
        // Subscribed before the first read, so every output published from here on is captured.
        rules.observeRuleEvaluation().subscribe(published::add);

        EldRuleEvaluationOutput first = read(rules, ann, clock);
        assertEquals(RULE_SET, first.getRuleResult().getRulesetId());
        assertEquals("engine_disabled", first.getRuleResult().overall.resourceId);
        // The display helper turns the result's resource id into the text shown to the driver.
        assertEquals("Rules engine unavailable", new EldRuleDisplayHelper(component().resourceResolverModel())
                .getHosDescriptionResource(first.getRuleResult().overall.resourceId));
        // just signed in: the output is marked forced and another run is asked for 20 s later
        assertTrue(first.isForcedEvaluation());
        // A second read with no new evaluation must return the very same object: the per-driver
        // cache.
        assertSame(first, read(rules, ann, clock));

        // Baseline count, so the wait ends on the first output published after this point; at 5 s
        // a pass, the run asked for 20 s later needs about four passes.
        int before = published.size();
        waitFor(() -> {
            advance(clock, 5);
            return published.size() > before;
        });
        EldRuleEvaluationOutput next = published.get(published.size() - 1);
        assertEquals(ANN, next.getDriver().getUserId());
        assertNotSame(first, next);
        // The newly published output has replaced the cached one.
        assertSame(next, read(rules, ann, clock));

        // what the page loads (SystemJS adds .js to modules and .json to the driver's data) is answered
        JavascriptWebViewClient page = new JavascriptWebViewClient(null, new DataFileResolver(component().eldDataAccess(),
                component().userModel(), component().eldDataChangeModel()), new AssetFileResolver(app()));
        for (String path : new String[]{"lib/polyfills/promise.min.js", "system.js", "system-config.js", "util.js", "device.js"}) {
            // A length over 100 shows a real file was served rather than a short or empty answer.
            assertTrue(path, load(page, path).length() > 100);
        }
        assertTrue(load(page, "rules/" + RULE_SET + ".js").contains("exports.Rule="));
        // The driver's events are served as a JSON array.
        assertTrue(load(page, "data/user/" + ANN + "/eld-events.json").startsWith("["));
    }

    private static String load(JavascriptWebViewClient page, String path) throws Exception {
        AtomicReference<WebResourceResponse> response = new AtomicReference<>();
        // Called on its own thread with no view; join blocks the test thread without running the
        // main looper, so the resolvers must answer without it.
        Thread worker = new Thread(() -> response.set(page.shouldInterceptRequest(null, "https://intercept-me/" + path)));
        worker.start();
        worker.join();
        // The response and its data stream are used without a null check, so an unanswered path
        // fails here.
        return new String(response.get().getData().readAllBytes(), "UTF-8");
    }

    /** Reads the driver's output from a worker thread as the screens do, while the app's clock runs. */
    private static EldRuleEvaluationOutput read(EldRuleMonitorModel rules, Core360User driver, TestScheduler clock) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Subscribed on a new thread as the screens do; both value and error end the wait, and
        // each pass moves the clock one second.
        new Thread(() -> rules.getRuleEvaluationOutput(driver).subscribe(result::set, result::set)).start();
        waitFor(() -> {
            advance(clock, 1);
            return result.get() != null;
        });
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        return (EldRuleEvaluationOutput) result.get();
    }
}
