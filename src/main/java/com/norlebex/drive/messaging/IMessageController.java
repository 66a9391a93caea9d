/*
 * Receives copy-text, speak and navigate-to requests for one message.
 */
package com.norlebex.drive.messaging;

public interface IMessageController {
  void copyText(Message message);

  void speak(Message message);

  void navigateTo(Message message);
}
