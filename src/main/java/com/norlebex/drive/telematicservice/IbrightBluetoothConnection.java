/*
 * Keeps one Bluetooth RFCOMM link to an in-vehicle telematics unit alive and exchanges XML with
 * it, passing parsed replies and elements to IBrightParser and state changes to TelematicService.
 * The thread's run loop calls connectToIbrightDevice, which opens the socket and sends the
 * handshake. It then sends the fixed and plugin subscriptions, listens with a blocking SAX parse,
 * and retries every five seconds until disconnect sets isInterrupted. One static lock serializes
 * socket creation, closing and every write. Rx subscriptions and a scheduled timer send driver
 * sign-in and metadata messages while the state is CONNECTED.
 */
package com.norlebex.drive.telematicservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.renrorel.drive.lib.helper.RxBroadcastReceiver;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.helpers.IntentHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.logging.DiagnosticLogging;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.user.DriverModelClient;
import com.norlebex.drive.modules.user.UserDataState;
import com.norlebex.drive.telematicservice.ibright.IBrightConstant;
import com.norlebex.drive.telematicservice.ibright.IBrightParser;
import com.norlebex.drive.telematicservice.ibright.IbrightXmlHandler;
import com.norlebex.drive.telematicservice.ibright.InputStreamWrapper;
import com.norlebex.drive.telematicservice.subscriptions.IbrightRawSubscription;
import com.norlebex.drive.telematicservice.subscriptions.Subscription;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as its own Thread, so start() runs the connect/listen/retry loop in run() while other
 * threads call disconnect, the driver methods and the plugin subscription methods.
 */
@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal", "ResultOfMethodCallIgnored", "ConstantConditions"})
public class IbrightBluetoothConnection extends Thread implements NorleBexConnection
{
    private static final String TAG = "com.norlebex.drive.telematicservice.IbrightBluetoothConnection";
    // Static, so it is shared by every instance: connect, close and writes for all vehicle
    // connections in the process wait on each other.
    private static final Object bluetoothLock = new Object();

    // Single worker thread that runs timedDataUpdate on the schedule set by authenticateDriver.
    private final ScheduledExecutorService timedDataUpdateWorker = Executors.newSingleThreadScheduledExecutor();
    // Holds the current periodic sign-in task so authenticateDriver and unauthenticateDriver can
    // cancel it; null when no schedule is active.
    private volatile ScheduledFuture scheduleTimedDataUpdate;

    // Collects the Rx subscriptions made for one connection; closeSocket and disconnect clear it,
    // so each new connection registers them again.
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SubscriptionRegister subscriptions;
    private final DriverModelClient driverModel;
    private final BluetoothAdapter bluetoothAdapter;
    private final IBrightParser ibrightParser;
    private final TelematicService telematicService;
    private final Core360Account account;
    private final String vehicleId;
    private final JSONObject connectionOptions;
    private final Context context;
    // Label of the form "vehicle <id>, mac <address>", used only in log messages.
    private final String threadName;

    // Replaced on every connection attempt and set to null by closeSocket; every write checks it
    // under bluetoothLock.
    private BluetoothSocket bluetoothSocket;
    // Channel list returned by getChannels and passed to every onTelematicUnitDisconnected call.
    private static final String[] telematicChannels =
            {
                    "Location",
                    "SiteIds",
                    "DallasId",
                    "IsMoving",
                    "IsEngineRunning",
                    "EngineHours",
                    "VehicleSpeed",
                    "EngineSpeed",
                    "Odometer",
                    "FuelLevel",
                    "EDRValue",
                    "IsIgnitionOn",
                    "TELEMATIC_ELD_EVENT",
                    "CONNECTION_STATUS_KEY",
                    "AUTHENTICATE_ELD_EVENTS",
                    "UNAUTHENTICATE_ELD_EVENTS",
                    "TmuNotification"
            };

    // Written only through setState, which also reports each change to TelematicService.
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    // Set only by disconnect; once true, the run loop stops retrying and the XML callbacks ignore
    // replies and elements.
    private boolean isInterrupted = false;
    // These three flags record which optional subscriptions the unit currently has, so a change in
    // the ELD setting can unsubscribe the set that no longer applies.
    private boolean isSubscribedToMotion = false;
    private boolean isSubscribedToEngineHours = false;
    private boolean isSubscribedToEld = false;
    // Counts consecutive connect failures that isIbrightKnownFailure matches; any other
    // IOException or a successful connect resets it to 0.
    private int loopWeirdFailureCount = 0;

    public static final int DRIVER_SIGN_IN_INTERVAL_SECONDS = 30;
    // Sends the current driver id and the phone's network and charging metadata; it does nothing
    // unless the link is CONNECTED, so the timer can keep firing between connections.
    private final Runnable timedDataUpdate = new Runnable()
    {
        @Override public void run()
        {
            if (connectionState != ConnectionState.CONNECTED) return;

            sendDriverSignIn();
            sendConnectionMetadata();
        }
    };

    // Only stores its inputs and looks up the driver model and the default Bluetooth adapter; the
    // link is not opened until the thread is started.
    public IbrightBluetoothConnection(Context context,
                                      Core360Account account,
                                      String vehicleId,
                                      JSONObject connectionOptions,
                                      SubscriptionRegister subscriptions,
                                      TelematicService telematicService)
    {
        this.context = context;
        this.account = account;
        this.vehicleId = vehicleId;
        this.connectionOptions = connectionOptions;
        this.subscriptions = subscriptions;
        this.telematicService = telematicService;
        // One parser per connection object; it keeps connection-specific values such as the
        // connect instance name used by the ELD notify-queue request.
        this.ibrightParser = new IBrightParser(context, account, vehicleId, telematicService);

        this.threadName = String.format("vehicle %s, mac %s", vehicleId, connectionOptions.optString("btMacAddress"));

        driverModel = LegacyApplication.getAppComponent(context).driverModelClient();
        // May be null on a device without Bluetooth; connectToIbrightDevice and closeSocket check
        // for that.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void sendDriverSignIn()
    {
        // If the primary-driver source completes without a driver, only a warning is logged and
        // nothing is sent; otherwise the driver's user id is put into the poke template.
        driverModel.mayPrimaryDriver().doOnComplete(() -> logW("sendDriverSignIn asked to poke a user but there is no driver")).subscribe(driver ->
        {
            try
            {
                logD("sendDriverSignIn poke for driver: " + driver);
                sendToDevice(String.format(IBrightConstant.POKE_DRIVER_ID_XML, driver.getUserId()));
            }
            catch (IOException e)
            {
                logW("driverSignIn poke failed '{}'", e.getMessage());
            }
        }, error -> logE("driverSignInRunnable poke failed", error));
    }

    // Builds one "meta" request whose attributes describe the active network and, where supported,
    // charging state; any failure, including a send error, is only logged.
    private void sendConnectionMetadata()
    {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            List<String> attrs = new ArrayList<>();

            // Without an active network both flags are "false", e.g. net_available="false"
            // net_connected="false", and the net_type, net_extra and net_reason attributes are
            // omitted.
            attrs.add(String.format("net_available=\"%s\"", activeNetwork != null && activeNetwork.isAvailable()));
            attrs.add(String.format("net_connected=\"%s\"", activeNetwork != null && activeNetwork.isConnected()));

            if (activeNetwork != null)
            {
                // Values from the platform are XML-escaped because they go inside quoted attribute
                // values.
                attrs.add(String.format("net_type=\"%s\"", StringHelper.escapeXml(activeNetwork.getTypeName())));
                attrs.add(String.format("net_extra=\"%s\"", StringHelper.escapeXml(activeNetwork.getExtraInfo())));

                if (activeNetwork.getReason() != null)
                    attrs.add(String.format("net_reason=\"%s\"", StringHelper.escapeXml(activeNetwork.getReason())));
            }

            // BatteryManager.isCharging exists only from API 23, so older devices send no charging
            // attribute.
            if (Build.VERSION.SDK_INT >= 23)
            {
                BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                attrs.add(String.format("charging=\"%s\"", batteryManager.isCharging()));
            }

            // The attributes are joined with single spaces into the opening tag, e.g. <request
            // id="meta" net_available="true" net_connected="true" net_type="..." ...></request>.
            sendToDevice(String.format("<request id=\"meta\" %s></request>", StringHelper.join(" ", attrs)));
        }
        catch (Exception e)
        {
            logE("sendConnectionMetadata failed", e);
        }
    }

    // Replaces any earlier schedule, so repeated calls never stack timers; cancel(false) lets a
    // run already in progress finish.
    @Override public void authenticateDriver()
    {
        if (scheduleTimedDataUpdate != null)
            scheduleTimedDataUpdate.cancel(false);

        // Initial delay 0 sends a sign-in at once, then 30 seconds pass between the end of one run
        // and the start of the next.
        scheduleTimedDataUpdate = timedDataUpdateWorker.scheduleWithFixedDelay(timedDataUpdate, 0, DRIVER_SIGN_IN_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    // Stops the periodic sign-in and then pokes an empty driver id; if the link is not CONNECTED,
    // sendToDevice drops the poke without error.
    @Override public void unauthenticateDriver()
    {
        if (scheduleTimedDataUpdate != null)
        {
            scheduleTimedDataUpdate.cancel(false);
            scheduleTimedDataUpdate = null;
        }

        try
        {
            sendToDevice(String.format(IBrightConstant.POKE_DRIVER_ID_XML, ""));
        }
        catch (IOException e)
        {
            logE("driverSignIn poke failed", e);
        }
    }

    @Override public void onDestroy()
    {
    }

    @Override public JSONObject getConnectionConfig()
    {
        return connectionOptions;
    }

    @Override public String[] getChannels()
    {
        return telematicChannels;
    }

    @Override public boolean isConnected()
    {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override public boolean isConnecting()
    {
        return connectionState == ConnectionState.BLUETOOTH_CONNECTING;
    }

    // Synchronized and guarded by isInterrupted, so a second call only logs. The empty driver poke
    // goes out before the socket is closed, because sendToDevice needs a live socket. Closing the
    // socket also ends the blocking read in run(), which lets the loop see isInterrupted and stop.
    @Override public synchronized void disconnect()
    {
        if (isInterrupted)
        {
            logD("Already interrupted '{}'", threadName);
            return;
        }

        logI("Interrupt closing BT '{}'", threadName);

        // Stops the ELD, driver and notification listeners first so none of them writes to the
        // device during shutdown.
        disposables.clear();
        this.unauthenticateDriver(); // explicit logout
        isInterrupted = true;
        closeSocket();

        telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);
    }

    // Runs on this thread until disconnect or an interrupt. Each pass tries one connection; on
    // success it stays inside runListeningFromTmu until the stream ends or fails. It then pauses 5
    // seconds and tries again.
    @Override public void run()
    {
        logI("Running " + threadName);
        try
        {
            // Without a MAC address the thread returns at once, never reports a state and never
            // retries.
            if (JsonHelper.optString(connectionOptions, "btMacAddress") == null)
            {
                logD("Not starting, MAC Address is null '{}'", threadName);
                return;
            }

            logD("Starting '{}'", threadName);
            // Reports the unit as disconnected before the first attempt, so listeners start from a
            // known state.
            telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);

            // On the paths shown, each pass leaves the state DISCONNECTED, so the loop ends
            // through the isInterrupted checks or an InterruptedException.
            while (!isConnected())
            {
                executeOrDisconnect(() ->
                {
                    if (connectToIbrightDevice(connectionOptions))
                    {
                        // Order matters: the parser's connect name is set before the subscriptions
                        // that use it, and the listeners are registered before the blocking
                        // listen, which returns only when the link ends.
                        ibrightParser.setConnectName();
                        executeSubscriptionsToTmu();
                        registerNotification();
                        runListeningFromTmu();
                        setState(ConnectionState.DISCONNECTED);
                        telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);
                        logD("No longer connected '{}'", threadName);
                        closeSocket();
                    }
                    else
                    {
                        logD("Could not connect '{}'", threadName);
                        closeSocket();
                    }
                });

                // Checked both before and after the sleep so that a disconnect during the 5-second
                // pause does not start another attempt.
                if (isInterrupted)
                {
                    logD("Interrupt break from loop before sleep '{}'", threadName);
                    break;
                }

                // Thread.sleep here throws InterruptedException if the thread is interrupted,
                // which ends run() through the outer catch.
                sleep(5000);

                if (isInterrupted)
                {
                    logD("Interrupt break from loop after sleep '{}'", threadName);
                    break;
                }

                logD("Retrying " + threadName);
            }
        }
        catch (InterruptedException e)
        {
            logD("Bluetooth thread interrupted '{}'", threadName);
        }
    }

    // Runs one connection step. If the connection was already interrupted, it only closes the
    // socket. Any IOException or other Throwable is treated as loss of the link: the state is set
    // to DISCONNECTED, TelematicService is told, and the socket is closed. The run loop and the
    // ELD listener therefore never see an exception.
    private void executeOrDisconnect(Action action)
    {
        try
        {
            if (isInterrupted)
            {
                logD("Interrupt break from begin loop '{}'", threadName);
                closeSocket();
                return;
            }

            action.run();
        }
        catch (IOException e)
        {
            // An IOException is the normal way a link ends (peer gone, socket closed by
            // disconnect), so it is logged at info level without a stack trace.
            logI(e.getMessage() + " " + threadName);
            setState(ConnectionState.DISCONNECTED);
            telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);
            closeSocket();
        }
        catch (Throwable e)
        {
            logE("Exception " + threadName, e);
            setState(ConnectionState.DISCONNECTED);
            telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);
            closeSocket();
        }
    }

    private void runListeningFromTmu() throws Exception
    {
        // Callbacks run on this thread while the SAX parse below reads the socket, so they must
        // not block for long.
        IbrightXmlHandler xmlHandler = new IbrightXmlHandler()
        {
            @Override
            protected void requestReceived(Bundle bundle)
            {
                try
                {
                    super.requestReceived(bundle);
                    String id = bundle.getString("@id");

                    // Every request from the unit gets an empty reply carrying the same id, even
                    // when super.requestReceived has nothing to do with it.
                    sendToDevice("<reply id=\"" + id + "\" />"); // always send a reply
                }
                catch (IOException e)
                {
                    logE("Error sending '" + IntentHelper.bundleString(bundle) + "' for " + threadName, e);
                }
            }

            @Override
            protected void replyReceived(Bundle bundle)
            {
                // After disconnect, replies and elements still buffered in the stream are dropped
                // instead of parsed.
                if (isInterrupted) return;

                try
                {
                    super.replyReceived(bundle);
                    ibrightParser.parseReply(bundle);
                }
                catch (Exception e)
                {
                    logE("Error parsing reply '" + IntentHelper.bundleString(bundle) + "' for " + threadName, e);
                }
            }

            @Override
            protected void elementReceived(Bundle bundle)
            {
                if (isInterrupted) return;

                try
                {
                    ibrightParser.processReceivedElement(bundle);
                }
                catch (Exception e)
                {
                    logE("Error parsing element '" + IntentHelper.bundleString(bundle) + "' for " + threadName, e);
                }
            }
        };

        // Returns without listening if the socket was closed or the state changed since
        // connecting; the caller then treats the link as ended.
        if (bluetoothSocket == null || !isConnected()) return;

        // Blocks until the XML stream from the unit ends or a read fails; an IOException here goes
        // to executeOrDisconnect.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputStreamWrapper(bluetoothSocket.getInputStream()), xmlHandler);
    }

    // Handshake sent right after the socket connects: it opens the <data> stream, identifies this
    // phone by model and serial with the vehicle id as name, then sends the login, namespace and
    // notification-channel requests. It uses forceSendToDevice because the state is still
    // BLUETOOTH_CONNECTING, and sendToDevice would drop these messages.
    private void initialiseSocketProtocol() throws IOException
    {
        forceSendToDevice("<data>\n");
        forceSendToDevice(String.format("<identity type=\"android\" identifier=\"%s\" name=\"%s\" />\n",
                Build.MODEL + " " + Build.SERIAL, vehicleId));
        forceSendToDevice(IBrightConstant.LOGIN_XML);
        forceSendToDevice(IBrightConstant.POKE_CREATE_NAMESPACE_XML);
        forceSendToDevice(IBrightConstant.POKE_CREATE_NOTIFICATION_CHANNEL_XML);
    }

    private void executeSubscriptionsToTmu() throws IOException
    {
        // Each subscription uses oneShot(1) so the unit also sends the current value once at
        // subscribe time; position is then sent on motion changes and every 10 s while moving or
        // every 60 s when not.
        sendSubscription("<request id=\"ibd_position\"><subscribe name=\"ibd_position\" trigger=\"anyOf(oneShot(1), change(motion.moving), motion.moving ? timer(10) : timer(60))\" channels=\"latitude, longitude, odometer, gps.hdop, gps.satellitesused, geofence.inside.names\" /></request>\n");
        //noinspection SpellCheckingInspection
        sendSubscription("<request id=\"ibd_ibutton\"><subscribe name=\"ibd_ibutton\" trigger=\"anyOf(oneShot(1), update(driver.id))\" channels=\"driver.id, driver.signedon\" /></request>\n");
        sendSubscription("<request id=\"ibd_geofence\"><subscribe name=\"ibd_geofence\" trigger=\"anyOf(oneShot(1), change(geofence.inside.names))\" channels=\"latitude, longitude, odometer, gps.hdop, gps.satellitesused, geofence.name, geofence.inside.names\" /></request>\n");
        sendSubscription("<request id=\"ibd_ignition_on\"><subscribe name=\"ibd_ignition_on\" trigger=\"anyOf(oneShot(1), change(ignitionOn.active))\" channels=\"ignitionOn.active\" /></request>\n");
        sendSubscription("<request id=\"ibd_engine_running\"><subscribe name=\"ibd_engine_running\" trigger=\"anyOf(oneShot(1), change(engine.running))\" channels=\"engine.running\" /></request>\n");
        // Speed, rpm and odometer use limit(change(...), 2) instead of every change.
        sendSubscription("<request id=\"ibd_vehicle_speed\"><subscribe name=\"ibd_vehicle_speed\" trigger=\"anyOf(oneShot(1), limit(change(speed.kmph), 2))\" channels=\"speed.kmph\" /></request>\n");
        sendSubscription("<request id=\"ibd_engine_speed\"><subscribe name=\"ibd_engine_speed\" trigger=\"anyOf(oneShot(1), limit(change(rpm), 2))\" channels=\"rpm\" /></request>\n");
        sendSubscription("<request id=\"ibd_odometer\"><subscribe name=\"ibd_odometer\" trigger=\"anyOf(oneShot(1), limit(change(odometer), 2))\" channels=\"odometer\" /></request>\n");

        // Each ELD-setting value resends sign-in and metadata and swaps the subscription sets.
        // Example: false first gives motion and engine-hours subscriptions with no unsubscribe,
        // because no ELD flag is set. A later true unsubscribes both, subscribes ELD and requests
        // the notify queue. A send failure in here disconnects through executeOrDisconnect.
        disposables.add(driverModel.observeEldEnabled().subscribe(isEldEnabled -> executeOrDisconnect(() ->
        {
            timedDataUpdate.run();

            if (isEldEnabled)
            {
                if (isSubscribedToMotion)
                    sendSubscription("<request id=\"unsub-motion\"><unsubscribe name=\"ibd_motion\"/></request>");

                if (isSubscribedToEngineHours)
                    sendSubscription("<request id=\"unsub-enginehours\"><unsubscribe name=\"ibd_enginehours\"/></request>");

                sendSubscription(IBrightConstant.SUBSCRIPTION_ELD);
                sendToDevice(String.format("<request id=\"%s\"><notify-queue/></request>\n", ibrightParser.getConnectInstanceName()));
                isSubscribedToEld = true;
                isSubscribedToMotion = false;
                isSubscribedToEngineHours = false;
            }
            else
            {
                if (isSubscribedToEld)
                    sendSubscription("<request id=\"unsub-eld\"><unsubscribe name=\"ibd_eld\"/></request>");

                sendSubscription("<request id=\"ibd_motion\"><subscribe name=\"ibd_motion\" trigger=\"anyOf(oneShot(1), change(motion.moving))\" channels=\"motion.moving\" /></request>\n");
                sendSubscription("<request id=\"ibd_enginehours\"><subscribe name=\"ibd_enginehours\" trigger=\"anyOf(oneShot(1), limit(change(engine.hours), 2))\" channels=\"engine.hours\" /></request>\n");
                isSubscribedToEld = false;
                isSubscribedToMotion = true;
                isSubscribedToEngineHours = true;
            }
        }), error -> logE("Get user eld enabled status error", error)));

        // Resends every registered plugin subscription on each new connection;
        // addPluginSubscription keeps only IbrightRawSubscription entries.
        sendSubscriptions(subscriptions.all());

        // Reported only after all subscriptions have been written, so listeners hear of the
        // connection once the unit has been set up.
        telematicService.onTelematicUnitConnected(account, vehicleId, false);

        // skip(1) drops the first emitted driver list, so only later changes trigger an immediate
        // sign-in and update the parser's signed-in drivers.
        disposables.add(driverModel.observeDriversData().skip(1).map(UserDataState::getDrivers).subscribe(drivers ->
        {
            timedDataUpdate.run();

            logD("Setting signed in drivers: " + drivers);
            ibrightParser.setSignedDrivers(drivers);
        }, error -> logE("Get users changed ", error)));
    }

    // Holds both this object's monitor and the static bluetoothLock for the whole attempt,
    // including the blocking connect, so writes and closes on any connection wait until it ends.
    // Returns true only after the handshake was sent and the state is CONNECTED.
    private synchronized boolean connectToIbrightDevice(JSONObject connectionOptions)
    {
        synchronized (bluetoothLock)
        {
            try
            {
                // A second attempt while one is in progress returns false without touching the
                // socket or the state.
                if (connectionState == ConnectionState.BLUETOOTH_CONNECTING) return false;

                String macAddress;
                try
                {
                    macAddress = connectionOptions.getString("btMacAddress");
                }
                catch (JSONException e)
                {
                    logD("malformed ConnectionOption");
                    return false;
                }

                if (bluetoothAdapter == null)
                {
                    logD("BT adapter is null '{}'", threadName);
                    return false;
                }

                // Enabling the adapter is asynchronous, so this attempt gives up; the next pass, 5
                // seconds later, tries again once it is on.
                if (!bluetoothAdapter.isEnabled())
                {
                    logI("Enabling BlueTooth Adapter");
                    bluetoothAdapter.enable();
                    return false;
                }

                logD("Connecting '{}'", threadName);
                setState(ConnectionState.BLUETOOTH_CONNECTING);
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);

                bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(IBrightConstant.CUSTOM_IBRIGHT_SERVICE_UUID);

                // Discovery is cancelled before connect because a running discovery slows RFCOMM
                // connections.
                if (bluetoothAdapter.isDiscovering())
                {
                    logD("Currently discovering, attempting cancel discovery '{}'", threadName);
                    bluetoothAdapter.cancelDiscovery();
                }

                try
                {
                    bluetoothSocket.connect();
                }
                catch (IOException e)
                {
                    // Only the two failure messages that isIbrightKnownFailure matches trigger the
                    // fallback; any other IOException goes straight to the outer catch.
                    if (isIbrightKnownFailure(e))
                    {
                        logI("Attempting fallback connection");
                        closeSocket();

                        // Waits 2 seconds after closing the first socket before opening the
                        // fallback one.
                        sleep(2_000);

                        // fall back to an RFCOMM socket on channel 1 through the hidden createRfcommSocket method
                        bluetoothSocket = (BluetoothSocket) device.getClass()
                                .getMethod("createRfcommSocket", int.class)
                                .invoke(device, 1);

                        bluetoothSocket.connect();
                    }
                    else throw e;
                }

                initialiseSocketProtocol();

                setState(ConnectionState.CONNECTED);
                logD("Connection '{}' state: '{}'", threadName, connectionState.toString());

                loopWeirdFailureCount = 0;
                return true;
            }
            catch (IOException e)
            {
                if (isIbrightKnownFailure(e))
                {
                    // Consecutive known failures build up here; closeSocket below resets the
                    // adapter when the count reaches 4.
                    loopWeirdFailureCount++;
                    logW("Failed to Create Socket '" + threadName + "' - " + e.getMessage());
                }
                else
                {
                    loopWeirdFailureCount = 0;
                    logE("Failed to Create Socket '" + threadName, e);
                }
            }
            catch (Exception e)
            {
                // Covers reflection errors from the fallback and an interrupt during its 2-second
                // wait; these do not change loopWeirdFailureCount.
                logE("Couldn't fallback while establishing Bluetooth connection.", e);
            }

            // Every failed attempt ends DISCONNECTED with the socket closed, ready for the next
            // retry.
            setState(ConnectionState.DISCONNECTED);
            closeSocket();

            return false;
        }
    }

    // The only writer of connectionState; it does not check transitions, and each change is
    // reported to TelematicService.
    private void setState(ConnectionState connectionState)
    {
        this.connectionState = connectionState;
        telematicService.onConnectionStatusReceived(connectionState);
    }

    // Returns false when the exception has no message, so the fallback path is never taken for
    // such errors.
    private boolean isIbrightKnownFailure(IOException e)
    {
        if (e.getMessage() == null) return false;

        return "Service discovery failed".equals(e.getMessage()) || e.getMessage().startsWith("read failed, socket might closed or timeout");
    }

    // Waits 1 second before closing, on whichever thread calls it, including disconnect's caller.
    // It also clears the Rx subscriptions, so listeners from the closed connection stop writing.
    // Nothing happens if no socket exists.
    private synchronized void closeSocket()
    {
        synchronized (bluetoothLock)
        {
            if (bluetoothSocket == null) return;

            try
            {
                logD("Close socket in 1s");

                sleep(1000);

                bluetoothSocket.close();
                bluetoothSocket = null;
                disposables.clear();

                // Example: four known failures in a row leave the count at 4, so the adapter is
                // disabled and this thread waits 10 seconds. The next connect attempt finds it
                // disabled and turns it back on.
                if (loopWeirdFailureCount >= 4)
                {
                    logW("Too much known failure (is it a samsung api<7 ?) - brutally resetting bluetooth");
                    loopWeirdFailureCount = 0;

                    if (bluetoothAdapter != null) bluetoothAdapter.disable();

                    sleep(10_000);
                }
            }
            catch (Exception e)
            {
                logE("Can't close '" + threadName, e);
            }
        }
    }

    // Writes without checking state or socket, so it needs a socket already set; only the
    // handshake uses it, before the state becomes CONNECTED.
    private synchronized void forceSendToDevice(String data) throws IOException
    {
        synchronized (bluetoothLock)
        {
            logV("Sent '{}'", data);
            OutputStream outputStream = bluetoothSocket.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
        }
    }

    // Messages are dropped without error when there is no socket or the state is not CONNECTED, so
    // callers such as timers and listeners need no state checks.
    private synchronized void sendToDevice(String data) throws IOException
    {
        synchronized (bluetoothLock)
        {
            if (bluetoothSocket == null || !isConnected()) return;

            logV("Sent '{}'", data);
            OutputStream outputStream = bluetoothSocket.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
        }
    }

    private void sendSubscriptions(Set<Subscription> allSubscriptions) throws IOException
    {
        for (Subscription subscription : allSubscriptions)
            addPluginSubscription(subscription);
    }

    // Sent only if the subscription is an IbrightRawSubscription with a subscribe request and the
    // link is CONNECTED; otherwise nothing is sent, and executeSubscriptionsToTmu sends what
    // subscriptions.all() holds at the next connection.
    @Override public void addPluginSubscription(Subscription subscription) throws IOException
    {
        String subscribeRequest = subscription.getIbrightSubscribeRequest();

        if (subscribeRequest == null || !(subscription instanceof IbrightRawSubscription)) return;

        synchronized (bluetoothLock)
        {
            if (bluetoothSocket == null || connectionState != ConnectionState.CONNECTED) return;

            OutputStream outputStream = bluetoothSocket.getOutputStream();
            outputStream.write(subscribeRequest.getBytes());
            outputStream.flush();
        }
    }

    // Skipped under the same conditions as addPluginSubscription; nothing is sent when the link is
    // not CONNECTED.
    @Override public void removePluginSubscription(Subscription subscription) throws IOException
    {
        String unsubscribeRequest = subscription.getIbrightUnsubscribeRequest();

        if (unsubscribeRequest == null || !(subscription instanceof IbrightRawSubscription)) return;

        synchronized (bluetoothLock)
        {
            if (bluetoothSocket == null || connectionState != ConnectionState.CONNECTED) return;

            OutputStream outputStream = bluetoothSocket.getOutputStream();
            outputStream.write(unsubscribeRequest.getBytes());
            outputStream.flush();
        }
    }

    // Same drop-when-disconnected behaviour as sendToDevice, with its own log label.
    public synchronized void sendSubscription(String data) throws IOException
    {
        synchronized (bluetoothLock)
        {
            if (bluetoothSocket == null || !isConnected()) return;
            logV("sendSubscription: {}", data);
            OutputStream outputStream = bluetoothSocket.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
        }
    }

    // When a notification card is dismissed in the app, the broadcast's tmuId is put into the
    // acknowledge poke for the unit; the receiver lives in disposables, so it ends when the socket
    // closes.
    private void registerNotification()
    {
        disposables.add(RxBroadcastReceiver.create(context, new IntentFilter("com.renrorel.drive.TMU_CARD_DISMISSED")).subscribe(intent ->
        {
            String tmuId = intent.getStringExtra("tmuId");
            logD("close card, acknowlege {}", tmuId);
            sendToDevice(String.format(IBrightConstant.POKE_NOTIFICATION_ACK_XML, tmuId));
        }, error -> logE("Fatal connection to assignment change lost", error)));
    }

    private void logV(String message, Object... data)
    {
        DiagnosticLogging.logDiagnostics(context, Log.VERBOSE, TAG, message, data);
    }

    private void logD(String message, Object... data)
    {
        DiagnosticLogging.logDiagnostics(context, Log.DEBUG, TAG, message, data);
    }

    private void logI(String message, Object... data)
    {
        DiagnosticLogging.logDiagnostics(context, Log.INFO, TAG, message, data);
    }

    private void logW(String message, Object... data)
    {
        DiagnosticLogging.logDiagnostics(context, Log.WARN, TAG, message, data);
    }

    // Takes a Throwable instead of format arguments, so error calls pass the exception for
    // logging.
    private void logE(String message, Throwable throwable)
    {
        DiagnosticLogging.logDiagnostics(context, Log.ERROR, TAG, message, throwable);
    }
}
