/*
 * Single-method contract for speaking a text message.
 */
package com.renrorel.drive.modules.speech;

public interface SpeechService {
	void speak(String message);
}
