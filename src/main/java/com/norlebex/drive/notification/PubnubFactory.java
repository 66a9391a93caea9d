package com.norlebex.drive.notification;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNReconnectionPolicy;

public class PubnubFactory {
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

    return new PubNub(config);
  }
}
