package com.renrorel.drive.modules.tracking;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.LoggingHelper;
import com.norlebex.drive.lib.logging.LoggingSyncService;
import com.renrorel.drive.R;
import com.renrorel.drive.android.MainService;
import com.renrorel.drive.android.modules.datasync.QueueSyncService;
import com.renrorel.drive.android.modules.storage.data.BlobStorageResult;
import com.renrorel.drive.android.modules.tracking.activities.TrackingDiagnosticActivity;
import com.renrorel.drive.modules.cards.SimpleCard;
import com.renrorel.drive.modules.diagnostics.LogDiagnosticsModel;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.reactivex.observers.TestObserver;
import com.renrorel.drive.modules.dvir.DvirFixture;
import stubs.server.StandIn;

import static com.renrorel.drive.modules.dvir.DvirFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tracking logs, remote log lines and report log files reaching the stand-ins; a card's speech. */
@RunWith(RobolectricTestRunner.class)
public class TrackingLogsTest {
    private StandIn server;

    @Before
    public void startServers() throws Exception {
        server = start();
        for (String setting : server.appSettings()) {
            // Drops the first two characters and splits at the first '=' only, so values may
            // themselves contain '='; every setting must have an '=' after those characters.
            String[] kv = setting.substring(2).split("=", 2);
            System.setProperty(kv[0], kv[1]);
        }
    }

    @After
    public void stop() {
        DvirFixture.end(server);
    }

    @Test
    public void manualTrackingLogIsPostedToTheServer() throws Exception {
        signIn(server);
        // A one-minute period, which the diagnostic screen must show as "1 minute" before the test
        // goes on.
        policy(server, TrackingModel.CONFIG_TRACKING, "{\"isEnabled\":true,\"periodMinutes\":1}");
        Robolectric.buildService(MainService.class).create();
        TrackingDiagnosticActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), TrackingDiagnosticActivity.class));
        TextView period = screen.findViewById(R.id.text_period);
        waitFor(() -> period.isShown() && "1 minute".equals(period.getText().toString()));

        // The options menu is created later than the screen, so the test waits for it before
        // firing the manual-log action.
        waitFor(() -> shadowOf(screen).getOptionsMenu() != null);
        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.action_tracking_manual_log, 0);
        waitFor(() -> {
            try {
                // The queue sync reruns on every pass, since the log may be queued after an
                // earlier pass; checked exceptions are wrapped because a BooleanSupplier cannot
                // throw them.
                syncService(QueueSyncService.class, "com.renrorel.drive.queue.provider");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return server.received("trackingLog").toString().contains("manual");
        });
    }

    @Test
    public void remoteLogLinesReachTheLogSink() throws Exception {
        register(server);
        // The logger lives in a static that outlives an earlier test's app.
        Field logger = RemoteLog.class.getDeclaredField("loggly");
        logger.setAccessible(true);
        logger.set(null, null);
        RemoteLog.init(RuntimeEnvironment.getApplication());
        RemoteLog.e("TrackingLogsTest", "lost the plot", new IllegalStateException("boom"));
        syncService(LoggingSyncService.class, "com.renrorel.drive.logging.provider");
        waitFor(() -> server.received("logs").toString().contains("lost the plot"));
    }

    @Test
    public void reportLogFilesAreUploadedToTheBlobStore() throws Exception {
        signIn(server);
        File log = new File(LoggingHelper.LOG_DIR, "drive-today.log");
        // Creates the log directory if it does not exist yet.
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "a line of today\n".getBytes(StandardCharsets.UTF_8));

        LogDiagnosticsModel logs = component().logDiagnosticModel();
        // test() subscribes at once; the result's container name builds the expected upload path,
        // which must have been hit exactly once.
        TestObserver<BlobStorageResult> upload = logs.storeAllLogToserver(logs.getContainerName()).test();
        waitFor(() -> upload.valueCount() == 1);
        assertEquals(1, server.received("azure/" + upload.values().get(0).getContainerName() + "/drive-today.log").size());
    }

    @Test
    public void cardIsSpokenEvenWhenItsSoundCannotPlay() {
        SimpleCard card = new SimpleCard("com.renrorel.drive.modules.cards", 77);
        card.title = "Low fuel";
        // The sound names a package that does not exist, so it cannot be played.
        card.sound = "no.such.package|audio/alert.ogg";
        card.speech = "Fuel is low";
        card.showPopup = false;
        component().cardModel().displayCard(card);
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the engine's init listener itself with SUCCESS, which lets the pending
        // speech go out.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken text is accepted with or without a trailing newline.
        waitFor(() -> "Fuel is low\n".equals(shadowOf(speech).getLastSpokenText())
                || "Fuel is low".equals(shadowOf(speech).getLastSpokenText()));
    }
}
