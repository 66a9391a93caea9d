/*
 * Shows a searchable list of vehicles and returns the one picked, or one resolved from a scanned
 * NFC tag, to the caller as an activity result. Typing restarts a debounce, and when it fires
 * loadVehicles queries the vehicle model off the main thread with the caller's position and
 * ignore-id hints, then replaces the list contents. Tag text arrives either in the launching
 * intent or, while the activity is resumed and foreground dispatch is on, through onNewIntent.
 * Both paths go through processNfcIntent and onDataReceive, which check the text against
 * VEHICLE_URL_REGEX and look the vehicle up by tag id or by the last path segment. Every selection
 * ends in onVehicleSelected, which records the attach time and finishes with RESULT_OK and the
 * account and vehicle ids.
 */
package com.norlebex.drive.dashboard;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.renrorel.drive.android.framework.ui.extension.StringChangeListener;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.adapters.viewadapters.VehicleAdapter;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.Debouncer;
import com.norlebex.drive.lib.HasAccountActivity;
import com.norlebex.drive.lib.UiDebouncerCallback;
import com.norlebex.drive.lib.helpers.AudioHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for searching and selecting a vehicle
 */

public class SearchVehicleActivity extends HasAccountActivity {
    /**
     * Scanned text must match this whole pattern, since String.matches anchors both ends; the
     * optional "tag/" segment is what getVehicleId later uses to choose between a tag-id lookup
     * and a plain getVehicle lookup.
     */
    public static final String VEHICLE_URL_REGEX = "content://com\\.norlebex\\.drive\\.master\\.provider/vehicle/(tag/)?.*";
    /**
     * Returned, the account id the vehicle was selected for
     */
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    /**
     * Optional hint on what position the user is loading from
     */
    public static final String EXTRA_POSITION_HINT = "positionHint";
    /**
     * Optional hint on what values to ignore
     */
    public static final String EXTRA_IGNORE_IDS_HINT = "ignoreIdsHint";

    /**
     * Returned, the vehicle id selected
     */
    public static final String EXTRA_VEHICLE_ID = "vehicleId";
    /**
     * Bundle key for the search box text, so a recreated activity reloads the list with the same
     * query.
     */
    private static final String SEARCH_TEXT_KEY = "searchTextKey";
    private static final Logger log = LoggerFactory.getLogger(SearchVehicleActivity.class);
    private TextWatcher textWatcher = new StringChangeListener() {
        @Override
        public void onValueChanged(@Nullable String newValue) {
            // The value passed to the debouncer is ignored by the callback, which rereads the
            // search box itself.
            debouncer.call(0);
        }
    };
    private final UiDebouncerCallback<Integer> debouncerCallback = new UiDebouncerCallback<Integer>(this) {
        @Override
        public void callOnUiThread(Integer integer) {
            log.debug("Debounced search vehicle");
            // Reading the box at fire time means the search always uses the latest text, not the
            // text from the first keystroke of a burst.
            if (inputSearch != null) {
                loadVehicles(inputSearch.getText().toString());
            }
        }
    };
    private final Debouncer<Integer> debouncer = new Debouncer<>(debouncerCallback, 250);
    private VehicleModel vehicleModel;
    private VehicleAdapter vehicleListAdapter;
    private EditText inputSearch;
    private Assignment assignment;

    private Toast toast;
    private NfcAdapter nfcAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_vehicle);

        // Must be set before the NFC check below, because a tag that launched the activity is
        // resolved through vehicleModel right away.
        vehicleModel = LegacyApplication.getAppComponent(this).vehicleModel();

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            //Did we start our activity from an nfc tag?
            Intent intent = getIntent();
            // Only the launching intent is checked here; tags read while the activity is already
            // showing arrive in onNewIntent.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                processNfcIntent(intent);
            }
        } else {
            log.debug("NFC adapter NOT found");
        }

        assignment = assignmentModel.getAssignment(getAccount());

        log.info("SearchVehicleActivity account=" + getAccount());

        ListView list_view = findViewById(R.id.list_view);
        inputSearch = findViewById(R.id.inputSearch);

        vehicleListAdapter = new VehicleAdapter(this, R.layout.item_vehicle, R.id.vehicle_name);
        list_view.setAdapter(vehicleListAdapter);

        setSupportActionBar(findViewById(R.id.statusBar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The subtitle tells the user whether tag scanning is available on this device.
            actionBar.setSubtitle(getString(nfcAdapter != null ? R.string.change_vehicle_subtitle_with_nfc : R.string.change_vehicle_subtitle_no_nfc));
        }

        list_view.setOnItemClickListener((parent, view, position, id) -> {
            Vehicle vehicle = (Vehicle) list_view.getItemAtPosition(position);
            if (vehicle != null) {
                // Tapping a row selects that vehicle and closes the activity at once.
                onVehicleSelected(vehicle.getId());
            }
        });

        // On a first launch the query is null, so the unfiltered list is loaded; after recreation
        // the saved search text is reused.
        loadVehicles(savedInstanceState != null ? savedInstanceState.getString(SEARCH_TEXT_KEY) : null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Editable editable = inputSearch != null ? inputSearch.getText() : null;
        outState.putString(SEARCH_TEXT_KEY, editable != null ? editable.toString() : null);
        super.onSaveInstanceState(outState);
    }

    /*
     * Reads the payload of the first NDEF record, skipping its first byte
     */
    void processNfcIntent(Intent intent) {
        // Every message is cast into the array, but only the first record of the first message is
        // read below.
        Parcelable[] rawMsg = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        NdefMessage[] msgs = new NdefMessage[rawMsg.length];
        for (int i = 0; i < rawMsg.length; i++) {
            msgs[i] = (NdefMessage) rawMsg[i];
        }

        byte[] payload = msgs[0].getRecords()[0].getPayload();
        if (payload != null) {
            String text = "";
            // The loop starts at index 1, so the first payload byte is dropped and each remaining
            // byte becomes one char as is; a 6-byte payload yields a 5-character string.
            for (int i = 1; i < payload.length; i++) {
                text += (char) payload[i];
            }

            log.debug("Received NFC: " + text);

            onDataReceive(text);
        }
    }

    protected void onVehicleSelected(@NonNull String vehicleId) {
        // The attach-time update is fire-and-forget: the result is set and the activity finishes
        // without waiting for it, and a failure is only logged.
        vehicleModel.setLastAttached(vehicleId, new Date())
                .subscribe(empty -> {
                }, this::onError);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACCOUNT_ID, getAccount().getId());
        intent.putExtra(EXTRA_VEHICLE_ID, vehicleId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadVehicles(@Nullable String searchQuery) {
        Intent intent = getIntent();
        // Both hints are optional: a missing position hint becomes -1 and a missing ignore list
        // becomes null.
        int positionHint = intent.getIntExtra(EXTRA_POSITION_HINT, -1);
        String[] ignoreIds = intent.getStringArrayExtra(EXTRA_IGNORE_IDS_HINT);

        vehicleModel.searchVehicle(positionHint, ignoreIds, searchQuery, 50, -1)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vehicles -> {
                    // onDestroy nulls the adapter, so a result that arrives after the activity is
                    // gone is dropped instead of touching dead views.
                    if (vehicleListAdapter == null) {
                        return;
                    }
                    // Clearing first makes each search replace the list rather than append to it.
                    vehicleListAdapter.clear();
                    vehicleListAdapter.addAll(vehicles);
                }, this::onError);
    }

    private void onError(Throwable error) {
        log.error("An error occured ", error);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back, which finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        //Prevent memory leaking
        vehicleListAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Receive NFC intents while this activity is in the foreground
        if (nfcAdapter != null) {
            // SINGLE_TOP makes a scanned tag reuse this instance and reach onNewIntent instead of
            // starting a second copy of the activity.
            Intent intent = new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            // Null filters and tech lists send every tag to this activity while it is in the
            // foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }

        // Added here and removed in onPause, so typing triggers searches only while the activity
        // is resumed and the watcher is never registered twice.
        inputSearch.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags scanned while the foreground dispatch is on come back here on this instance.
        if (intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            processNfcIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Foreground dispatch has to be turned off before the activity leaves the foreground,
            // so it is paired with the enable in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }

        inputSearch.removeTextChangedListener(textWatcher);
    }

    private Maybe<String> getVehicleId(@NonNull Assignment assignment, @NonNull String match) {
        // A scan ending in "/vehicle/tag/ABC" splits so that the second-to-last part is "tag" and
        // "ABC" is looked up as a tag id; one ending in "/vehicle/123" sends "123" to getVehicle.
        String[] urlParts = match.split("/");

        Maybe<Vehicle> vehicle_maybe;

        final boolean tagRequired = urlParts.length >= 2 && "tag".equals(urlParts[urlParts.length - 2]);

        if (tagRequired) {
            String tagId = urlParts[urlParts.length - 1];

            vehicle_maybe = vehicleModel.getVehicleByQrCodeId(getAccount(), tagId);
        } else {
            String vinOrGroupId = urlParts[urlParts.length - 1];

            vehicle_maybe = vehicleModel.getVehicle(vinOrGroupId);
        }

        return vehicle_maybe
                .doOnComplete(() -> {
                    log.warn("Vehicle could not be queried for code: " + match);
                    Toast.makeText(this, R.string.vehicle_load_error, Toast.LENGTH_LONG).show();
                    finish();
                })
                .map(Vehicle::getId);
    }

    public void onDataReceive(String scannedResult) {
        // Matching text starts a vehicle lookup; anything else only shows a short warning.
        if (scannedResult.matches(VEHICLE_URL_REGEX)) {

            if (getAccount() == null) {
                log.warn("Account is not assigned, cannot handle data: " + scannedResult);
                Toast.makeText(this, R.string.account_not_provided, Toast.LENGTH_LONG).show();
                finish();

            } else {

                // On a found vehicle a success sound plays and the normal selection path sets the
                // result and finishes.
                getVehicleId(assignment, scannedResult).subscribe(vehicleId -> {
                    if (vehicleId != null) {
                        AudioHelper.playSoundAsset(this, "audio_scan_success.ogg");
                        onVehicleSelected(vehicleId);
                    }
                }, this::onError);
            }
        } else {
            // Not a vehicle link
            if (toast != null) {
                // Cancelling the previous warning keeps repeated invalid scans from queuing a
                // stack of toasts.
                toast.cancel();
            }
            toast = Toast.makeText(this, R.string.vehicle_search_invalid, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
