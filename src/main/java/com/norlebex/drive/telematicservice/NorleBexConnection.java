/*
 * Defines the operations the service calls on a link to a telematic unit: starting and
 * disconnecting it, adding and removing plugin subscriptions, checking state, switching driver
 * authentication, and reading its channels and configuration.
 */
package com.norlebex.drive.telematicservice;

import com.norlebex.drive.telematicservice.subscriptions.Subscription;

import java.io.IOException;

import org.json.JSONObject;

public interface NorleBexConnection {
    void start();
    void addPluginSubscription(Subscription subscription) throws IOException;
    void removePluginSubscription(Subscription subscription) throws IOException;
    void disconnect();
    boolean isConnecting();
    boolean isConnected();
    void onDestroy();
    void authenticateDriver();
    void unauthenticateDriver();
    String[] getChannels();
    JSONObject getConnectionConfig();
}
