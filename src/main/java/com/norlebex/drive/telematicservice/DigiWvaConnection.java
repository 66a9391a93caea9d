/*
 * Links the app to a WVA vehicle-data device over Wi-Fi Direct and relays the device's readings to
 * the TelematicService as TelematicData. run() starts a retry loop on a shared single-thread
 * scheduler. Each attemptConnection pass walks a staged pipeline: peer discovery, Wi-Fi Direct
 * connect, ADDP discovery, event channel, clock set, initial data fetch and change alarms.
 * Progress is recorded in two state enums so a later pass can skip a half that is already done.
 * Once every stage succeeds, the loop is cancelled, alarm events are turned into channel readings
 * through processEndPointData, and a broadcast receiver watches for Wi-Fi Direct changes that
 * restart the loop; disconnect() tears it all down.
 */
package com.norlebex.drive.telematicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.pelviza.addp.AddpClient;
import com.pelviza.addp.AddpDevice;
import com.pelviza.addp.DeviceFoundListener;
import com.pelviza.wva.WVA;
import com.pelviza.wva.async.AlarmType;
import com.pelviza.wva.async.EventChannelStateListener;
import com.pelviza.wva.async.EventFactory;
import com.pelviza.wva.async.VehicleDataEvent;
import com.pelviza.wva.async.VehicleDataListener;
import com.pelviza.wva.async.VehicleDataResponse;
import com.pelviza.wva.async.WvaCallback;
import com.pelviza.wva.exc.WvaHttpException;
import com.norlebex.drive.lib.logging.DiagnosticLogging;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.telematicservice.subscriptions.Subscription;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Extends Thread, but run() only schedules attempts on connectionWorker and returns at once, so
 * the pipeline and all its blocking latch waits execute on the scheduler thread, not on this one.
 */
public class DigiWvaConnection extends Thread implements NorleBexConnection {
    private final static String TAG = "DigiWvaConnection";

    private final static String END_POINT_HI_RES_TOTAL_DISTANCE = "HiResTotalDistance";
    private final static String END_POINT_TOTAL_DISTANCE = "TotalDistance";
    private final static String END_POINT_VEHICLE_SPEED = "VehicleSpeed";
    private final static String END_POINT_ENGINE_SPEED = "EngineSpeed";
    private final static String END_POINT_FUEL_LEVEL = "FuelLevel";
    private final static String END_POINT_PTO_STATUS = "PTOStatus";
    private final static String END_POINT_IGNITION_SWITCH_STATUS = "IgnitionSwitchStatus";

    /**
     * Order matters: HiResTotalDistance comes before TotalDistance, so during the initial fetch a
     * hi-res reading sets haveHiResDistance before the plain distance is handled, and the plain
     * value is then ignored. The same list drives alarm creation and alarm deletion.
     */
    private final static String[] endPoints = new String[]{END_POINT_HI_RES_TOTAL_DISTANCE, END_POINT_TOTAL_DISTANCE, END_POINT_VEHICLE_SPEED,
            END_POINT_ENGINE_SPEED, END_POINT_FUEL_LEVEL, END_POINT_IGNITION_SWITCH_STATUS, END_POINT_PTO_STATUS};

    private final static String CHANNEL_IS_MOVING = "IsMoving";
    private final static String CHANNEL_IS_ENGINE_RUNNING = "IsEngineRunning";
    private final static String CHANNEL_VEHICLE_SPEED = "VehicleSpeed";
    private final static String CHANNEL_ENGINE_SPEED = "EngineSpeed";
    private final static String CHANNEL_ODOMETER = "Odometer";
    private final static String CHANNEL_FUEL_LEVEL = "FuelLevel";
    private final static String CHANNEL_IS_IGNITION_ON = "IsIgnitionOn";
    private final static String CHANNEL_PTO_STATUS = "PTOStatus";

    private final static int MINIMUM_SECONDS_BETWEEN_DATA_UPDATE = 1;
    /**
     * Both thresholds are strict: a speed must be above 5 to count as moving and an engine speed
     * above 100 to count as running, so a speed of exactly 5 is still stationary.
     */
    private final static int IS_MOVING_THRESHOLD = 5;
    private final static int IS_ENGINE_RUNNING_THRESHOLD = 100;

    /**
     * With a fixed delay, 30 s pass between the end of one attempt and the start of the next. A
     * single attempt that waits out every latch can itself take about 570 s: 30 s for each of the
     * five single waits plus 7 × 30 s for each of the two per-endpoint loops.
     */
    private final static int CONNECTION_ATTEMPT_DELAY_SECONDS = 30;
    private final static int DISCOVER_WIFI_DIRECT_DEVICES_TIMEOUT_SECONDS = 30;
    private final static int CONNECT_ON_WIFI_DIRECT_CHANNEL_TIME_OUT_SECONDS = 30;
    private final static int DISCOVER_DIGIWVA_DEVICES_TIMEOUT_SECONDS = 30;
    private final static int CONNECT_TO_DIGIWVA_EVENT_CHANNEL_TIMEOUT_SECONDS = 30;
    private final static int SET_DIGIWVA_DEVICE_TIME_TIMEOUT_SECONDS = 30;
    private final static int RETRIEVE_DIGIWVA_VEHICLE_DATA_TIMEOUT_SECONDS = 30;
    private final static int ADD_DIGIWVA_VEHICLE_DATA_ALARMS_TIMEOUT_SECONDS = 30;

    /**
     * Can be overridden with the wva.address system property; it is only used as a reachability
     * probe when ADDP discovery does not find the device.
     */
    private final static String DIGI_WVA_WIFI_DIRECT_IP_ADDRESS = System.getProperty("wva.address", "192.168.43.1");
    private final static int DIGI_WVA_EVENT_CHANNEL_PORT = 5000;

    /**
     * Returned by getChannels() and passed with every disconnected notification, as the set of
     * channels this connection may publish.
     */
    private final static String[] telematicChannels = new String[]{CHANNEL_IS_MOVING, CHANNEL_IS_ENGINE_RUNNING, CHANNEL_VEHICLE_SPEED, CHANNEL_ENGINE_SPEED, CHANNEL_ODOMETER, CHANNEL_FUEL_LEVEL, CHANNEL_IS_IGNITION_ON, CHANNEL_PTO_STATUS};
    /**
     * Static, so every DigiWvaConnection instance shares one scheduler thread: attempts for
     * different vehicles run one after another, and one long blocking attempt delays the others.
     */
    private static final ScheduledExecutorService connectionWorker = Executors.newSingleThreadScheduledExecutor();

    private final Context context;
    private final Core360Account account;
    private final String vehicleId;
    private final JSONObject connectionConfig;
    private final String macAddress;
    private final String password;
    private final TelematicService telematicService;
    private WVA wva;
    private WifiP2pManager wifiDirectManager;
    private BroadcastReceiver wifiDirectChangeReceiver;
    private WifiP2pManager.Channel wifiDirectChannel;
    /**
     * These are progress markers for the two halves of the pipeline. attemptConnection only tests
     * the Wi-Fi Direct marker for CONNECTION_SUCCESS and the device marker for
     * VEHICLE_DATA_ALARMS_SUCCESS.
     */
    private WIFI_DIRECT_CONNECTION_STATE wifiDirectConnectionState;
    private DIGI_WVA_CONNECTION_STATE digiWvaConnectionState;
    private CONNECTION_STATE connectionState;
    /**
     * Set on the first hi-res distance reading and never cleared, so from then on TotalDistance
     * readings are dropped for the life of this object.
     */
    private boolean haveHiResDistance = false;
    /**
     * These hold the last derived states, so IsMoving and IsEngineRunning are emitted only on
     * transitions. Both start false, so a first reading that is stationary or stopped produces no
     * event.
     */
    private boolean wasEngineRunning = false;
    /**
     * Null stands for an unknown ignition state; while it is null, engine transitions are reported
     * as IsIgnitionOn true on start and a null value on stop.
     */
    private Boolean wasIgnitionOn = null;
    private boolean wasMoving = false;
    /**
     * Handle for the repeating attempt task; it is replaced on each restart and cancelled once
     * connected or on disconnect.
     */
    private volatile ScheduledFuture scheduleConnectionAttempt;
    private final Runnable connectionAttemptRunnable = () -> attemptConnection();

    public DigiWvaConnection(final Context context, final Core360Account account, final String vehicleId, final JSONObject connectionConfig, final TelematicService telematicService) {
        this.context = context;
        this.account = account;
        this.vehicleId = vehicleId;
        this.connectionConfig = connectionConfig;
        // The device MAC is read from the "ssid" config key and the WPS PIN from "password";
        // org.json optString gives an empty string when a key is absent.
        this.macAddress = connectionConfig.optString("ssid");
        this.password = connectionConfig.optString("password");
        this.telematicService = telematicService;

        // The Wi-Fi Direct channel is bound to the main looper, so the discoverPeers, requestPeers
        // and connect callbacks run on the main thread while the worker thread waits on a latch;
        // those waits can end early only if the main thread is free.
        wifiDirectManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        wifiDirectChannel = wifiDirectManager.initialize(context, context.getMainLooper(), null);
        wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.UNKNOWN;
        digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.UNKNOWN;
        connectionState = CONNECTION_STATE.NONE;
    }

    @Override
    public JSONObject getConnectionConfig() {
        return connectionConfig;
    }

    @Override
    public String[] getChannels() {
        return telematicChannels;
    }

    //isConnected() is true once we're actively communicating with the DigiWVA device over Wifi Direct
    //otherwise, we stay in a loop trying to reconnect
    @Override
    public boolean isConnected() {
        return connectionState == CONNECTION_STATE.CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    /**
     * Used only to label the start and stop log lines with the vehicle and MAC.
     */
    private String getThreadName() {
        return String.format("vehicle %s, mac %s", vehicleId, macAddress);
    }

    @Override
    public void run() {
        // Returns without scheduling anything, so connectionState stays NONE and isConnected()
        // stays false.
        if (macAddress == null) {
            logD("Not starting, MAC Address is null " + getThreadName());
            return;
        }

        logD("Starting " + getThreadName());
        beginConnectionAttemptScheduler();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public synchronized void disconnect() {
        logI("Disconnecting....");
        // Cancelling and unregistering first means neither a pending attempt nor a Wi-Fi Direct
        // broadcast can restart the loop while the device session is torn down.
        cancelConnectionAttemptScheduler();
        unregisterWifiDirectChangeReceiver();

        // wva is non-null only after some attempt reached the event-channel stage. Alarms are
        // deleted before the listeners and the channel go, using the same endPoints list that
        // created them.
        if (wva != null) {
            removeAllDigiWvaVehicleDataAlarms();
            wva.removeAllVehicleDataListeners();
            wva.disconnectEventChannel(true);
        }

        connectionState = CONNECTION_STATE.NONE;
        // This is reported even if no connection was ever made, because the state is reset
        // unconditionally.
        telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);
    }

    private void removeAllDigiWvaVehicleDataAlarms() {
        // Deletes the CHANGE alarm on every endpoint with no callback, so, unlike creation,
        // results are neither awaited nor checked.
        for (String endPoint : endPoints) {
            wva.deleteVehicleDataAlarm(endPoint, AlarmType.CHANGE);
        }
    }

    /**
     * Called from run() and from connectionLost(). It drops the receiver, cancels any earlier
     * schedule so only one loop is live, reports the unit as disconnected, and starts attempts
     * immediately with an initial delay of 0.
     */
    private synchronized void beginConnectionAttemptScheduler() {
        unregisterWifiDirectChangeReceiver();
        cancelConnectionAttemptScheduler();
        // Reported on every restart, including the first, so the service sees the unit as
        // disconnected until attemptConnection reports it as connected.
        telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);

        connectionState = CONNECTION_STATE.CONNECTING;
        scheduleConnectionAttempt = connectionWorker.scheduleWithFixedDelay(connectionAttemptRunnable, 0, CONNECTION_ATTEMPT_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Runs the stages in order and returns at the first failure, leaving the state fields for the
     * next scheduled run. The Wi-Fi Direct stages are skipped once they reach CONNECTION_SUCCESS.
     * If the device stages are unfinished, they restart from ADDP discovery even when an earlier
     * pass got partway. The method is synchronized, so it excludes disconnect() and the broadcast
     * handlers while it blocks.
     */
    private synchronized void attemptConnection() {
        connectionState = CONNECTION_STATE.CONNECTING;

        if (wifiDirectConnectionState != WIFI_DIRECT_CONNECTION_STATE.CONNECTION_SUCCESS) {
            final WifiP2pDevice wifiDirectDevice = discoverWifiDirectDevices();
            if (wifiDirectDevice == null) {
                return;
            }

            // The return value is not used; the state field set by connectOnWifiDirectChannel is
            // tested on the next check instead.
            connectOnWifiDirectChannel(wifiDirectDevice);
        }

        // This check is also reached right after a fresh Wi-Fi Direct connect, so a new connection
        // moves on to the device stages in the same pass.
        if (wifiDirectConnectionState == WIFI_DIRECT_CONNECTION_STATE.CONNECTION_SUCCESS) {
            if (digiWvaConnectionState != DIGI_WVA_CONNECTION_STATE.VEHICLE_DATA_ALARMS_SUCCESS) {
                final AddpDevice digiWvaDevice = discoverDigiWvaDevices();
                if (digiWvaDevice == null) {
                    return;
                }
                if (!connectToDigiWvaEventChannel(digiWvaDevice)) {
                    return;
                }
                if (!setDigiWvaDeviceTime()) {
                    return;
                }
                // The result is not checked: a failed initial fetch does not stop alarm creation,
                // and the state it records is overwritten by addDigiWvaVehicleDataAlarms.
                retrieveDigiWvaVehicleDataValues();
                if (!addDigiWvaVehicleDataAlarms()) {
                    return;
                }
            }
        }

        // Connected only when both halves are complete. cancel(false) is called from inside this
        // running pass: it lets the pass finish but stops further runs. The receiver is registered
        // only now, so Wi-Fi Direct broadcasts during attempts never reach connectionLost.
        if (wifiDirectConnectionState == WIFI_DIRECT_CONNECTION_STATE.CONNECTION_SUCCESS && digiWvaConnectionState == DIGI_WVA_CONNECTION_STATE.VEHICLE_DATA_ALARMS_SUCCESS) {
            setDigiWvaVehicleDataListener();
            connectionState = CONNECTION_STATE.CONNECTED;
            cancelConnectionAttemptScheduler();
            registerWifiDirectChangeReceiver();
            telematicService.onTelematicUnitConnected(account, vehicleId, false);
        }
    }

    private synchronized void cancelConnectionAttemptScheduler() {
        // cancel(false) does not interrupt a pass in progress, so any latch wait already underway
        // runs to its end.
        if (scheduleConnectionAttempt != null) {
            logI("Cancelling scheduled connection attempt");
            scheduleConnectionAttempt.cancel(false);
        }
    }

    /**
     * Starts peer discovery and, on success, scans the peer list for the configured MAC, compared
     * case-insensitively. The one-element arrays let the callbacks hand results back to this
     * waiting thread. The wait ends when the device is found, when discovery reports failure, or
     * after 30 s; if discovery succeeds but the MAC is not in the list, the full timeout passes.
     */
    private synchronized WifiP2pDevice discoverWifiDirectDevices() {
        logI("Wifi Direct Discovery Attempt....");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final WifiP2pDevice[] wifiDirectDevice = new WifiP2pDevice[]{null};

        wifiDirectManager.discoverPeers(wifiDirectChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // requestPeers delivers the peer list once, so a device that shows up after this
                // callback is not seen in this pass.
                wifiDirectManager.requestPeers(wifiDirectChannel, peers -> {
                    for (WifiP2pDevice device : peers.getDeviceList()) {
                        if (device.deviceAddress.toLowerCase().equals(macAddress.toLowerCase())) {
                            wifiDirectDevice[0] = device;
                            countDownLatch.countDown();
                            break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i) {
                logE("Wifi Direct Channel Connection Failure - " + getWifiDirectFailureReason(i), null);
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await(DISCOVER_WIFI_DIRECT_DEVICES_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logE("Wifi Direct Discovery Interrupted", e);
        }

        // Only whether a device was found decides the state; the device is returned with its
        // current status, which connectOnWifiDirectChannel checks first.
        if (wifiDirectDevice[0] != null) {
            wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.DISCOVERY_SUCCESS;
            logI("Wifi Direct Discovery Successful");
        } else {
            wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.DISCOVERY_FAILURE;
            logI("Wifi Direct Discovery Failure");
        }

        return wifiDirectDevice[0];
    }

    /**
     * Skips the connect when the peer already reports CONNECTED. Otherwise it requests a WPS
     * keypad connection using the configured PIN, and success is whatever onSuccess reports within
     * 30 s. onFailure only logs, so a rejected request returns false after the 30 s wait.
     */
    private synchronized boolean connectOnWifiDirectChannel(final WifiP2pDevice wifiDirectDevice) {
        if (wifiDirectDevice.status == WifiP2pDevice.CONNECTED) {
            wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.CONNECTION_SUCCESS;
            logI("Wifi Direct Channel Already Connected");
            return true;
        }

        logI("Wifi Direct Channel Connection Attempt...");
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = macAddress.toLowerCase();
        config.wps.setup = WpsInfo.KEYPAD;
        config.wps.pin = password;

        final boolean[] success = new boolean[]{false};

        wifiDirectManager.connect(wifiDirectChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                success[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(int i) {
                logE("Wifi Direct Channel Connection Failure - " + getWifiDirectFailureReason(i), null);
            }
        });

        try {
            countDownLatch.await(CONNECT_ON_WIFI_DIRECT_CHANNEL_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logE("Wifi Direct Channel Connection Interrupted", e);
        }

        if (success[0]) {
            wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.CONNECTION_SUCCESS;
            logI("Wifi Direct Channel Connection Successful");
        } else {
            wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.CONNECTION_FAILURE;
            logI("Wifi Direct Channel Connection Failure due to Timeout");
        }

        return success[0];
    }

    /**
     * Runs an ADDP search and keeps the device whose reported MAC string equals macAddress,
     * ignoring case; a later match overwrites an earlier one. The wait ends when the search
     * reports completion or after 30 s.
     */
    private synchronized AddpDevice discoverDigiWvaDevices() {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        logI("DigiWva Device discovery attempt...");
        final AddpClient addpClient = new AddpClient();
        final AddpDevice[] connectedDigiWvaDevice = new AddpDevice[]{null};

        addpClient.searchForDevicesAsync(new DeviceFoundListener() {
            @Override
            public void onFound(final String s, final AddpDevice addpDevice) {
                if (s.toLowerCase().equals(macAddress.toLowerCase())) {
                    connectedDigiWvaDevice[0] = addpDevice;
                }
            }

            @Override
            public void onSearchComplete() {
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await(DISCOVER_DIGIWVA_DEVICES_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logE("DigiWva Device Discovery Interrupted", e);
        }

        AddpDevice onlineDigiWvaDevice = null;

        if (connectedDigiWvaDevice[0] != null) {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.DIGI_WVA_DISCOVERY_SUCCESS;
            onlineDigiWvaDevice = connectedDigiWvaDevice[0];
            logI("DigiWva Device Discovery Successful");
        } else {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.DIGI_WVA_DISCOVERY_FAILURE;
            logI("DigiWva Device Discovery Failure");

            //If the device can't be reached over its static IP either, the Wifi Direct connection is treated as failed
            try {
                InetAddress address = InetAddress.getByName(DIGI_WVA_WIFI_DIRECT_IP_ADDRESS);
                // isReachable waits up to 5000 ms. If the address answers, Wi-Fi Direct stays at
                // CONNECTION_SUCCESS and the next pass retries only the device stages. If it does
                // not answer, or lookup throws, CONNECTION_FAILURE sends the next pass back to
                // peer discovery.
                if (address != null && !address.isReachable(5000)) {
                    wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.CONNECTION_FAILURE;
                    return null;
                }
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
                wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.CONNECTION_FAILURE;
                return null;
            }
        }

        return onlineDigiWvaDevice;
    }

    /**
     * Builds a new WVA client on every call, replacing any earlier one. It uses basic auth from
     * the wva.user and wva.password system properties and secure HTTP. It then opens the event
     * channel on port 5000 and waits up to 30 s for onConnected, onError or onFailedConnection;
     * the final state comes from success[0] alone.
     */
    private synchronized boolean connectToDigiWvaEventChannel(final AddpDevice digiWvaDevice) {
        logI("DigiWva Event channel Connection attempt...");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] success = new boolean[]{false};

        // Uses the address reported by ADDP, not the fixed probe address.
        String ipAddress = digiWvaDevice.getIPAddress().getHostAddress();
        wva = new WVA(ipAddress);

        wva.useBasicAuth(System.getProperty("wva.user", "admin"), System.getProperty("wva.password", "admin")).useSecureHttp(true);

        if (!wva.isEventChannelDisconnected()) {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.EVENT_CHANNEL_CONNECTION_SUCCESS;
            logI("DigiWva Event Channel Already Connected");
        }

        final EventChannelStateListener eventChannelStateListener = new EventChannelStateListener() {
            @Override
            public void onConnected(final WVA wva) {
                success[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onError(final WVA wva, final IOException e) {
                success[0] = false;
                countDownLatch.countDown();
            }

            @Override
            public void onRemoteClose(final WVA wva, final int i) {
                // Does not touch the latch or any state field; it hands the client, 15000 and the
                // received code to reconnectAfter.
                logI("DigiWva Event channel Connection closed. Reconnecting...");
                reconnectAfter(wva, 15000, i);
            }

            @Override
            public void onFailedConnection(final WVA wva, final int i) {
                success[0] = false;
                countDownLatch.countDown();
            }
        };

        wva.connectEventChannel(DIGI_WVA_EVENT_CHANNEL_PORT, eventChannelStateListener);

        try {
            countDownLatch.await(CONNECT_TO_DIGIWVA_EVENT_CHANNEL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logE("DigiWva Event Channel Connection Interrupted", e);
        }

        if (success[0]) {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.EVENT_CHANNEL_CONNECTION_SUCCESS;
            logI("DigiWva Event Channel Connection Success");
        } else {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.EVENT_CHANNEL_CONNECTION_FAILURE;
            logI("DigiWva Event Channel Connection Failure");
        }

        return success[0];
    }

    /**
     * Refuses to run without a client or with the event channel down. It sends the phone's current
     * time, as a Joda DateTime in the default zone, and waits up to 30 s; a timeout leaves success
     * false.
     */
    private synchronized boolean setDigiWvaDeviceTime() {
        if (wva == null || wva.isEventChannelDisconnected()) {
            return false;
        }

        logI("DigiWva Time Set Attempt...");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] success = new boolean[]{false};
        DateTime currentDeviceDateTime = new DateTime();

        wva.setTime(currentDeviceDateTime, new WvaCallback<DateTime>() {
            @Override
            public void onResponse(final Throwable t, final DateTime d) {
                if (t != null) {
                    success[0] = false;
                    logE("Error setting DigiWva Device time", t);
                } else {
                    success[0] = true;
                    logI("DigiWva device time set to " + d.toDateTimeISO());
                }
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await(SET_DIGIWVA_DEVICE_TIME_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logE("DigiWva Time Set Interrupted", e);
        }

        if (success[0]) {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.TIME_SET_SUCCESS;
            logI("DigiWva Time Set Successful");
        } else {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.TIME_SET_FAILURE;
            logI("DigiWva Time Set Failure");
        }

        return success[0];
    }

    /**
     * Fetches every endpoint in turn, each with its own 30 s wait, and keeps going after a failure
     * so each value still gets a chance to be published; it reports failure if any one endpoint
     * failed.
     */
    private synchronized boolean retrieveDigiWvaVehicleDataValues() {
        logI("DigiWva Vehicle Data Retrieval Attempt...");
        boolean errorEncountered = false;

        for (final String endPoint : endPoints) {
            boolean endPointSuccess = retrieveDigiWvaVehicleDataValue(endPoint);
            if (!endPointSuccess) {
                errorEncountered = true;
            }
        }

        if (!errorEncountered) {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.VEHICLE_DATA_RETRIEVAL_SUCCESS;
            logI("Vehicle Data Retrieval completed successfully");
        } else {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.VEHICLE_DATA_RETRIEVAL_FAILURE;
            logI("Vehicle Data Retrieval completed with error(s)");
        }

        return !errorEncountered;
    }

    /**
     * Successful responses are published at once through processEndPointData. success starts true
     * and only an error response clears it, so an endpoint whose reply does not come within 30 s
     * counts as a success.
     */
    private synchronized boolean retrieveDigiWvaVehicleDataValue(final String endPoint) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] success = new boolean[]{true};

        wva.fetchVehicleData(endPoint, new WvaCallback<VehicleDataResponse>() {
            @Override
            public void onResponse(final Throwable t, final VehicleDataResponse d) {
                if (t != null) {
                    success[0] = false;
                    // A service-unavailable answer is logged as a null value and counted as
                    // success, so an endpoint the vehicle does not supply does not mark the
                    // retrieval as failed.
                    if (t instanceof WvaHttpException.WvaHttpServiceUnavailable) {
                        logI("Vehicle Data from " + endPoint + " is null");
                        success[0] = true;
                    } else {
                        logE("Error retrieving Vehicle Data value " + endPoint, t);
                    }
                } else {
                    processEndPointData(endPoint, d);
                }
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await(RETRIEVE_DIGIWVA_VEHICLE_DATA_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logE("Vehicle Data Retrieval Interrupted", e);
        }

        if (success[0]) {
            logI("Vehicle Data Retrieval for " + endPoint + " completed successfully");
        } else {
            logI("Vehicle Data Retrieval for " + endPoint + " error");
        }

        return success[0];
    }

    /**
     * Unlike retrieval, this stops at the first endpoint that fails. Alarms already created are
     * not removed here, and the next pass reruns the device stages from discovery.
     */
    private synchronized boolean addDigiWvaVehicleDataAlarms() {
        logI("DigiWva Vehicle Data Alarms Addition Attempt...");
        boolean errorEncountered = false;

        for (String endPoint : endPoints) {
            boolean endPointSuccess = addDigiWvaVehicleDataAlarm(endPoint);
            if (!endPointSuccess) {
                errorEncountered = true;
                break;
            }
        }

        if (!errorEncountered) {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.VEHICLE_DATA_ALARMS_SUCCESS;
            logI("Vehicle Data Alarms Addition Successful");
        } else {
            digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.VEHICLE_DATA_ALARMS_FAILURE;
            logI("Vehicle Data Alarms Addition Failure");
        }

        return !errorEncountered;
    }

    /**
     * Creates a CHANGE alarm for the endpoint. As with the fetch, success starts true, so only an
     * error response marks failure and no reply within 30 s counts as added.
     */
    private synchronized boolean addDigiWvaVehicleDataAlarm(final String endPoint) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] success = new boolean[]{true};

        wva.createVehicleDataAlarm(endPoint, AlarmType.CHANGE, 0f, 1, new WvaCallback<Void>() {
            @Override
            public void onResponse(final Throwable t, final Void d) {
                if (t != null) {
                    success[0] = false;
                    logE("Error adding Vehicle Data Alarm " + endPoint, t);
                }
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await(ADD_DIGIWVA_VEHICLE_DATA_ALARMS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logE("Vehicle Data Alarms Addition Interrupted", e);
        }

        if (success[0]) {
            logI("Vehicle Data Alarm " + endPoint + " added successfully");
        } else {
            logI("Vehicle Data Alarm " + endPoint + " error");
        }

        return success[0];
    }

    /**
     * Only ALARM events carrying a non-null value are forwarded, so other event types and empty
     * readings never reach processEndPointData.
     */
    private void setDigiWvaVehicleDataListener() {
        wva.setVehicleDataListener(new VehicleDataListener() {
            @Override
            public void onEvent(final VehicleDataEvent e) {
                if (e.getResponse().getValue() != null && e.getType() == EventFactory.Type.ALARM) {
                    processEndPointData(e.getEndpoint(), e.getResponse());
                }
            }
        });
    }

    /**
     * Shared by the initial fetch and the alarm listener, and maps each endpoint to a channel.
     * IgnitionSwitchStatus is only logged, and any endpoint not listed is ignored.
     */
    private void processEndPointData(String endPoint, VehicleDataResponse response) {
        switch (endPoint) {
            case END_POINT_HI_RES_TOTAL_DISTANCE: {
                // Hi-res distance is divided by 1000 before it is published on Odometer, so a
                // reading of 1234567 becomes 1234.567. Setting the flag first makes every later
                // TotalDistance reading skip.
                haveHiResDistance = true;
                processOdometerChannelData(response, 1000.0);
                break;
            }
            case END_POINT_TOTAL_DISTANCE: {
                if (!haveHiResDistance) {
                    // Published with divisor 1.0, so unchanged, and only until the first hi-res
                    // reading arrives.
                    processOdometerChannelData(response, 1.0);
                }
                break;
            }
            case END_POINT_PTO_STATUS: {
                processChannelData(CHANNEL_PTO_STATUS, response);
                break;
            }
            case END_POINT_FUEL_LEVEL: {
                processChannelData(CHANNEL_FUEL_LEVEL, response);
                break;
            }
            case END_POINT_IGNITION_SWITCH_STATUS: {
                logV(String.format("%s - %s", endPoint, response.getValue()));
                break;
            }
            case END_POINT_VEHICLE_SPEED: {
                processChannelData(CHANNEL_VEHICLE_SPEED, response);

                // The raw speed is always published, but IsMoving only on a change. With wasMoving
                // false, a speed of 6 gives true and the XOR is true, so true is published once.
                // Later speeds above 5 give an XOR of false and publish nothing until a speed of 5
                // or less flips it back.
                boolean isMoving = (response.getValue().doubleValue() > IS_MOVING_THRESHOLD);
                if (wasMoving ^ isMoving) {
                    wasMoving = isMoving;
                    processChannelData(CHANNEL_IS_MOVING, isMoving, response.getTime().toDate());
                }

                break;
            }
            case END_POINT_ENGINE_SPEED: {
                processChannelData(CHANNEL_ENGINE_SPEED, response);

                // Same transition pattern: with wasEngineRunning false, a value of 800 publishes
                // IsEngineRunning true, and a later value of 100 or less publishes false. Ignition
                // is only considered on these transitions.
                boolean isEngineRunning = (response.getValue().doubleValue() > IS_ENGINE_RUNNING_THRESHOLD);
                if (wasEngineRunning ^ isEngineRunning) {
                    wasEngineRunning = isEngineRunning;
                    processChannelData(CHANNEL_IS_ENGINE_RUNNING, isEngineRunning, response.getTime().toDate());

                    //we assume that the ignition was on if the engine is running
                    //but if the app was installed while the car is running we won't know when the car was turned on
                    if (wasIgnitionOn == null) {
                        // While ignition is unknown, an engine start publishes IsIgnitionOn true
                        // and an engine stop publishes a null value rather than false.
                        processChannelData(CHANNEL_IS_IGNITION_ON, (isEngineRunning) ? true : null, response.getTime().toDate());
                    } else if (isEngineRunning && (wasIgnitionOn == false)) {
                        processChannelData(CHANNEL_IS_IGNITION_ON, true, response.getTime().toDate());
                    }
                }

                break;
            }
        }
    }

    /**
     * Null or NaN readings are dropped before dividing, so nothing is published for them; divisor
     * is 1000.0 for hi-res distance and 1.0 for plain distance.
     */
    private void processOdometerChannelData(VehicleDataResponse response, double divisor) {
        Double value = response.getValue();
        if (value == null || Double.isNaN(value)) {
            return;
        }

        Date dateTime = response.getTime().toDate();
        double metersValue = value / divisor;

        TelematicData telematicData = convertToTelematicData(CHANNEL_ODOMETER, metersValue, dateTime);
        onTelematicDataReceived(telematicData);
    }

    private void processChannelData(String telematicChannel, Boolean eventValue, Date dateTime) {
        TelematicData telematicData = convertToTelematicData(telematicChannel, eventValue, dateTime);
        logD(telematicData.toString());
        onTelematicDataReceived(telematicData);
    }

    /**
     * A null response is dropped, but a response whose value is null is still published with that
     * null value.
     */
    private void processChannelData(String telematicChannel, VehicleDataResponse response) {
        if (response == null) {
            return;
        }

        TelematicData telematicData = convertToTelematicData(telematicChannel, response);
        logD(telematicData.toString());
        onTelematicDataReceived(telematicData);
    }

    private TelematicData convertToTelematicData(String telematicChannel, VehicleDataResponse telematicDataResponse) {
        Double value = telematicDataResponse.getValue();
        Date dateTime = telematicDataResponse.getTime().toDate();
        return new TelematicData(account, vehicleId, telematicChannel, value, dateTime);
    }

    private TelematicData convertToTelematicData(String telematicChannel, Boolean value, Date dateTime) {
        return new TelematicData(account, vehicleId, telematicChannel, value, dateTime);
    }

    private TelematicData convertToTelematicData(String telematicChannel, Double value, Date dateTime) {
        return new TelematicData(account, vehicleId, telematicChannel, value, dateTime);
    }

    /**
     * telematicService is final and set in the constructor, so this guard matters only when a null
     * service was passed in.
     */
    private void onTelematicDataReceived(TelematicData telematicData) {
        if (telematicService == null) {
            return;
        }

        telematicService.onTelematicDataReceived(telematicData);
    }

    /**
     * Registers at most one receiver; the field doubles as the registered flag that
     * unregisterWifiDirectChangeReceiver clears. Each handler acts only when connectionState is
     * CONNECTED, and then calls connectionLost.
     */
    private synchronized void registerWifiDirectChangeReceiver() {
        if (wifiDirectChangeReceiver != null) {
            return;
        }

        IntentFilter wifiDirectChangeFilter = new IntentFilter();
        wifiDirectChangeFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        wifiDirectChangeFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        wifiDirectChangeFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        wifiDirectChangeFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        wifiDirectChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION: {
                        handleWifiDirectStateChange(intent);
                        break;
                    }
                    case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION: {
                        handleWifiDirectDiscoveryEvent();
                        break;
                    }
                    case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: {
                        handleWifiDirectDiscoveredDeviceStatusChange(intent);
                        break;
                    }
                    case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                        handleWifiDirectConnectionStateChange(intent);
                        break;
                    }
                }
            }
        };

        context.registerReceiver(wifiDirectChangeReceiver, wifiDirectChangeFilter);
    }

    private synchronized void handleWifiDirectStateChange(final Intent intent) {
        logV("handleWifiDirectStateChange");

        // A missing extra gives -1, which counts as not enabled and so as a lost connection.
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        boolean isWifiP2pEnabled = (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);

        if (!isWifiP2pEnabled) {
            if (connectionState == CONNECTION_STATE.CONNECTED) {
                connectionLost();
            }
        }
    }

    private synchronized void handleWifiDirectDiscoveryEvent() {
        logV("handleWifiDirectDiscoveryEvent");

        if (wifiDirectManager == null) {
            return;
        }

        // The peer list is fetched asynchronously; the callback runs later on the main looper,
        // outside this method's lock. It calls connectionLost if the configured peer is absent or
        // no longer CONNECTED.
        wifiDirectManager.requestPeers(wifiDirectChannel, peers -> {
            WifiP2pDevice discoveredDevice = null;

            for (final WifiP2pDevice device : peers.getDeviceList()) {
                if (device.deviceAddress.toLowerCase().equals(macAddress.toLowerCase())) {
                    discoveredDevice = device;
                    break;
                }
            }

            if (discoveredDevice == null || discoveredDevice.status != WifiP2pDevice.CONNECTED) {
                if (connectionState == CONNECTION_STATE.CONNECTED) {
                    connectionLost();
                }
            }
        });
    }

    private synchronized void handleWifiDirectDiscoveredDeviceStatusChange(final Intent intent) {
        logV("handleWifiDirectDiscoveredDeviceStatusChange");

        WifiP2pDevice discoveredDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

        // Acts only when the broadcast device's address equals macAddress, ignoring case, and its
        // status is not CONNECTED.
        if (discoveredDevice.deviceAddress.toLowerCase().equals(macAddress.toLowerCase())) {
            if (discoveredDevice.status != WifiP2pDevice.CONNECTED) {
                if (connectionState == CONNECTION_STATE.CONNECTED) {
                    connectionLost();
                }
            }
        }
    }

    private synchronized void handleWifiDirectConnectionStateChange(final Intent intent) {
        logV("handleWifiDirectConnectionStateChange");

        if (wifiDirectManager == null) {
            return;
        }

        NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

        if (!networkInfo.isConnected()) {
            //connection lost
            if (connectionState == CONNECTION_STATE.CONNECTED) {
                connectionLost();
            }
        }
    }

    /**
     * Resets both stage states to UNKNOWN so the restarted loop redoes the whole pipeline from
     * peer discovery. The old WVA client is not disconnected here; it is replaced when the next
     * event channel is opened.
     */
    private synchronized void connectionLost() {
        connectionState = CONNECTION_STATE.LOST_CONNECTION;
        wifiDirectConnectionState = WIFI_DIRECT_CONNECTION_STATE.UNKNOWN;
        digiWvaConnectionState = DIGI_WVA_CONNECTION_STATE.UNKNOWN;
        logI("Connection lost");
        beginConnectionAttemptScheduler();
    }

    /**
     * Does nothing when no receiver is registered, so both beginConnectionAttemptScheduler and
     * disconnect() call it without checking first.
     */
    private synchronized void unregisterWifiDirectChangeReceiver() {
        if (wifiDirectChangeReceiver != null) {
            context.unregisterReceiver(wifiDirectChangeReceiver);
            wifiDirectChangeReceiver = null;
        }
    }

    private void logV(String message, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.VERBOSE, TAG, message, args);
    }

    private void logD(String message, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.DEBUG, TAG, message, args);
    }

    /**
     * Passes a throwable instead of format arguments; it may be null, as in the Wi-Fi Direct
     * failure logs.
     */
    private void logE(String message, Throwable e) {
        DiagnosticLogging.logDiagnostics(context, Log.ERROR, TAG, message, e);
    }

    private void logI(String message, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.INFO, TAG, message, args);
    }

    private void logW(String message, Object... args) {
        DiagnosticLogging.logDiagnostics(context, Log.WARN, TAG, message, args);
    }

    /**
     * Maps WifiP2pManager failure codes to log text; any other code reads "Unknown".
     */
    private String getWifiDirectFailureReason(int reason) {
        switch (reason) {
            case WifiP2pManager.BUSY:
                return "Busy";
            case WifiP2pManager.P2P_UNSUPPORTED:
                return "P2P Unsupported";
            case WifiP2pManager.ERROR:
                return "Error";
            default:
                return "Unknown";
        }
    }

    @Override
    public void authenticateDriver() {}

    @Override
    public void unauthenticateDriver() {}

    /**
     * Written by each device stage in pipeline order. attemptConnection only checks for
     * VEHICLE_DATA_ALARMS_SUCCESS, so any other value makes the device stages rerun from
     * discovery.
     */
    private enum DIGI_WVA_CONNECTION_STATE {
        UNKNOWN,
        DIGI_WVA_DISCOVERY_SUCCESS,
        DIGI_WVA_DISCOVERY_FAILURE,
        EVENT_CHANNEL_CONNECTION_SUCCESS,
        EVENT_CHANNEL_CONNECTION_FAILURE,
        TIME_SET_SUCCESS,
        TIME_SET_FAILURE,
        VEHICLE_DATA_RETRIEVAL_SUCCESS,
        VEHICLE_DATA_RETRIEVAL_FAILURE,
        VEHICLE_DATA_ALARMS_SUCCESS,
        VEHICLE_DATA_ALARMS_FAILURE
    }

    /**
     * Only CONNECTION_SUCCESS lets attemptConnection skip peer discovery and connect;
     * discoverDigiWvaDevices can push it back to CONNECTION_FAILURE.
     */
    private enum WIFI_DIRECT_CONNECTION_STATE {
        UNKNOWN,
        DISCOVERY_SUCCESS,
        DISCOVERY_FAILURE,
        CONNECTION_SUCCESS,
        CONNECTION_FAILURE
    }

    /**
     * isConnected() is true only for CONNECTED. CONNECTING is set at each restart and each
     * attempt; connectionLost sets LOST_CONNECTION, which lasts until the restarted loop sets
     * CONNECTING again.
     */
    private enum CONNECTION_STATE {
        NONE,
        CONNECTING,
        CONNECTED,
        LOST_CONNECTION,
        FAILED_CONNECT
    }

    @Override
    public void addPluginSubscription(Subscription subscription) {

    }

    @Override
    public void removePluginSubscription(Subscription subscription) {

    }
}
