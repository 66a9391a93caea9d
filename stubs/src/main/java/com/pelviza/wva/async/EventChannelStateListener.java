package com.pelviza.wva.async;

import com.pelviza.wva.WVA;

import java.io.IOException;

/** Stand-in for the WVA library (not served): state changes of the TCP event channel. */
public abstract class EventChannelStateListener {

    public void onConnected(WVA device) {
    }

    public void onError(WVA device, IOException error) {
    }

    public void onRemoteClose(WVA device, int port) {
    }

    public void onFailedConnection(WVA device, int port) {
    }

    /** Connects the event channel again after the delay, with this listener. */
    public void reconnectAfter(final WVA device, final long delayMillis, final int port) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(delayMillis);
                device.connectEventChannel(port, this);
            } catch (InterruptedException ignored) {
            }
        }, "wva-reconnect");
        thread.setDaemon(true);
        thread.start();
    }
}
