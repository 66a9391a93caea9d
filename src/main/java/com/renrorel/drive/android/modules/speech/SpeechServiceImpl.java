/*
 * Speaks text through the platform text-to-speech engine on the notification audio stream. Text
 * given before the engine reports a successful init is held in queue. onInit then marks the
 * service ready and speaks the held text as one utterance. The queue's monitor guards both ready
 * and queue, so speak and onInit never interleave.
 */
package com.renrorel.drive.android.modules.speech;

import android.app.Application;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.renrorel.drive.modules.speech.SpeechService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeechServiceImpl implements SpeechService, TextToSpeech.OnInitListener {

    private static final Logger log = LoggerFactory.getLogger(SpeechServiceImpl.class);

    /**
     * Shared by every instance, and each constructor writes the same stream setting into it.
     */
    private static final HashMap<String, String> TTS_PARAMS = new HashMap<>();

    private TextToSpeech textToSpeech;
    private boolean ready;
    private final List<String> queue;

    public SpeechServiceImpl(Application application) {
        TTS_PARAMS.put(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.toString(AudioManager.STREAM_NOTIFICATION));
        ready = false;
        queue = new ArrayList<>();

        this.textToSpeech = new TextToSpeech(application, this);

        if (ready) {
            synchronized (queue) {
                this.speakQueuedText();
            }
        }
    }

    @Override
    public void speak(String text) {
        synchronized (queue) {
            if (ready) {
                log.trace("Preparing to speak: {}", text);

                // QUEUE_ADD adds this text after whatever the engine is already saying instead of
                // cutting it off.
                textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, TTS_PARAMS);
            } else {
                log.trace("Queuing speech: {}", text);

                this.queue.add(text);
            }
        }
    }

    private void speakQueuedText() {
        if (this.queue.isEmpty()) {
            return;
        }

        // Joins the held lines with newlines, so they reach the engine as one request.
        StringBuilder sb = new StringBuilder();

        for (String text : queue) {
            sb.append(text);
            sb.append("\n");
        }

        textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, TTS_PARAMS);
    }

    @Override
    public void onInit(int status) {
        // On failure ready stays false, so every later speak call only adds to the queue.
        if (status == TextToSpeech.SUCCESS) {
            log.trace("Initialized");

            if (this.textToSpeech == null) {
                return;
            }

            synchronized (this.queue) {
                this.ready = true;
                this.speakQueuedText();
            }
        }
        else {
            log.error("Initialization failed");
        }
    }
}
