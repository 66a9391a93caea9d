/*
 * Activity that obtains a registration URL and returns it to AuthenticatorActivity as the result's
 * data before finishing. The URL comes either from a scanned value passed to onDataReceive, or
 * from a registration broadcast whose code equals the code shown on screen. The code is random:
 * seven digits plus a check digit, with a space after the fourth digit. Three receivers are
 * registered in onResume and removed in onPause. They track network and push-connection state,
 * which drives the status text and whether the code is visible.
 */
package com.norlebex.drive.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.camera.ScannerListener;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.AudioHelper;
import com.norlebex.drive.lib.helpers.NetworkHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.notification.PubnubService;

import java.security.SecureRandom;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Receives a registration invitation and returns its url to the {@link AuthenticatorActivity}.
 * <p>
 * This activity listens for two types of invitations:
 * <ol>
 * <li>A scanned qr code
 * <li>A registration {@link Notification} received via pubnub carrying the displayed code
 */
public class ScanInvitationActivity extends AppCompatActivity implements ScannerListener {
    
  private static final Logger log = LoggerFactory.getLogger(ScanInvitationActivity.class);

  /**
   * Kept so an earlier invalid-scan toast can be cancelled before showing the next one.
   */
  private Toast toast;
  private Context context;
  /**
   * Together with pubnubConnected, chooses one of three status texts in
   * updatePubnubConnectionView.
   */
  private boolean isNetworkConnected = false;
  private boolean pubnubConnected = false;
  private String remoteRegistrationCode;

  private void startPubNubService() {
    Intent intent = new Intent(this, PubnubService.class);
    startService(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    log.info("onCreate");

    setContentView(R.layout.activity_scan_invitation);
    ActivityHelper.setupToolbar(this, R.id.statusBar, true);
    setIsNetworkConnected(this);
    checkPubnubConnection();
    context = this;

    generateRemoteRegistrationCode();

    RelativeLayout titleLayout = findViewById(R.id.titleLayout);
    titleLayout.bringToFront();

    RelativeLayout imageHolder = findViewById(R.id.imageHolder);
    imageHolder.bringToFront();
  }

  /**
   * Generates a seven digit code with a Luhn check digit.
   * <p>
   * The code is only displayed if pubnub is connected.
   */
  private void generateRemoteRegistrationCode() {

    StringBuilder sb = new StringBuilder();
    int checksum = 0;
    Random rand = new SecureRandom();
    for (int i = 0; i < 7; i++) {
      int nextInt = rand.nextInt(10);
      sb.append(Integer.toString(nextInt));
      if (i == 3) {
        sb.append(" ");
      }
      nextInt *= (i % 2 == 0) ? 2 : 1;
      if (nextInt > 9) {
        nextInt -= 9;
      }
      checksum += nextInt;
    }
    checksum = (10 - checksum % 10) % 10;
    sb.append(Integer.toString(checksum));
    remoteRegistrationCode = sb.toString().intern();

    TextView textView = findViewById(R.id.remoteCode);
    if (textView == null) {
      return;
    }
    // Makes the code visible here; later calls to updatePubnubConnectionView hide it again while
    // not connected.
    textView.setText(remoteRegistrationCode);
    textView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    log.trace("onResume");
    startPubNubService();
    // Each receiver registered here is unregistered in onPause, so the pair must stay in step.
    registerReceiver(pushRegistrationReceiver, new IntentFilter(Notification.ACTION_REGISTER));
    registerReceiver(networkConnectionReceiver, new IntentFilter(
      ConnectivityManager.CONNECTIVITY_ACTION));
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.renrorel.drive.PUBNUB_CONNECTED");
    intentFilter.addAction("com.renrorel.drive.PUBNUB_DISCONNECTED");
    registerReceiver(pubnubConnectionReceiver, intentFilter);
    log.info("Listening for remote registration code " + remoteRegistrationCode);
  }


  @Override
  protected void onPause() {
    unregisterReceiver(pushRegistrationReceiver);
    unregisterReceiver(networkConnectionReceiver);
    unregisterReceiver(pubnubConnectionReceiver);
    super.onPause();
  }

  @Override
  public void onDataReceive(String data) {
    // Accepts only text that starts with "http" and contains "/device/v1/register/". Anything else
    // shows the invalid-scan toast.
    if (data.matches("http.*/device/v1/register/.*")) {
      AudioHelper.playSoundAsset(this, "audio_scan_success.ogg");
      Intent intent = new Intent(this, AuthenticatorActivity.class);
      // Pass the data in
      intent.setData(Uri.parse(data));
      setResult(RESULT_OK, intent);
      finish();
    }
    else {
      if (toast != null) {
        toast.cancel();
      }
      toast = Toast.makeText(context, R.string.scan_barcode_invalid, Toast.LENGTH_SHORT);
      toast.show();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * Losing the network also marks the push connection as down, so the status never shows connected
   * without a network.
   */
  private void setIsNetworkConnected(Context context) {
    isNetworkConnected = NetworkHelper.isNetworkAvailable(context);
    if (!isNetworkConnected) {
      pubnubConnected = false;
    }
    updatePubnubConnectionView();
  }

  /**
   * Passing a null receiver only returns the current sticky CONNECTED broadcast, if one exists.
   * This catches a connection made before this activity started listening.
   */
  private void checkPubnubConnection() {
    Intent pubnubIntent = registerReceiver(null, new IntentFilter("com.renrorel.drive.PUBNUB_CONNECTED"));
    if (pubnubIntent != null && !pubnubConnected) {
      pubnubConnected = true;
      updatePubnubConnectionView();
    }
  }

  private final BroadcastReceiver pubnubConnectionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      log.debug(intent.getAction());
      if ("com.renrorel.drive.PUBNUB_DISCONNECTED".equals(intent.getAction())) {
        if (pubnubConnected) {
          pubnubConnected = false;
          updatePubnubConnectionView();
        }
      } else if ("com.renrorel.drive.PUBNUB_CONNECTED".equals(intent.getAction())) {
        if (!pubnubConnected) {
          pubnubConnected = true;
          updatePubnubConnectionView();
        }
      }
    }
  };

  /**
   * Listen for any network status changes
   */
  private final BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      setIsNetworkConnected(context);
    }
  };

  /**
   * Handle registration message from pubnub
   */
  private final BroadcastReceiver pushRegistrationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String code = intent.getStringExtra(Notification.EXTRA_CODE);
      // The displayed code contains a space, so whitespace is removed before comparing it with the
      // received code.
      String generatedCode = remoteRegistrationCode.replaceAll("\\s", "");
      if (!StringHelper.equals(generatedCode, code)) {
        log.debug("Push registration code does not match. Received=" + code + ", expected=" + generatedCode);
        return;
      }
      log.info("Received push registration " + intent.getExtras());
      String url = intent.getStringExtra(Notification.EXTRA_URL);
      onDataReceive(url);
    }
  };

  /**
   * No network shows state_network_no in red. A network without the push connection shows
   * state_push_connected in red. Only with both does it show state_connected in white.
   */
  private void updatePubnubConnectionView() {
    TextView textView = findViewById(R.id.network_status);
    if (textView != null) {
      textView.setText(!isNetworkConnected ?
        R.string.state_network_no :
        (pubnubConnected ?
          R.string.state_connected :
          R.string.state_push_connected));
      textView.setTextColor(isNetworkConnected && pubnubConnected ? Color.WHITE : Color.RED);
    }
    TextView remoteCode = findViewById(R.id.remoteCode);
    if (remoteCode != null) {
      remoteCode.setVisibility(pubnubConnected ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
