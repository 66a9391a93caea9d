/*
 * Speaks the "text" extra of each start intent through TextToSpeech on the notification audio
 * stream. Start commands are handled directly in onStartCommand instead of on the IntentService
 * worker, and the service is sticky. Text that arrives before the engine is ready is queued.
 * onInit then speaks the whole queue as one newline-joined utterance.
 */
package com.norlebex.drive.dashboard.services;

import android.app.IntentService;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service that will speak text from anywhere.
 * <p/>
 * Send this an intent that contains the text to speak in the "text" parameter.
 */
@Deprecated
public class SpeechService extends IntentService implements TextToSpeech.OnInitListener {
    private static final Logger log = LoggerFactory.getLogger(SpeechService.class);
    private TextToSpeech textToSpeech;
    /**
     * ready and queue are read and changed only while holding the queue lock, which onInit and
     * speakText share.
     */
    private boolean ready = false;
    private final List<String> queue = new ArrayList<>();

    // TTS parameters, speak on the notification stream
    private final HashMap<String, String> ttsParams = new HashMap<String, String>() {{
        put(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.toString(AudioManager.STREAM_NOTIFICATION));
    }};

    public SpeechService() {
        super("SpeechService");
    }

    /**
     * Calling onHandleIntent here runs it on the main thread and skips super, so the intent never
     * reaches the worker queue. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        log.trace("onCreate");
        // Engine set-up is asynchronous: onInit reports the result later, and until then speakText
        // queues text.
        textToSpeech = new TextToSpeech(this, this);
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // On failure ready stays false, so all later text keeps being queued.
        if (status == TextToSpeech.SUCCESS) {
            log.trace("initialized");
            synchronized (queue) {
                ready = true;
                speakQueuedText();
            }
        } else {
            log.error("initialization failed!");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        speakText(intent.getStringExtra("text"));
    }

    private void speakText(String text) {
        synchronized (queue) {
            // Checking ready and queueing under one lock means text cannot be queued after onInit
            // has already spoken the queue and then be left unspoken.
            if (ready) {
                log.trace("preparing to speak: " + text);
                textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, ttsParams);
            } else {
                log.trace("queuing speech: " + text);
                queue.add(text);
            }
        }
    }

    /**
     * Called with the queue lock held. Each item is followed by a newline, e.g. "a" and "b" become
     * "a\nb\n", and QUEUE_ADD plays the result after any speech already playing.
     */
    private void speakQueuedText() {
        StringBuilder builder = new StringBuilder();
        for (String item : queue) {
            builder.append(item);
            builder.append("\n");
        }
        textToSpeech.speak(builder.toString(), TextToSpeech.QUEUE_ADD, ttsParams);
    }
}
