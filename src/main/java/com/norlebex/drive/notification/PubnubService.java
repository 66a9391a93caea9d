/*
 * Keeps a started Android service subscribed to PubNub channels for the current account and
 * device, passes incoming JSON messages to the notification handler, and announces connection
 * state as sticky broadcasts. subscribeToPubnubChannels derives credentials and the channel set
 * from the account, and keeps the live client when the values stored in shared preferences still
 * match; otherwise it rebuilds the client. The subscribe callback keeps connectedChannels up to
 * date and routes each status change through a debouncer into updateConnection. updateConnection
 * compares connectedChannels with expectedChannels and calls onConnected or onDisconnected.
 * Screen, foreground and account-change listeners drop the subscription when no driver is signed
 * in, and resubscribe when the app is visible again.
 */
package com.norlebex.drive.notification;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.gson.JsonElement;
import com.norlebex.drive.account.Device;
import com.norlebex.drive.account.Notification;
import com.norlebex.drive.account.receivers.NetworkConnectionReceiver;
import com.norlebex.drive.account.datasync.NotificationRestClient;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Debouncer;
import com.norlebex.drive.lib.DebouncerCallback;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.Foreground;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.helpers.SyncHelper;
import com.norlebex.drive.modules.account.AccountHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OriginSourceConstants;
import com.norlebex.drive.modules.user.DriverModel;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNErrorData;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubnubService extends Service {
  private static final String DEFAULT_PUBNUB_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";

  /**
   * Boolean extra read only on ACTION_RECONNECT intents; when true, onStartCommand fetches missing
   * notifications through the rest client.
   */
  public static final String PUBNUB_FORCE_NOTIFICATIONS_CHECK = "force_notifications_check";
  public static final String ACTION_RECONNECT = "RECONNECT";

  public final static int PNERR_HTTP_SUBSCRIBE_TIMEOUT = 130;
  private static final Set<Integer> ignoredErrors = new HashSet<Integer>() {{
    add(PNERR_HTTP_SUBSCRIBE_TIMEOUT);
    add(100);
    add(104);
    add(111);
    add(109);
    add(128);
  }};
  /**
   * Five minutes, or 300000 ms. A reconnect after a longer outage refetches missing notifications.
   */
  private static final long DISCONNECTION_THRESHOLD_MILLISECONDS = 1000 * 60 * 5;

  private static final Logger log = LoggerFactory.getLogger(PubnubService.class);
  private static final String TAG = "pubnub";

  private final PubnubFactory pubnubFactory;

  private PubNub pubnub;

  /**
   * Rebuilt on each fresh subscription. Together with connectedChannels, it defines "connected" as
   * every expected channel being reported connected.
   */
  private final Set<String> expectedChannels = new HashSet<>();
  private final Set<String> connectedChannels = new HashSet<>();

  private DriverModel driverModel;

  private final DebouncerCallback<Integer> updateConnectionDebouncerCallback = new DebouncerCallback<Integer>() {
    @Override
    public void call(Integer message) {
      updateConnection();
    }
  };

  /**
   * Status callbacks go through this debouncer instead of calling updateConnection directly.
   * Connect events use the constructor's 1000 value, while disconnect-type events and the initial
   * subscribe pass 5000.
   */
  private final Debouncer<Integer> updateConnectionDebouncer = new Debouncer<>(updateConnectionDebouncerCallback, 1000);

  /**
   * Re-runs the subscription, which returns early when the account's stored credentials are
   * unchanged.
   */
  private final AccountHelper.AccountReceiver accountChangedReceiver = new AccountHelper.AccountReceiver() {
    @Override
    protected void accountReceived(Core360Account account) {
      log.debug("accountChangedReceiver notified");
      subscribeToPubnubChannels();
    }
  };

  private NotificationRestClient restClient;

  protected BroadcastReceiver screenOnChangedReceiver;
  private final NetworkConnectionReceiver networkConnectionReceiver = new NetworkConnectionReceiver();
  private AccountModel accountModel;
  private PowerManager powerManager;

  /**
   * Null until the first evaluation, so the first onConnected always fetches missing
   * notifications.
   */
  private Boolean isConnected;
  private Date whenDisconnected;
  private boolean isCreated;

  public PubnubService(PubnubFactory pubnubFactory) {
    this.pubnubFactory = pubnubFactory;

    // Screen off with no driver ids for the current account drops the subscription. Screen on
    // while in the foreground resubscribes if any expected channel is missing. Foreground.get can
    // throw IllegalStateException, which is logged and ignored.
    screenOnChangedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (!isInteractive()) {
          // driverModel and accountModel are assigned in onCreate, which is also where this
          // receiver is registered, so both are set when it runs.
          List<String> driverIds = driverModel.getDriverIds(accountModel.getCurrentAccountLegacy());
          if (pubnub != null && (driverIds == null || driverIds.size() == 0)) {
            log.info("Screen off + signed out -> unsubscribe from all channels");
            disconnect();
          }
        } else {
          try {
            if (Foreground.get(context).isForeground()) {
              if (!connectedChannels.containsAll(expectedChannels)) {
                log.info("Screen on & foreground -> reconnect to pubnub");
                subscribeToPubnubChannels();
              }
            }
          } catch (IllegalStateException e) {
            log.warn("Foreground.get error " + e.getMessage());
          }
        }
      }
    };
  }

  /**
   * Android creates services through a no-argument constructor; this one supplies the default
   * factory.
   */
  public PubnubService() {
    this(new PubnubFactory());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    log.info("onCreate instance: {}", hashCode());

    accountModel = LegacyApplication.getAppComponent(this).accountModel();

    driverModel = LegacyApplication.getAppComponent(this).driverModel();

    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

    // Must come after accountModel is assigned. It also creates restClient, which onStartCommand
    // and onConnected call.
    subscribeToPubnubChannels();

    AccountHelper.listenAccountChanged(this, accountModel, accountChangedReceiver);

    IntentFilter screenBroadcastFilters = new IntentFilter();
    screenBroadcastFilters.addAction(Intent.ACTION_SCREEN_ON);
    screenBroadcastFilters.addAction(Intent.ACTION_SCREEN_OFF);

    registerReceiver(screenOnChangedReceiver, screenBroadcastFilters);

    // Connectivity changes and the app's own push state broadcasts reach only receivers
    // registered in code.
    IntentFilter networkFilters = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    networkFilters.addAction(NetworkConnectionReceiver.ACTION_PUBNUB_CONNECTED);
    networkFilters.addAction(NetworkConnectionReceiver.ACTION_PUBNUB_DISCONNECTED);
    registerReceiver(networkConnectionReceiver, networkFilters);

    try {
      Foreground.get(this).addListener(foregroundListener);
    } catch (IllegalStateException e) {
      log.warn("Foreground.get error ", e);
    }

    // Lets onDestroy unregister the receivers only when onCreate got this far; unregistering a
    // receiver that was never registered throws.
    isCreated = true;
  }

  //this method is called when we start our service using startService. Which means this method could be called multiple times
  //avoid adding any code here that could cause issues
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // fire a request to get missing notification

    if (intent != null) {
      String action = intent.getAction();
      // Other actions, and RECONNECT without the extra set to true, do nothing here beyond the
      // default return.
      if (ACTION_RECONNECT.equals(action)) {
        if (intent.getBooleanExtra(PUBNUB_FORCE_NOTIFICATIONS_CHECK, false)) restClient.retrieveAndProcessMissingNotifications();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    log.info("onDestroy instance: {}", hashCode());

    if (isCreated) {
      try {
        Foreground.get(this).removeListener(foregroundListener);
      } catch (IllegalStateException e) {
        log.warn("Foreground.get error", e);
      }

      unregisterReceiver(screenOnChangedReceiver);
      unregisterReceiver(accountChangedReceiver);
      unregisterReceiver(networkConnectionReceiver);
    }

    // Runs even when onCreate did not finish; disconnect handles a null client.
    disconnect();
    isCreated = false;

    super.onDestroy();
  }

  private void subscribeToPubnubChannels() {
    log.debug("subscribeToPubnubChannels");

    Core360Account account = accountModel.getCurrentAccountLegacy();
    // Without an account, both account channels become "account-unprovisioned" and collapse to one
    // set entry, and the uuid is built from the product and the serial because deviceId stays
    // null.
    String accountId = "unprovisioned";
    String ibrightId = "unprovisioned";
    String deviceId = null;
    String subscribeKey = DEFAULT_PUBNUB_KEY;

    if (account != null) {
      accountId = account.getId();
      ibrightId = account.getIbrightId();
      deviceId = account.getDeviceId();
      subscribeKey = account.getSubscriptionKey();
    }

    // An account can supply a null ibrightId; this keeps the channel name and the stored value
    // defined.
    if (ibrightId == null) {
      ibrightId = "unprovisioned";
    }

    // Rebuilt on every call, including the early return below, so message handling always uses the
    // current account.
    restClient = new NotificationRestClient(getApplicationContext(), account);

    SharedPreferences pref = getSharedPreferences(TAG, Context.MODE_PRIVATE);
    if (pubnub != null) {
      // The four values derived above are compared with those stored by the last subscription. If
      // all match and a client is live, the existing subscription stays. The check needs pubnub !=
      // null, so a new service instance always subscribes despite the stored values.
      if (StringHelper.equals(pref.getString(OriginSourceConstants.ORIGIN_TYPE.CORE360.toString(), null), accountId)
        && StringHelper.equals(pref.getString(OriginSourceConstants.ORIGIN_TYPE.IBRIGHT.toString(), null), ibrightId)
        && StringHelper.equals(pref.getString("_id", null), deviceId)
        && StringHelper.equals(pref.getString("pubnub_subscribe_key", null), subscribeKey)) {
        return;
      } else {
        // credentials have changed, so unsubscribe from the channels
        disconnect();
      }
    }

    // Stored before subscribing so the next call compares against the credentials this client
    // uses.
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(OriginSourceConstants.ORIGIN_TYPE.CORE360.toString(), accountId);
    editor.putString(OriginSourceConstants.ORIGIN_TYPE.IBRIGHT.toString(), ibrightId);
    editor.putString("_id", deviceId);
    editor.putString("pubnub_subscribe_key", subscribeKey);
    editor.apply();

    expectedChannels.clear();
    expectedChannels.add("global");
    // Dots become underscores in channel names, for example account id "a.b" gives "account-a_b".
    expectedChannels.add("account-" + accountId.replace('.', '_'));
    expectedChannels.add("account-" + ibrightId.replace('.', '_'));

    String uuid = null;

    // A device channel is added only for a non-empty device id. Example: account "A1" with device
    // "d7" gives uuid "A1/d7" and channel "device-d7".
    if (StringHelper.isNullOrEmpty(deviceId)) {
      uuid = Build.PRODUCT + "/" + Device.getSerial(this);
    } else {
      uuid = accountId + "/" + deviceId;
      expectedChannels.add("device-" + deviceId);
    }

    List<String> channels = new ArrayList<>();
    channels.addAll(expectedChannels);

    // No publish key is given, so this client is configured only to receive.
    pubnub = pubnubFactory.create(null, subscribeKey, uuid);
    log.info("Subscribing to:\n" + StringHelper.join("\n", channels));


    // Starts an updateConnection through the debouncer with the longer interval, so state gets
    // evaluated even if no status callback follows.
    updateConnectionDebouncer.call(1, 5000);

    // Registered before subscribe executes, so the first connected status is seen.
    pubnub.addListener(new SubscribeCallback() {
      @Override
      public void status(PubNub pubnub, PNStatus status) {
        switch (status.getCategory()) {
          case PNDisconnectedCategory:
            connectedChannels.removeAll(status.getAffectedChannels());
            // wait for the reconnection for a while
            updateConnectionDebouncer.call(1, 5000);
            break;
          case PNConnectedCategory:
          case PNReconnectedCategory:
            // Also suggests a sync on every connect or reconnect, alongside the one onConnected
            // suggests.
            connectedChannels.addAll(status.getAffectedChannels());
            updateConnectionDebouncer.call(1);
            SyncHelper.suggestSync(PubnubService.this);
            break;
          case PNUnexpectedDisconnectCategory:
            // The whole connection is lost, so no channel counts as connected until a reconnect.
            connectedChannels.clear();
            updateConnectionDebouncer.call(1, 5000);
            PNErrorData errorData = status.getErrorData();
            if (errorData != null) {
              RemoteLog.e(TAG, "Pubnub unexpected disconnect error: " + errorData.getInformation());

            }
            break;
          default:
            log.warn("pubnub unhandled status update: {}", status.getCategory());
            break;
        }
      }

      @Override
      public void message(PubNub pubnub, PNMessageResult message) {
        Date receiveDate = new Date();
        String channel = message.getChannel();
        JsonElement content = message.getMessage();

        // Only JSON objects reach the notification handler. When a "sent" ISO date is present, the
        // delay is logged in seconds: sent at 10:00:00.000 and received at 10:00:01.500 logs 1.5.
        if (content.isJsonObject()) {
          log.info("successCallback {}", channel);
          try {
            JSONObject messageJSON = new JSONObject(content.getAsJsonObject().toString());
            if (messageJSON.has("sent")) {
              Date sentDate = DateHelper.parseIsoDate(messageJSON.getString("sent"));
              long delay = receiveDate.getTime() - sentDate.getTime();
              log.info("{} delay {}", DateHelper.formatIsoUtcDate(receiveDate), (float) delay / 1000.0);
            }
            Notification.get(PubnubService.this).onNotification(restClient, messageJSON);
          } catch (JSONException e) {
            log.error("message can not convert to json: {}", content.toString());
          } catch (Exception e) {
            log.error("error parsing the JSON '" + message + "' ", e);
          }
        } else {
          log.warn("non-json received: {} {}", channel, message);
        }
      }

      @Override
      public void presence(PubNub pubnub, PNPresenceEventResult presence) {
      }
    });

    pubnub.subscribe()
        .channels(channels)
        .execute();
  }

  /**
   * Clears connectedChannels but keeps expectedChannels, so the next updateConnection reports
   * disconnected until new connect statuses arrive.
   */
  private void disconnect() {
    if (pubnub != null) {
      pubnub.unsubscribeAll();

      pubnub = null;
    }
    connectedChannels.clear();
  }

  private boolean isInteractive() {
    // PowerManager.isInteractive exists from API 20 (KITKAT_WATCH); older devices use isScreenOn.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
      return powerManager.isScreenOn();
    } else {
      return powerManager.isInteractive();
    }
  }

  /**
   * Example: expected {global, account-x, device-d} and connected {global, account-x} give
   * onDisconnected.
   */
  private void updateConnection() {
    if (connectedChannels.containsAll(expectedChannels)) {
      onConnected();
    } else {
      onDisconnected();
    }
  }


  /**
   * Synchronized with onDisconnected so the isConnected and whenDisconnected updates don't
   * interleave. After a disconnect, a reconnect 6 minutes later refetches missing notifications,
   * while one after 2 minutes does not. The broadcast and sync suggestion happen on every call.
   */
  private synchronized void onConnected() {

    // first time connected
    if (isConnected == null) {
      isConnected = true;

      restClient.retrieveAndProcessMissingNotifications();
    }

    if (!isConnected) {
      isConnected = true;

      // check notifications if it has more than x minutes disconnected
      if (new Date().getTime() - whenDisconnected.getTime() > DISCONNECTION_THRESHOLD_MILLISECONDS) {
        restClient.retrieveAndProcessMissingNotifications();
      }
    }

    broadcastPubnubConnection();

    SyncHelper.suggestSync(this);
  }

  private synchronized void onDisconnected() {
    // Stamps the time only on a transition into disconnected, so repeated evaluations keep the
    // start of the outage and the threshold measures its full length.
    if (isConnected == null || isConnected) {
      whenDisconnected = new Date();
      isConnected = false;
    }

    broadcastPubnubDisconnection();
  }

  private void broadcastPubnubConnection() {
    // Removing the opposite sticky intent first leaves only one of the two state intents sticky at
    // a time.
    removeStickyBroadcast(new Intent("com.renrorel.drive.PUBNUB_DISCONNECTED"));
    sendStickyBroadcast(new Intent("com.renrorel.drive.PUBNUB_CONNECTED"));
  }

  private void broadcastPubnubDisconnection() {
    removeStickyBroadcast(new Intent("com.renrorel.drive.PUBNUB_CONNECTED"));
    sendStickyBroadcast(new Intent("com.renrorel.drive.PUBNUB_DISCONNECTED"));
  }

  /**
   * Mirrors the screen receiver. Coming to the foreground resubscribes only while the screen is
   * interactive, and going to the background with no signed-in driver drops the subscription.
   */
  private final Foreground.Listener foregroundListener = new Foreground.Listener() {
    @Override
    public void onBecameForeground() {
      if (isInteractive()) {
        if (!connectedChannels.containsAll(expectedChannels)) {
          log.info("Foreground & screen on -> reconnect to pubnub");
          subscribeToPubnubChannels();
        }
      }
    }

    @Override
    public void onBecameBackground() {
      List<String> driverIds = driverModel.getDriverIds(accountModel.getCurrentAccountLegacy());
      if (pubnub != null && (driverIds == null || driverIds.size() == 0)) {
        log.info("Background + signed out -> unsubscribe from all channels");
        disconnect();
      }
    }
  };
}
