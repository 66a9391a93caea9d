package com.norlebex.drive.telematicservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.auth0.jwt.internal.org.apache.commons.lang3.StringUtils;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.logging.DiagnosticLogging;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.telematicservice.genx.CharacteristicDecoder;
import com.norlebex.drive.telematicservice.genx.EldGenxDecoder;
import com.norlebex.drive.telematicservice.genx.GenxConstants;
import com.norlebex.drive.telematicservice.genx.HosEcmDecoder;
import com.norlebex.drive.telematicservice.genx.HosGeneralDecoder;
import com.norlebex.drive.telematicservice.genx.HosGpsDecoder;
import com.norlebex.drive.telematicservice.subscriptions.Subscription;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as a Thread only to arm the connection scheduler, since run() returns right after
 * scheduling. Its fields are touched from Bluetooth callback threads, the shared scheduler, the
 * two static executors and RxJava timer threads.
 */
public class GenxBluetoothLEConnection extends Thread implements NorleBexConnection {
    /**
     * A connection-state callback with this status is reported as BLE_STATUS_133_GATT_ERROR, and
     * every other status is reported as BLE_SUCCESS.
     */
    private static final int CONNECTION_STATUS_GATT_ERROR = 133;
    /**
     * Seconds the scan timer in connectToGenxDevice waits before calling disconnectController,
     * which stops the scan if no connection was made.
     */
    private static final int SCAN_TIME_LIMIT = 8;  // in seconds
    /**
     * First connection attempt runs 1 s after run(). Later attempts run 30 s after the previous
     * attempt finishes, because scheduleWithFixedDelay measures from the end of each run.
     */
    private static final long INITIAL_CONNECT_DELAY = 1000L;
    private static final long RETRY_DELAY = 30000L;  // 30 sec
    /**
     * Gap between detaching a GATT in closeConnection and the delayed disconnect() and close()
     * calls on it.
     */
    private static final long CLOSE_CONNECT_DELAY = 1500L;
    /**
     * Delay after the first authenticateDriver call before the READUANA request is written.
     */
    private static final long INITIAL_ELD_COMMAND_DELAY = 60000L;
    private static final long INITIAL_LOGIN_COMMAND_DELAY = 3000L;
    /**
     * Pause between the two writes that make up one acknowledgement in acknowledgeELDEvent.
     */
    private static final long ACK_COMMAND_DELAY = 1500L;
    /**
     * Sleep before each acknowledgement on the single ack executor. With three queued ids, the
     * third acknowledgement starts about 10.5 s after the batch arrives, and its second write
     * follows 1.5 s later.
     */
    private static final long ACK_EVENTS_DELAY = 3500L;
    /**
     * Number of completed notification-enabling descriptor writes that onDescriptorWrite counts
     * before it authenticates and sends the login command.
     */
    private static final int DESCRIPTORS_TO_WRITE = 6;
    private static final int VIN_LENGTH = 17;
    private static final String TAG = GenxBluetoothLEConnection.class.getName();
    private static final Logger log = LoggerFactory.getLogger(GenxBluetoothLEConnection.class);

    private static final UUID HOS_SERVICE_UUID = UUID.fromString("569a1104-b87f-490c-92cb-11ba5ea5167c");
    private static final UUID CLIENT_CONFIGURATION_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID VSP_CLIENT_CONFIGURATION_CONFIG_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    /**
     * Notifications from this characteristic are treated as VIN text in onCharacteristicChanged
     * rather than passed to a decoder.
     */
    private static final UUID VIN_UUID = UUID.fromString("569a4003-b87f-490c-92cb-11ba5ea5167c");

    public static GenxBluetoothLEConnection currentConnection;
    private final ScanCallback scanCallback;
    /**
     * Notify-capable characteristics of the HOS service in discovery order, rebuilt on each
     * service discovery and null before the first one. enableBLECharacteristicNotif walks this
     * array to pick the next characteristic to switch.
     */
    private CharacteristicHolder[] characteristicHolders;
    private CharacteristicHolder[] vspCharacteristicHolders;
    private final Context context;
    private final Core360Account account;
    private final String vehicleId;

    private final JSONObject connectionOptions;
    private final TelematicService telematicService;
    private SchedulerProvider schedulerProvider;
    /**
     * Decoders keyed by the UUID each one reports, so a decoder registered later under the same
     * UUID replaces the earlier one.
     */
    private Map<UUID, CharacteristicDecoder> characteristicsDecoders;
    /**
     * Written only through setState. The scheduler thread reads it to skip attempts while
     * CONNECTED, and the scan timer reads it to decide whether to stop the scan.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private Disposable scanDisposable;
    private volatile ScheduledFuture scheduleConnectionAttempt;
    private EldGenxDecoder eldGenxDecoder = new EldGenxDecoder();
    /**
     * Holds VSP text that has not yet formed complete events. clearResponseData replaces the
     * buffer with a new one rather than emptying it.
     */
    private StringBuffer responsesData = new StringBuffer();
    /**
     * Holds the trigger pipelines and pending timers. It is cleared on every disconnect and at
     * each cached-device attempt, which also cancels delayed acknowledgement writes and the
     * READUANA timer.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private BluetoothLeScanner bluetoothLeScanner;

    private boolean scanStarted = false;
    private boolean isLoggedIn = false;
    private boolean isProcessingUnacknowledgedList = false;
    private BluetoothDevice cachedBluetoothDevice;
    private int descriptorWriteContinueCount = 0;
    private String remainingCommand;
    private BluetoothGatt bluetoothGatt;
    /**
     * A GATT detached by closeConnection and waiting for its delayed close. forceClosingOldGatt
     * closes it at once, so at most one GATT waits at a time.
     */
    private BluetoothGatt closingBluetoothGatt;
    private Disposable closeGenxDisposable;
    /**
     * Static, so the connection attempts of all instances share one thread and run one after
     * another.
     */
    private static final ScheduledExecutorService connectionWorker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Sequence numbers queued for the next acknowledgement batch. After a batch is emitted the
     * field is pointed at a new set, so numbers that arrive later go into the following batch.
     */
    private HashSet<String> sequenceNumbers = new HashSet<>();
    /**
     * Each emitted set is flattened into single ids, which are acknowledged one by one on
     * ackExecutor.
     */
    private PublishSubject<HashSet<String>> acknowledgeSetTrigger = PublishSubject.create();
    /**
     * Carries raw read-characteristic bytes from the Bluetooth callback thread to
     * processEventExecutor, so chunks are parsed in arrival order on one thread.
     */
    private PublishSubject<byte[]> processEventTrigger = PublishSubject.create();
    /**
     * Debounced by 100 s, so a batch is flushed only after a quiet period without new events.
     */
    private PublishSubject<Boolean> acknowledgeSequencesTrigger = PublishSubject.create();
    private static final Executor ackExecutor = Executors.newSingleThreadExecutor();
    private static final Executor processEventExecutor = Executors.newSingleThreadExecutor();

    /**
     * Reads btName once for the scan filter. If the key is missing, the error is logged and the
     * name stays null, and the callback never matches because a non-null device name never equals
     * null. The three HOS decoders are registered here, so the map always holds the GPS decoder
     * that configureDecoders casts.
     */
    @SuppressLint("NewApi")
    public GenxBluetoothLEConnection(final Context context, Core360Account account, String vehicleId, JSONObject connectionOptions, TelematicService telematicService, SchedulerProvider schedulerProvider) {
        this.context = context;
        this.account = account;
        this.vehicleId = vehicleId;
        this.connectionOptions = connectionOptions;
        this.telematicService = telematicService;
        this.schedulerProvider = schedulerProvider;

        String btName = null;

        try {
            btName = connectionOptions.getString("btName");
        } catch (JSONException e) {
            logE("malformed connectionsOption, cannot get btName", e);
        }

        if (btName == null) {
            logW("btName is not provided");
        }

        final String btNameFinal = btName;
        // Opens a GATT only when none exists, so further results for the same name arriving before
        // the scan stops are ignored. It uses autoConnect false and stops the scan right after
        // starting the connection.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result != null && result.getDevice() != null && result.getDevice().getName() != null) {
                    if (result.getDevice().getName().equals(btNameFinal) && bluetoothGatt == null) {
                        log.info("Found " + btNameFinal + " to connect");
                        bluetoothGatt = result.getDevice().connectGatt(context, false, bluetoothGattCallBack);
                        stopBLEScan();
                    }
                }
            }
        };

        connectionState = ConnectionState.DISCONNECTED;
        characteristicsDecoders = new HashMap<>(3);
        addDecoder(new HosEcmDecoder(account, vehicleId));
        addDecoder(new HosGeneralDecoder(account, vehicleId));
        addDecoder(new HosGpsDecoder(account, vehicleId));
    }

    /**
     * Callbacks from the Android GATT client. They run on a Bluetooth callback thread, not on the
     * scheduler or executor threads.
     */
    @SuppressLint("NewApi")
    private BluetoothGattCallback bluetoothGattCallBack = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            logI("on ConnectionStateChange with Status: " +
                    status + " , State: " + newState);

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Starting with an empty buffer drops any partial event text left from an
                    // earlier link before new data can arrive.
                    clearResponseData("");
                    setState(ConnectionState.CONNECTED);
                    // connected to the GATT Server, discover services
                    telematicService.onTelematicUnitConnected(account, vehicleId, false);
                    // The setup continues in onServicesDiscovered once discovery completes.
                    gatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_CONNECTING:
                    setState(ConnectionState.BLUETOOTH_CONNECTING);
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    // A remote or local disconnect goes through the full teardown, which reports
                    // the unit as disconnected and lets the next scheduled attempt reconnect.
                    closeConnection();
                    break;

                case BluetoothProfile.STATE_DISCONNECTING:
                    break;

            }
            // Sent for every state callback, including CONNECTING and DISCONNECTING, and is based
            // only on the status code.
            telematicService.onConnectionDiagnosticReceived(status == CONNECTION_STATUS_GATT_ERROR
                    ? ConnectionDiagnostic.BLE_STATUS_133_GATT_ERROR : ConnectionDiagnostic.BLE_SUCCESS);

            logI("gattCallback the " + gatt.getDevice() + " new state is " + connectionState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            logD("onServicesDiscovered " + status);
            // Any failed step below calls closeConnection and returns. The scheduler will try
            // again because the state is no longer CONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                BluetoothGattService vspService = gatt.getService(GenxConstants.VSP_SERVICE_UUID);
                BluetoothGatt theGatt = gatt;
                if (vspService == null) {
                    logW("VSP Gatt service not found");
                    closeConnection();
                    return;
                }

                List<BluetoothGattCharacteristic> characteristics = vspService.getCharacteristics();

                if (characteristics != null && characteristics.size() != 0) {
                    // The trigger pipelines are subscribed again on each discovery because
                    // disconnectController clears disposables, which disposes the previous
                    // subscriptions.
                    initializeEldProcesses();
                    BluetoothGattCharacteristic characteristic = null;

                    List<CharacteristicHolder> list = new ArrayList<>();

                    for (int i = 0; i < characteristics.size(); i++) {
                        BluetoothGattCharacteristic vspCharacteristic = characteristics.get(i);
                        list.add(new CharacteristicHolder(vspCharacteristic));

                        // If several characteristics share this UUID, the last one in discovery
                        // order is used.
                        if (vspCharacteristic.getUuid().equals(GenxConstants.RX_READ_SERVICE_UUID)) {
                            characteristic = vspCharacteristic;
                        }
                    }

                    if (characteristic != null) {
                        CharacteristicHolder characteristicHolder = new CharacteristicHolder(characteristic);
                        // Writes the indication value to the read characteristic's configuration
                        // descriptor. When that write completes, onDescriptorWrite sees a first
                        // byte that differs from the notification value and treats it as a
                        // non-continue write.
                        enableBLECharacteristicIndications(theGatt, characteristicHolder);
                    }

                    BluetoothGattService gattService = gatt.getService(GenxConstants.HOS_SERVICE_UUID);
                    if (gattService == null) {
                        logW("Gatt service not found");
                        closeConnection();
                        return;
                    }

                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                    if (gattCharacteristics == null || gattCharacteristics.size() == 0) {
                        logW("No gatt service characteristics found");
                        closeConnection();
                        return;
                    }

                    List<CharacteristicHolder> holderList = new ArrayList<>();
                    CharacteristicHolder characteristicHolder;

                    for (int i = 0; i < gattCharacteristics.size(); i += 1) {
                        BluetoothGattCharacteristic ch = gattCharacteristics.get(i);
                        int properties = ch.getProperties();

                        // Only characteristics that can notify are kept, so characteristicHolders
                        // may be shorter than the service's full list.
                        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            characteristicHolder = new CharacteristicHolder(ch);
                            holderList.add(characteristicHolder);
                        }
                    }

                    characteristicHolders = holderList.toArray(new CharacteristicHolder[holderList.size()]);
                    // Starts the chain by enabling the first holder. Each completed descriptor
                    // write then enables the next holder from onDescriptorWrite.
                    enableBLECharacteristicNotif(gatt, true);

                } else {
                    logW("No VSP gatt service characteristics found");
                    closeConnection();
                    return;
                }

            } else {
                logD("Service discovery failed.");
                closeConnection();
            }
        }

        // Handles only writes to the client configuration descriptor. It continues the
        // notification chain and counts the writes that carried the notification value.
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            logD("onDescriptorWrite: " + descriptor.getValue() + " status: " + status);

            if (!GenxConstants.CLIENT_CONFIGURATION_CONFIG_UUID.equals(descriptor.getUuid())) {
                return;
            }

            // The descriptor value is the one set by this class before the write, so its first
            // byte shows whether the write enabled notifications or indications.
            boolean _continue = descriptor.getValue()[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0];
            logI(getThreadName() + " onDescriptorWrite + continue: " + _continue);

            enableBLECharacteristicNotif(gatt, _continue);

            // For example, with eight notify-capable characteristics the sixth counted write
            // triggers login and resets the counter. With fewer than six such characteristics the
            // counter stays below six and no login is sent from here.
            descriptorWriteContinueCount += _continue ? 1 : 0;
            if (descriptorWriteContinueCount >= DESCRIPTORS_TO_WRITE) {
                authenticateDriver();
                sendLoginCommand();
                descriptorWriteContinueCount = 0;
            }
        }

        // After each successful write, the read characteristic is read back. onCharacteristicRead
        // only calls super, so responses are taken from onCharacteristicChanged.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    readVSPResponseService();
                    break;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // Subscribes the three trigger pipelines. The first flattens each sequence set into spaced
        // acknowledgements on ackExecutor. The second parses raw chunks in order on
        // processEventExecutor. The third emits after 100 s with no new trigger, so events
        // arriving every 10 s keep postponing the rolling acknowledgement.
        private void initializeEldProcesses() {
            disposables.add(RxHelper.hotErrorSafe(log, "acknowledge failed", () ->
                    acknowledgeSetTrigger.observeOn(schedulerProvider.stackThread(ackExecutor))
                            .flatMap(Observable::fromIterable)
                            .map(ackId -> {
                                // Rate limit acknowledge attempts.
                                Thread.sleep(ACK_EVENTS_DELAY);
                                return ackId;
                            })
                            .doOnNext(ackId -> {
                                acknowledgeELDEvent(ackId);
                            })
            ).subscribe(
                    ignore -> {
                    },
                    error -> log.error("Acknowledge event error: ", error)));

            disposables.add(RxHelper.hotErrorSafe(log, "processEventTrigger failed", () ->
                    processEventTrigger.observeOn(schedulerProvider.stackThread(processEventExecutor))
                            .doOnNext(value -> {
                                processRealTimeEvent(value);
                            })
            ).subscribe(
                    ignore -> {
                    },
                    error -> log.error("ProcessEventRealTime event error : ", error)));

            disposables.add(RxHelper.hotErrorSafe(log, "acknowledgeSequencesTrigger failed", () ->
                    acknowledgeSequencesTrigger
                            .throttleWithTimeout(100, TimeUnit.SECONDS).doOnNext(__ -> logD("Tick for the next rolling ack attempt"))
                            .doOnNext(__ -> {
                                // Hands the current batch to the ack pipeline and starts a new
                                // set, so ids added while that batch is being acknowledged are not
                                // sent twice.
                                acknowledgeSetTrigger.onNext(sequenceNumbers);
                                sequenceNumbers = new HashSet<>();
                            })
            ).subscribe(
                    ignore -> {
                    },
                    error -> log.error("acknowledgeSequencesTrigger event error : ", error)));
        }

        // Rejects null, empty and all-zero chunks, and chunks whose decoded text has any non-ASCII
        // character. Every member listed in the bracket is itself ASCII, so the pattern accepts
        // exactly ASCII text. For example "AB\r\n" passes, while a chunk containing a byte above
        // 127 decodes to a non-ASCII character and is dropped whole.
        private boolean isValidMessage(byte[] rawData) {
            if (rawData == null || Arrays.equals(rawData, new byte[rawData.length])) {
                return false;
            }

            String stringData;
            try {
                stringData = new String(rawData);
            } catch (UnsupportedOperationException e) {
                log.error("Not valid message exception: ", e);
                return false;
            }

            return !stringData.isEmpty() && stringData.matches("[(\\r\\n|\\r|\\n)\\p{ASCII}]*");
        }

        // Synchronized, and fed only from the single processEventExecutor. It appends each valid
        // chunk and does not parse until the buffer holds either the event prefix or a CRLF.
        public synchronized void processRealTimeEvent(byte[] data) {
            if (!isValidMessage(data)) {
                return;
            }

            String message = new String(data);

            log.debug("message: {}", message);

            responsesData.append(message);
            String dataString = responsesData.toString();
            if (!dataString.contains("+DOTELD:") &&
                    !dataString.contains("\r\n")) {
                return;
            }

            // Every complete event is taken from the buffer's start until a pass leaves the buffer
            // unchanged, so none is left behind when the END marker below resets the buffer.
            for (String buffered = dataString, before = null; !buffered.equals(before); buffered = responsesData.toString()) {
                before = buffered;
                TelematicEldEvent telematicEldEvent = extractEldEvent(buffered);

                if (telematicEldEvent != null && !"login".equals(telematicEldEvent.eventType) && !"logout".equals(telematicEldEvent.eventType)) {
                    onTelematicDataReceived(telematicEldEvent);
                }
            }

            // Checks the snapshot taken before extraction, so the END marker is found even though
            // the loop above may already have rewritten responsesData.
            if (dataString.contains("+DOTELD:END")) {
                logD("Processed end of unacknowledged events");
                onEndOfUnacknowledgedEventsList(dataString);
            } else {
                // Each chunk without the END marker restarts the 100 s debounce for the rolling
                // acknowledgement.
                acknowledgeSequencesTrigger.onNext(true);
            }
        }

        // A null argument leaves the new buffer empty.
        private void clearResponseData(String remaining) {
            responsesData = new StringBuffer();
            if (remaining != null) {
                responsesData.append(remaining);
            }
        }

        // Keeps only the text after the marker. For example, a snapshot ending "+DOTELD:END\r\n"
        // leaves "\r\n" in the buffer. It then flushes the pending acknowledgements at once
        // instead of waiting for the debounce, and emits a marker event of type
        // EVENT_TYPE_UNIDENTIFIED_EMPTY.
        private void onEndOfUnacknowledgedEventsList(String dataString) {
            int endOfListIndex = dataString.indexOf("+DOTELD:END");
            clearResponseData(dataString.substring(endOfListIndex + "+DOTELD:END".length()));

            acknowledgeSetTrigger.onNext(sequenceNumbers);
            sequenceNumbers = new HashSet<>();

            TelematicEldEvent telematicEldEvent = new TelematicEldEvent();
            telematicEldEvent.eventType = "EVENT_TYPE_UNIDENTIFIED_EMPTY";

            onTelematicDataReceived(telematicEldEvent);
        }

        // Parses the first complete line that starts with the prefix. It returns null without
        // changing the buffer when the line is incomplete, is the END marker, or fails to decode.
        // A line without exactly eleven commas (twelve fields) empties the whole buffer. On
        // success, everything through that line's CRLF is removed, including any text before the
        // prefix.
        private TelematicEldEvent extractEldEvent(String dataString) {
            int indexStart = dataString.indexOf("+DOTELD:");

            if (indexStart == -1) {
                logV("No +DOTELD: event prefix");
                return null;
            }

            dataString = dataString.substring(indexStart);

            // indexEnd is measured within the text that starts at the prefix, not within the whole
            // buffer.
            int indexEnd = dataString.indexOf("\r\n");
            if (indexEnd == -1) {
                return null;
            }

            String eldEvent;
            try {
                eldEvent = dataString.substring(0, indexEnd);
                logD("eldEvent extracted: " + eldEvent);
            } catch (StringIndexOutOfBoundsException e) {
                logD("StringIndexOutOfBoundsException {}", e.getMessage());
                logD("indexStart:{} indexEnd: {}", indexStart, indexEnd);
                return null;
            }

            if (!eldEvent.startsWith("+DOTELD:")) {
                logD("Error event extracted does not start with DOTELD_PREFIX");
                return null;
            }

            if ("+DOTELD:END".equals(eldEvent)) {
                logD("There are no more events coming from GENX: DOTELD:END detected");
                return null;
            }

            if (11 != StringUtils.countMatches(eldEvent, ",")) {
                logD("Error event extracted does not have correct number of parameters");
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(new Error("GenX BLE incorrect number of parameters"));
                }
                clearResponseData(null);
                return null;
            }

            if (eldEvent == null) {
                return null;
            }

            EldGenxDecoder.EldGenx eldGenx = eldGenxDecoder.decodeEldEvent(eldEvent);
            if (eldGenx == null) {
                logD("malformed event");
                return null;
            }

            String sequenceNumber = eldGenx.getGenxSequenceNumber();
            if (sequenceNumber == null) {
                logD("Failed to extract sequence number");
                return null;
            }

            TelematicEldEvent telematicEldEvent = eldGenx.exportEvent();
            if (telematicEldEvent == null) {
                logD("telematicEld is null");
                return null;
            }

            // We extracted a new eld event from buffer, so clean up the buffer up to extracted event end
            dataString = responsesData.toString();
            String substring = dataString.substring(indexStart + indexEnd + "\r\n".length());

            clearResponseData(substring);

            // Queue the sequence number for acknowledgement unless it is already queued
            if (!sequenceNumbers.contains(sequenceNumber)) {
                sequenceNumbers.add(sequenceNumber);
            } else {
                logD("Already added to sequence numbers to ack: " + sequenceNumber);
                // The duplicate line is already removed from the buffer, so the loop in
                // processRealTimeEvent moves on to the next line without forwarding this one.
                return null;
            }

            return telematicEldEvent;
        }

        // Drops login and logout events and stamps the remaining ones with the account's ADT, this
        // vehicle and the device origin before passing them to the service.
        private void onTelematicDataReceived(TelematicEldEvent telematicEldEvent) {
            if ("login".equals(telematicEldEvent.eventType) || "logout".equals(telematicEldEvent.eventType)) {
                return;
            }

            telematicEldEvent.adt = account.getADT();
            telematicEldEvent.vehicleId = vehicleId;
            telematicEldEvent.telematicDeviceOrigin = "genx";

            telematicService.onTelematicEldDataReceived(telematicEldEvent);
        }

        // Sends one acknowledgement as two writes 1.5 s apart, a fixed header command and then
        // "ELD ACKID <id>\r\n". The second write runs on an RxJava timer and is held in
        // disposables, so a disconnect within that gap cancels it.
        private void acknowledgeELDEvent(String ackId) {
            logD("writing ack command 1 for: " + ackId);
            enableWriteVSPService(GenxConstants.TX_WRITE_SERVICE_UUID, "AT!GXAPP DOT".getBytes());

            disposables.add(Observable.timer(ACK_COMMAND_DELAY, TimeUnit.MILLISECONDS)
                    .subscribe(__ -> {
                        String command = "ELD ACKID " + ackId + "\r\n";
                        logV("writing ack command 2 for: " + ackId);
                        enableWriteVSPService(GenxConstants.TX_WRITE_SERVICE_UUID, command.getBytes());
                        logI("acknowledge event: " + ackId);
                    }, error -> {
                        log.error("ack error", error);
                    })
            );
        }

        // Bytes from the read characteristic are forwarded to processEventTrigger for in-order
        // parsing off this thread. VIN notifications are stored and returned early. Any other UUID
        // goes to its registered decoder, if one exists.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            UUID uuid = characteristic.getUuid();

            if (uuid != null && GenxConstants.RX_READ_SERVICE_UUID.equals(uuid) &&
                    characteristic.getValue() != null) {
                processEventTrigger.onNext(characteristic.getValue());
            }

            if (VIN_UUID.equals(uuid)) {
                logD("VIN: " + characteristic.getStringValue(0));
                // At most the first 17 characters of the characteristic string are stored as the VIN.
                String vin = characteristic.getStringValue(0);
                telematicService.setVIN(vehicleId, vin.substring(0, Math.min(vin.length(), VIN_LENGTH)));
                return;
            }

            // The read characteristic also reaches this lookup and returns here unless a decoder
            // is registered under its UUID.
            CharacteristicDecoder decoder = characteristicsDecoders.get(characteristic.getUuid());
            if (decoder == null) {
                return;
            }

            try {
                Set<TelematicData> telematicDatas = decoder.decode(characteristic.getValue());
                if (telematicDatas == null) {
                    return;
                }

                // Reconfiguration happens only after a decode that returned data, and before that
                // data is delivered.
                configureDecoders(decoder);

                for (TelematicData telematicData : telematicDatas) {
                    telematicService.onTelematicDataReceived(telematicData);
                }
            } catch (Exception e) {
                logE("failed to parse telematic data", e);
            }
        }
    };

    /**
     * Clears queued sequence numbers on every call. Only the first call while logged out sets the
     * flag and arms the 60 s timer for READUANA. That timer is held in disposables, so a
     * disconnect within the first minute cancels the request.
     */
    @Override
    public void authenticateDriver() {
        logD("authenticateDriver, clear sequence numbers");
        sequenceNumbers = new HashSet<>();
        if (isLoggedIn)
            return;

        isLoggedIn = true;

        logD("start READUANA initial delay");
        disposables.add(Observable.timer(INITIAL_ELD_COMMAND_DELAY, TimeUnit.MILLISECONDS)
                .subscribe(__ -> {
                    readAllUnacknowledgedEvents();
                }, e -> {
                    log.error("authenticateDriver ", e);
                }));
    }

    /**
     * Writes the login command only while the flag is set. onDescriptorWrite calls
     * authenticateDriver first, so the flag is set by then.
     */
    private void sendLoginCommand() {
        if (!isLoggedIn) {
            return;
        }

        logD("writing login command: " + "AA DOTELD TE 51\r\n");
        enableWriteVSPService(GenxConstants.TX_WRITE_SERVICE_UUID, "AA DOTELD TE 51\r\n".getBytes());
    }

    /**
     * Clearing the flag lets the next connection's authenticateDriver arm the READUANA timer
     * again. The logout write is skipped when no GATT is held.
     */
    @Override
    public void unauthenticateDriver() {
        isLoggedIn = false;
        logD("unauthenticateDriver write logout command: " + "AA DOTELD TE 52\r\n");
        enableWriteVSPService(GenxConstants.TX_WRITE_SERVICE_UUID, "AA DOTELD TE 52\r\n".getBytes());
    }

    /**
     * Flushes and stops the scan, cancels the scan timer and resets scanStarted, so the next
     * connectToGenxDevice starts a new scan.
     */
    @SuppressLint("NewApi")
    private void stopBLEScan() {

        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.flushPendingScanResults(scanCallback);
            bluetoothLeScanner.stopScan(scanCallback);
        }

        if (scanDisposable != null) {
            scanDisposable.dispose();
        }

        scanStarted = false;
    }

    // Read all unidentified driver events
    public void readAllUnidentifiedDriverEvents() {
        logD("ELD read All Unidentified Driver Events");
        byte[] command = "AA DOTELD READUDNA\r\n".getBytes();
        enableWriteVSPService(GenxConstants.TX_WRITE_SERVICE_UUID, command);
    }

    // Read all unacknowledged events
    private void readAllUnacknowledgedEvents() {
        isProcessingUnacknowledgedList = true;
        logD("ELD read All Unacknowledged Events");
        byte[] command = "AA DOTELD READUANA\r\n".getBytes();
        enableWriteVSPService(GenxConstants.TX_WRITE_SERVICE_UUID, command);
    }

    /**
     * Despite its name, the UUID argument is a characteristic of the VSP service. The call does
     * nothing when there is no GATT, service or characteristic, and the boolean returned by
     * writeCharacteristic is not checked.
     */
    @SuppressLint("NewApi")
    private void enableWriteVSPService(UUID serviceUUID, byte[] command) {
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(GenxConstants.VSP_SERVICE_UUID);

            if (gattService != null) {
                BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(serviceUUID);

                if (gattChar != null) {
                    gattChar.setValue(command);
                    bluetoothGatt.writeCharacteristic(gattChar);
                }
            }
        }
    }

    /**
     * Requests a read of the VSP read characteristic. The same missing-object checks apply as for
     * writes.
     */
    @SuppressLint("NewApi")
    private void readVSPResponseService() {
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(GenxConstants.VSP_SERVICE_UUID);

            if (gattService != null) {
                BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(GenxConstants.RX_READ_SERVICE_UUID);

                if (gattChar != null) {
                    bluetoothGatt.readCharacteristic(gattChar);
                }
            }
        }
    }

    /**
     * Enables local notification for a characteristic of the VSP service and writes the
     * notification value to the given descriptor. It expects both the service and the descriptor
     * to exist.
     */
    @SuppressLint("NewApi")
    private void setNotificationCharacteristic(BluetoothGatt bluetoothGatt, UUID serviceUUID, UUID descriptorUUID) {
        BluetoothGattCharacteristic gattCharacteristic = bluetoothGatt.getService(GenxConstants.VSP_SERVICE_UUID).getCharacteristic(serviceUUID);
        bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(descriptorUUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        boolean isDescriptorWritten = bluetoothGatt.writeDescriptor(descriptor);

        logV("setNotificationIsDescWritten: " + isDescriptorWritten);
    }

    /**
     * Once ECM data has been decoded, the GPS decoder stops emitting speed data. The cast relies
     * on the constructor having registered a HosGpsDecoder under that UUID.
     */
    @SuppressLint("NewApi")
    private void configureDecoders(CharacteristicDecoder decoder) {
        if (decoder instanceof HosEcmDecoder) {
            HosGpsDecoder gpsDecoder = (HosGpsDecoder) characteristicsDecoders.get(HosGpsDecoder.CHARACTERISTIC_UUID);
            gpsDecoder.enableSpeedTelematicData(false);
        }
    }

    private void addDecoder(CharacteristicDecoder decoder) {
        characteristicsDecoders.put(decoder.getUuid(), decoder);
    }

    /**
     * Stops here when the account is null, leaving nothing scheduled. Otherwise it first reports
     * the unit as disconnected with all channels, then starts the repeating attempts. A failure to
     * schedule is logged and torn down.
     */
    @Override
    public void run() {

        logI("Running " + getThreadName());

        if (account == null) {
            logW("Account is not provisioned yet, BluetoothLE won't start now");
            return;
        }

        try {
            telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), true);
            scheduleConnectionAttempt = connectionWorker.scheduleWithFixedDelay(connectionAttempter, INITIAL_CONNECT_DELAY, RETRY_DELAY, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            logE("Fail to start connection scheduler", e);
            closeConnection();
        }
    }

    @Override
    public JSONObject getConnectionConfig() {
        return connectionOptions;
    }

    /**
     * Collects the channels of every decoder in HashMap iteration order, so the order is not
     * fixed.
     */
    @Override
    public String[] getChannels() {
        List<String> channels = new ArrayList<>();
        for (CharacteristicDecoder decoder : characteristicsDecoders.values()) {
            ArrayHelper.addAllToCollection(channels, decoder.getManagedChannel());
        }

        return channels.toArray(new String[channels.size()]);
    }

    @Override
    public void addPluginSubscription(Subscription subscription) throws IOException {
        // not supported
    }

    @Override
    public void removePluginSubscription(Subscription subscription) throws IOException {
        // not supported
    }

    /**
     * Each run reports BLUETOOTH_ACTIVATING. With a cached device it clears subscriptions, stops
     * any scan, closes the current GATT and connects directly, using the LE transport on API 23
     * and above. Without a cached device it falls back to scanning by name.
     */
    private Runnable connectionAttempter = new Runnable() { // Do the connection normally at start, if it fails retry.

        @SuppressLint("NewApi")
        @Override
        public void run() {
            if (connectionState == ConnectionState.CONNECTED) return;

            setState(ConnectionState.BLUETOOTH_ACTIVATING);
            if (cachedBluetoothDevice != null) {
                log.info("Attempting to connect to cached device {}", cachedBluetoothDevice.getName());
                disposables.clear();
                stopBLEScan();
                if (bluetoothGatt != null) {
                    log.info("connectionAttempter btGatt disconnect, close, set to null");
                    disconnectGatt();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bluetoothGatt = cachedBluetoothDevice.connectGatt(context, false, bluetoothGattCallBack, BluetoothDevice.TRANSPORT_LE);
                } else {
                    bluetoothGatt = cachedBluetoothDevice.connectGatt(context, false, bluetoothGattCallBack);
                }
            } else {
                connectToGenxDevice(connectionOptions);
            }
        }
    };

    @Override
    public boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    /**
     * Cancels the repeating attempts, interrupting one that is running, and then tears down the
     * link. Only a new run() starts the attempts again.
     */
    @Override
    @TargetApi(18)
    public void disconnect() {
        logI("Disconnecting");
        if (scheduleConnectionAttempt != null) {
            logI("Stopping scheduler of connection attempt");
            scheduleConnectionAttempt.cancel(true);
            scheduleConnectionAttempt = null;
        }

        closeConnection();
    }

    /**
     * Cancels a pending delayed close and closes the waiting GATT at once. It is called before
     * another GATT is detached so the two never overlap.
     */
    @SuppressLint("NewApi")
    @TargetApi(18)
    private void forceClosingOldGatt() {
        logD("forceClosingOldGatt: Force close older Gatt");
        if (closeGenxDisposable != null) {
            closeGenxDisposable.dispose();
        }

        if (closingBluetoothGatt != null) {
            closingBluetoothGatt.disconnect();
            closingBluetoothGatt.close();
            closingBluetoothGatt = null;
        }
    }

    @Override
    public void onDestroy() {
        forceClosingOldGatt();
    }

    /**
     * Order matters. Subscriptions are cleared first, and logout is written while bluetoothGatt
     * still refers to the live GATT. Only then is that GATT moved to closingBluetoothGatt and
     * closed 1.5 s later, after any older GATT has been force-closed.
     */
    @SuppressLint("NewApi")
    @TargetApi(18)
    private void closeConnection() {
        log.info("closeConnection");

        disconnectController();
        telematicService.onTelematicUnitDisconnected(account, vehicleId, getChannels(), false);

        descriptorWriteContinueCount = 0;
        unauthenticateDriver();

        forceClosingOldGatt();
        if (bluetoothGatt != null) {
            closingBluetoothGatt = bluetoothGatt;
            bluetoothGatt = null;
            closeGenxDisposable = Single.timer(CLOSE_CONNECT_DELAY, TimeUnit.MILLISECONDS)
                    .filter(__ -> closingBluetoothGatt != null)
                    .subscribe(__ -> {
                        logD("closeConnection: close bluetoothGatt after delay");
                        closingBluetoothGatt.disconnect();
                        closingBluetoothGatt.close();
                        closingBluetoothGatt = null;
                    }, e -> {
                        log.error("close connnection error ", e);
                    });
        }
    }

    /**
     * Stops scanning and clears all subscriptions every time. It reports DISCONNECTED only when
     * the state differs, so repeated teardowns do not send duplicate status reports.
     */
    private void disconnectController() {
        logD("disconnectController");
        stopBLEScan();

        disposables.clear();


        if (connectionState == ConnectionState.DISCONNECTED) {
            return;
        }

        setState(ConnectionState.DISCONNECTED);

    }

    /**
     * Callers must ensure bluetoothGatt is non-null. It closes the GATT immediately, without the
     * delay used by closeConnection.
     */
    @SuppressLint("NewApi")
    @TargetApi(18)
    private void disconnectGatt() {
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Gives up this attempt when BLE is unsupported, there is no adapter, or the adapter is off.
     * Enabling the adapter does not finish at once, so the next scheduled attempt retries. btName
     * is read here only for logging, since matching uses the copy captured by the constructor.
     */
    @SuppressLint("NewApi")
    @TargetApi(18)
    private void connectToGenxDevice(JSONObject connectionOptions) {

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            logW("Bluetooth LE not supported");

            disconnectController();
            return;
        }

        if (bluetoothGatt != null) {
            logD("connectToGenxDevice: disconnect, close previous bluetoothGatt");
            disconnectGatt();
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            logW("Bluetooth Adapter is null " + getThreadName());
            disconnectController();
            return;
        }

        if (!adapter.isEnabled()) {
            logI("bluetooth Adapter not yet enabled");
            adapter.enable();
            disconnectController();
            return;
        }

        String btName = null;
        try {
            btName = connectionOptions.getString("btName");
        } catch (JSONException e) {
            logE("malformed connectionsOption, cannot get btName", e);
        }

        logI("bluetooth Adapter starting to connect to {}", btName);
        setState(ConnectionState.BLUETOOTH_CONNECTING);

        // A scan already running from an earlier attempt is left running. Only its 8 s timer is
        // replaced below.
        if (!scanStarted) {
            bluetoothLeScanner = adapter.getBluetoothLeScanner();
            bluetoothLeScanner.startScan(scanCallback);

            scanStarted = true;
        }

        if (scanDisposable != null) {
            scanDisposable.dispose();
        }

        // If the state is not CONNECTED when the timer fires, disconnectController stops the scan
        // and clears subscriptions.
        scanDisposable = Observable.timer(SCAN_TIME_LIMIT, TimeUnit.SECONDS)
                .filter(__ -> connectionState != ConnectionState.CONNECTED)
                .subscribe(__ -> disconnectController(), error -> log.error("scan error ", error));

    }

    /**
     * Reports every call to the service, even when the state does not change.
     */
    private void setState(ConnectionState connectionState) {
        this.connectionState = connectionState;
        telematicService.onConnectionStatusReceived(this.connectionState);
    }

    /**
     * Builds a label for log messages rather than returning the thread's name. A missing btName
     * appears as "null".
     */
    private String getThreadName() {
        return String.format("vehicle %s, mac %s", vehicleId, connectionOptions.opt("btName"));
    }

    /**
     * Pairs a characteristic with whether this class last switched its notification on.
     * enableBLECharacteristicNotif uses the flag to pick the next characteristic.
     */
    static class CharacteristicHolder {
        private final BluetoothGattCharacteristic characteristic;
        public boolean enabled;

        CharacteristicHolder(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }
    }

    /**
     * Writes the indication value to the configuration descriptor and then enables local
     * notification. It expects that descriptor to exist.
     */
    @SuppressLint("NewApi")
    private void enableBLECharacteristicIndications(BluetoothGatt gatt, CharacteristicHolder holder) {
        BluetoothGattCharacteristic gattCharacteristic = holder.characteristic;
        UUID uuid = gattCharacteristic.getUuid();
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(GenxConstants.CLIENT_CONFIGURATION_CONFIG_UUID);

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        boolean isDescriptorWritten = gatt.writeDescriptor(descriptor);
        logI("characteristics INDICATION registration, isDescriptorWritten:" + isDescriptorWritten);

        boolean isNotificationSet = gatt.setCharacteristicNotification(gattCharacteristic, true);
        logI("gatt characteristic notification " + uuid + " " + true + " isNotificationSet: " + isNotificationSet);

    }

    /**
     * Acts on at most one holder per call. With true it takes the first holder not yet enabled,
     * and with false the first enabled one. For example, with holders [on, off, off] and true, the
     * second holder is switched. The descriptor value written is the notification value either
     * way. One write per call lets the descriptor-write callback chain the next one.
     */
    @SuppressLint("NewApi")
    private void enableBLECharacteristicNotif(final BluetoothGatt bluetoothGatt, boolean notificationSwitch) {
        for (CharacteristicHolder holder : characteristicHolders) {
            if (!(holder.enabled ^ notificationSwitch)) {
                continue;
            }

            BluetoothGattCharacteristic gattCharacteristic = holder.characteristic;
            UUID uuid = gattCharacteristic.getUuid();

            boolean isNotificationSet = bluetoothGatt.setCharacteristicNotification(gattCharacteristic, notificationSwitch);

            logI("gatt characteristic notification " + uuid + " " + notificationSwitch + " " + isNotificationSet);

            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(GenxConstants.CLIENT_CONFIGURATION_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            boolean isDescriptorWritten = bluetoothGatt.writeDescriptor(descriptor);

            logI("characteristics NOTIFICATION registration, isCharacterNotificationSet: " + isNotificationSet + " isDescriptorWritten:" + isDescriptorWritten);

            holder.enabled = notificationSwitch;
            break;
        }
    }

    /**
     * Each helper sends its message to DiagnosticLogging at a fixed Android log level with this
     * class's tag. logE passes the throwable in place of format parameters.
     */
    private void logV(String message, Object... params) {
        DiagnosticLogging.logDiagnostics(context, Log.VERBOSE, TAG, message, params);
    }

    private void logD(String message, Object... params) {
        DiagnosticLogging.logDiagnostics(context, Log.DEBUG, TAG, message, params);
    }

    private void logE(String message, Throwable e) {
        DiagnosticLogging.logDiagnostics(context, Log.ERROR, TAG, message, e);
    }

    private void logI(String message, Object... params) {
        DiagnosticLogging.logDiagnostics(context, Log.INFO, TAG, message, params);
    }

    private void logW(String message, Object... params) {
        DiagnosticLogging.logDiagnostics(context, Log.WARN, TAG, message, params);
    }
}
