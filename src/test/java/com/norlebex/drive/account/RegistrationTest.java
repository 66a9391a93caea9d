package com.norlebex.drive.account;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlebex.drive.R;
import com.norlebex.drive.lib.camera.SimpleCameraView;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.notification.PubnubService;
import com.renrorel.drive.modules.cards.Card;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.renrorel.drive.modules.dvir.DvirFixture;
import stubs.server.StandIn;

import static com.norlebex.drive.account.AccountFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device registration: the invitation link, the QR scan and the remote code answered by a push. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        // The server is kept in a field because every test reads its URLs and recorded requests,
        // and tearDown needs it to end it.
        server = startServer();
    }

    @After
    public void tearDown() {
        DvirFixture.end(server);
    }

    @Test
    public void registersThroughInvitationLink() {
        // register returns the AuthenticatorActivity once the invitation link has been handled, so
        // the provisioned names can be read from its views.
        AuthenticatorActivity screen = register(server);

        assertEquals("Cab tablet 1", text(screen, R.id.provisioned_device_name));
        assertEquals("Truck 101", text(screen, R.id.provisioned_vehicle));
        Core360Account account = component().accountModel().getCurrentAccountLegacy();
        assertEquals(server.baseUrl() + "/api/", account.getBaseUrl());
        // received gives the bodies posted to that path in order; index 0 is the first device
        // registration.
        JsonObject device = (JsonObject) server.received("device/v1/register").get(0);
        assertEquals("pubnub", device.getAsJsonObject("application").getAsJsonObject("notification").get("provider").getAsString());
        assertEquals(Build.MODEL, device.get("name").getAsString());
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable; the wait ends on the first non-null started activity.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextActivity()) != null);
        assertEquals("com.norlebex.drive.dashboard.DashboardActivity", next[0].getComponent().getClassName());
        assertNotNull(component().accountModel().getAndroidAccount());
        assertEquals("Device registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongInvitationCodeShowsTheServerError() {
        // setClassName names AuthenticatorActivity explicitly, so the intent reaches it without
        // intent filter resolution.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.invitationUrl("INVITE-9")))
                .setClassName(app(), AuthenticatorActivity.class.getName());
        Robolectric.buildActivity(AuthenticatorActivity.class, link).setup();

        // The toast is polled because the server's answer arrives asynchronously; the expected
        // text includes the rejected code.
        waitFor(() -> "Unknown invitation INVITE-9".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, component().accountModel().getCurrentAccountLegacy());
    }

    @Test
    public void plainHttpLinkToAnotherHostIsNotTakenAsInvitation() {
        // An http link to a different host, with a path shaped like a registration link, must not
        // register the device; the activity opens the scanner instead.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://invitations.example.com/device/v1/register/" + INVITATION))
                .setClassName(app(), AuthenticatorActivity.class.getName());
        Robolectric.buildActivity(AuthenticatorActivity.class, link).setup();

        Intent next = nextActivity();
        // The null check turns a missing started activity into an assertion mismatch instead of a
        // NullPointerException.
        assertEquals(ScanInvitationActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void scannedQrCodeGivesTheInvitation() throws Exception {
        Activity screen = Robolectric.buildActivity(ScanInvitationActivity.class).setup().get();
        // The camera view is found by walking the whole view tree from the decor view rather than
        // by id.
        SimpleCameraView view = findCamera(screen.getWindow().getDecorView());
        // The host has no real surface: the system's surface callback is made here, and the frame callback
        // the fragment gave the view is handed to the camera as startCamera does once a surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        Camera camera = view.getCamera();
        // The frame callback is a private field of SimpleCameraView, so reflection reads it to
        // install it on the camera.
        Field frames = SimpleCameraView.class.getDeclaredField("previewCallback");
        frames.setAccessible(true);
        camera.setPreviewCallback((Camera.PreviewCallback) frames.get(view));
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the 320 by 240 frame built below, so the decoder reads each row
        // with the right stride.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);

        // invokePreviewCallback delivers the synthetic frame as if the camera had produced it; the
        // code in it is the invitation URL.
        shadowOf(camera).invokePreviewCallback(frame(server.invitationUrl(INVITATION), 320, 240));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The scanned text comes back as the data string of the result intent.
        assertEquals(server.invitationUrl(INVITATION), shadowOf(screen).getResultIntent().getDataString());
    }

    @Test
    public void remoteCodeIsAnsweredByRegisterPush() {
        Activity screen = Robolectric.buildActivity(ScanInvitationActivity.class).setup().get();
        Intent started;
        // Started services are taken off the queue in start order until the PubnubService start
        // intent is reached.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!PubnubService.class.getName().equals(started.getComponent().getClassName()));
        // The service is built from the captured intent and given a start command, as the system
        // would after ScanInvitationActivity started it.
        ServiceController<PubnubService> push = Robolectric.buildService(PubnubService.class, started).create().startCommand(0, 1);
        // The status is awaited first, so the code view is checked only after the push connection
        // is reported up.
        waitFor(() -> "Connected".equals(text(screen, R.id.network_status)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remoteCode).getVisibility());

        // Spaces are stripped from the displayed code before it is sent back, so "AB 12" becomes
        // "AB12".
        String code = text(screen, R.id.remoteCode).replace(" ", "");
        // The reply goes to the unprovisioned channel with the code echoed and the URL the screen
        // should return; Gson's lenient parsing accepts the single quotes.
        server.publish("account-unprovisioned", JsonParser.parseString(
                "{'register':{'code':'" + code + "','url':'" + server.invitationUrl(INVITATION) + "'}}"));

        waitFor(screen::isFinishing);
        assertEquals(server.invitationUrl(INVITATION), shadowOf(screen).getResultIntent().getDataString());
        // Destroying the service ends its connection before the next test starts a new server.
        push.destroy();
    }

    @Test
    public void notificationPushShowsItsCard() {
        // The device is registered first, so the service has an account whose channel the message
        // below is published on.
        register(server);
        ServiceController<PubnubService> push = Robolectric.buildService(PubnubService.class).create();
        // registerReceiver with a null receiver returns the current sticky intent for the filter,
        // or null, so the poll ends once the connected broadcast has been sent sticky.
        waitFor(() -> app().registerReceiver(null, new IntentFilter("com.renrorel.drive.PUBNUB_CONNECTED")) != null);

        server.publish("account-" + ACCOUNT, JsonParser.parseString(
                "{'_id':'note-1','notification':{'title':'Load ready','text':'Dock A is free'}}"));

        waitFor(() -> {
            // blockingFirst takes the current card list on each poll; the wait succeeds once any
            // card matches both title and text.
            for (Card card : component().cardModel().toObservableCardsChanged().blockingFirst()) {
                if ("Load ready".equals(card.title) && "Dock A is free".equals(card.text)) return true;
            }
            return false;
        });
        push.destroy();
    }

    /**
     * Depth-first search that returns the first SimpleCameraView met, or null when the tree holds
     * none.
     */
    private static SimpleCameraView findCamera(View view) {
        if (view instanceof SimpleCameraView) return (SimpleCameraView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SimpleCameraView found = findCamera(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A grey (Y800) camera frame showing the QR code of the text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is drawn as a height-by-height square so it fits the frame's shorter side.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // width * height * 3 / 2 is a YUV 4:2:0 buffer: a full luminance plane then a half-size
        // plane, 76800 + 38400 = 115200 bytes for 320 by 240; only the first plane is written and
        // the rest stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        // The square is centred: (320 - 240) / 2 = 40, so columns 40 to 279 hold the code.
        int left = (width - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels left or right of the square are light; inside it the matrix bit at the
                // shifted column decides.
                boolean dark = x >= left && x < left + height && code.get(x - left, y);
                // Luminance 0 is dark and 255 is light; the byte cast stores 255 as -1, the same
                // bit pattern.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
