package com.norlebex.drive.notification;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNReconnectionPolicy;

public class PubnubFactory {
  /**
   * Setting that points the clients at another PubNub origin ("host:port", plain HTTP), such as a
   * stand-in on this machine.
   */
  public static final String ORIGIN_PROPERTY = "pubnub.origin";

  /**
   * TLS is on and the presence timeout is 300 seconds. PubnubService passes a null publish key, so
   * its clients only subscribe.
   */
  public PubNub create(String publish_key, String subscribe_key, String client_uuid) {
    PNConfiguration config = new PNConfiguration()
      .setPublishKey(publish_key)
      .setSubscribeKey(subscribe_key)
      .setSecure(true)
      .setUuid(client_uuid)
      .setReconnectionPolicy(PNReconnectionPolicy.LINEAR)
      .setPresenceTimeoutWithCustomInterval(300, 0)
      .setSupressLeaveEvents(true);
    String origin = System.getProperty(ORIGIN_PROPERTY);
    if (origin != null) {
      config.setOrigin(origin).setSecure(false);
    }

    return new PubNub(config);
  }
}
