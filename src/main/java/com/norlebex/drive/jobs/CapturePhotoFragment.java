/*
 * Runs a full-screen dialog that shows a live camera preview, takes one photo, optionally lets the
 * user draw on it, and returns it to the hosting activity as a JPEG data URI. onCreate reads the
 * mode, color and size arguments, onCreateDialog builds the four-button window, and onResume calls
 * configureCameraView to size the camera and start the preview. The shutter button's picture
 * callback resizes the image and swaps the camera view for an AnnotationView. Retake swaps back,
 * and Accept compresses and reports the image. Whether annotationView is null marks which stage is
 * showing, and lifecycle callbacks branch on it.
 */
package com.norlebex.drive.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.camera.CameraHelper;
import com.norlebex.drive.lib.camera.SimpleCameraView;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapturePhotoFragment extends DialogFragment {

    private final static Logger log = LoggerFactory.getLogger(CapturePhotoFragment.class);

    /**
     * The value should be one of the three ANNOTATION_MODE constants; when the key is absent,
     * onCreate uses OPTIONAL.
     */
    public static final String ARG_ANNOTATION_MODE = "Annotation Required";
    public static final int ANNOTATION_MODE_OFF = 0;
    public static final int ANNOTATION_MODE_OPTIONAL = 1;
    public static final int ANNOTATION_MODE_REQUIRED = 2;

    public static final String ARG_ANNOTATION_COLOR = "Annotation Color";

    public static final String ARG_PHOTO_SIZE = "Photo Size";

    /**
     * Milliseconds between auto-focus requests, as used by Handler.postDelayed.
     */
    private static final long AUTO_FOCUS_REFRESH_DELAY = 3000;

    /**
     * JPEG quality on the 0 to 100 scale used by Bitmap.compress in acceptPhoto.
     */
    private static final int COMPRESSION_QUALITY = 80;
    private static final int DEFAULT_ANNOTATION_COLOR = Color.RED;
    private static final int DEFAULT_PHOTO_SIZE = 800;
    /**
     * Upper bound only: a requested 2000 becomes 1200, while 500 stays 500.
     */
    private static final int MAX_PHOTO_SIZE = 1200;

    /**
     * runAutoFocus and autoFocusCallback keep rescheduling each other through this handler until
     * onDetach clears its queue.
     */
    private Handler autoFocusHandler = new Handler();
    private Runnable runAutoFocus = new CustomAutoFocusRunnable();
    private Camera.AutoFocusCallback autoFocusCallback = new CustomAutoFocusCallback();

    private SimpleCameraView cameraView;
    private AnnotationView annotationView;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private LinearLayout dialogView;
    private int annotationMode;
    private int annotationColor;
    private int photoSize;
    /**
     * Display orientation in degrees at the moment of capture, subtracted from the current
     * orientation when the annotation view is rotated.
     */
    private int imageRotation;
    /**
     * True when the captured bitmap is taller than wide, for example 600x800; it decides whether
     * width and height are swapped on relayout.
     */
    private boolean imageIsPortrait;

    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach.
     */
    private CapturePhotoListener listener;

    /**
     * onCameraReady(true) follows the first preview frame, and onCameraReady(false) follows a
     * failed camera setup; onPhotoNotCaptured follows cancel or that failure.
     */
    public interface CapturePhotoListener {
        void onCameraReady(boolean isReady);
        void onPhotoCaptured(String photoEncoded);
        void onPhotoNotCaptured();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CapturePhotoListener) {
            listener = (CapturePhotoListener) activity;
        } else {
            // The fragment still runs, but listener stays null.
            log.error(activity.getClass().getName() + " does not implement CapturePhotoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;

        // Drops pending auto-focus runnables so the focus loop stops once detached.
        autoFocusHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // containsKey is checked because getInt's fallback of 0 would mean OFF; a missing argument
        // must give OPTIONAL instead.
        if (arguments != null && arguments.containsKey(ARG_ANNOTATION_MODE)) {
            annotationMode = arguments.getInt(ARG_ANNOTATION_MODE);
        } else {
            annotationMode = ANNOTATION_MODE_OPTIONAL;
        }

        annotationColor = arguments != null ? arguments.getInt(ARG_ANNOTATION_COLOR, DEFAULT_ANNOTATION_COLOR) : DEFAULT_ANNOTATION_COLOR;
        // A transparent (zero) color, whether passed or defaulted, is replaced with red.
        if (annotationColor == Color.TRANSPARENT) {
            annotationColor = DEFAULT_ANNOTATION_COLOR;
        }

        photoSize = arguments != null ? arguments.getInt(ARG_PHOTO_SIZE, DEFAULT_PHOTO_SIZE) : DEFAULT_PHOTO_SIZE;
        if (photoSize > MAX_PHOTO_SIZE) {
            photoSize = MAX_PHOTO_SIZE;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Four button dialog layout: button1 cancels, the others change with the
        //  camera / annotation state.
        View dialogLayout = getActivity().getLayoutInflater()
                .inflate(R.layout.four_button_dialog, null);

        button1 = dialogLayout.findViewById(R.id.button1);
        button2 = dialogLayout.findViewById(R.id.button2);
        button3 = dialogLayout.findViewById(R.id.button3);
        button4 = dialogLayout.findViewById(R.id.button4);

        dialogView = dialogLayout.findViewById(R.id.dialogView);
        dialogView.setGravity(17);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.full_screen_dialog)
                .setView(dialogLayout)
                .create();

        // The camera is stopped before the dialog closes so the preview is not left running, then
        // the host is told no photo was taken.
        button1.setOnClickListener(buttonClick -> {
            if (cameraView != null) {
                cameraView.stopCamera();
            }
            dialog.cancel();
            if (listener != null) {
                listener.onPhotoNotCaptured();
            }
        });

        button1.setText(CANCEL);

        // The window is forced to fill the screen; the copied attributes are applied only after
        // show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();

        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public void onPause() {

        // Releases the camera while paused; onResume reconfigures it if the camera stage is still
        // active.
        if (cameraView != null) {
            cameraView.stopCamera();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null annotationView means a photo is under review, so resuming keeps it instead of
        // reopening the camera.
        if (annotationView == null) {
            configureCameraView();
        }
    }

    /**
     * The camera view is created once and reused, and it stays black until the first preview
     * frame. If setup fails, the host gets onCameraReady(false) and onPhotoNotCaptured, and the
     * dialog is dismissed.
     */
    private void configureCameraView() {

        if (cameraView == null) {
            cameraView = new SimpleCameraView(getActivity(), null);
            dialogView.addView(cameraView);
        }

        cameraView.setBackgroundColor(Color.BLACK);

        setCameraViewButtons();

        // Start the preview if the camera could be configured.
        if (cameraView.configureCamera() && cameraView.getCamera() != null) {

            android.hardware.Camera.Parameters parameters = cameraView.getCamera().getParameters();

            // Limit size and preserve aspect ratio
            android.hardware.Camera.Size pictureSize = CameraHelper.getSupportedSizeByApproxWidthHeight(parameters, photoSize, 0);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            // Match the preview size to the picture size
            android.hardware.Camera.Size previewSize = CameraHelper.getBestMatchSupportedPreviewSize(parameters, pictureSize);
            // With no matching preview size, the camera keeps its current preview size.
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }

            cameraView.getCamera().setParameters(parameters);

            // Fires for the first frame only: reports readiness, starts the focus loop, and clears
            // the black background to reveal the live preview.
            cameraView.getCamera().setOneShotPreviewCallback(new android.hardware.Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] bytes, android.hardware.Camera camera) {
                    listener.onCameraReady(true);
                    startAutoFocus();
                    cameraView.setBackgroundColor(Color.TRANSPARENT);
                }
            });

            cameraView.startCamera();

        } else {

            cameraView.stopCamera();

            if (listener != null) {
                listener.onCameraReady(false);
                listener.onPhotoNotCaptured();
            }

            // getDialog can return null if no dialog has been created yet.
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Does nothing until the dialog exists. Retake and Clear are hidden, and button4 is re-enabled
     * because REQUIRED mode may have disabled it during annotation.
     */
    private void setCameraViewButtons() {

        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {

            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);

            button4.setEnabled(true);

            button4.setOnClickListener((view) -> {

                android.hardware.Camera.ShutterCallback shutterCallback = new android.hardware.Camera.ShutterCallback() {
                    public void onShutter() {
                        cameraView.setBackgroundColor(Color.BLACK);
                    }
                };

                android.hardware.Camera.PictureCallback pictureCallback = new android.hardware.Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, android.hardware.Camera camera) {

                        // The JPEG bytes are resized to photoSize, and the display rotation at
                        // capture time is recorded for later relayout.
                        Bitmap bitmap = CameraHelper.resizeImage(data, photoSize);

                        imageRotation = CameraHelper.getDisplayOrientationDegrees(getActivity());
                        imageIsPortrait = bitmap.getHeight() > bitmap.getWidth();

                        showAnnotationView(bitmap);
                    }
                };

                // The raw callback is null, so only the shutter and JPEG callbacks are used.
                cameraView.getCamera().takePicture(shutterCallback, null, pictureCallback);
            });

            button4.setText(TAKE_PHOTO);
            button4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Resize the view if it's present, otherwise no need to worry
        if (annotationView != null) {
            autoSizeAnnotationView(configuration);
        }
    }

    /**
     * Rotation is the current display degrees minus the capture-time degrees; for example, a photo
     * taken at 0 and shown at 90 is turned 90 degrees. When screen and image orientation differ,
     * the view's width and height are swapped: a portrait image on a 1280x720 landscape dialog
     * gets width 720 and height 1280, which fills the screen once rotated.
     */
    private void autoSizeAnnotationView(final Configuration configuration) {

        // Rotate the photo based on the screen orientation
        annotationView.setRotation(CameraHelper.getDisplayOrientationDegrees(getActivity(), configuration.orientation) - imageRotation);

        // An additional delayed layout change is required here for a few extra tweaks,
        // Seems the main resources attached to onConfigurationChanged & setImageBitmap don't
        // have a full set of the layout rendered.
        dialogView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // After a retake the annotation view is gone, so the listener removes itself.
                if (annotationView == null) {
                    dialogView.removeOnLayoutChangeListener(this);
                    return;
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) annotationView.getLayoutParams();

                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.width = imageIsPortrait ? dialogView.getWidth() : dialogView.getHeight();
                    layoutParams.height = imageIsPortrait ? dialogView.getHeight() : dialogView.getWidth();
                } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.width = imageIsPortrait ? dialogView.getHeight() : dialogView.getWidth();
                    layoutParams.height = imageIsPortrait ? dialogView.getWidth() : dialogView.getHeight();
                }

                annotationView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The annotation view starts at the camera view's current size. OFF disables drawing, and
     * other modes set the stroke color. The camera view is stopped, removed and nulled, so later
     * onPause and cancel calls skip it.
     */
    private void showAnnotationView(Bitmap bitmap) {

        annotationView = new AnnotationView(getActivity(), null);
        android.widget.LinearLayout.LayoutParams layoutParams =
                new android.widget.LinearLayout.LayoutParams(cameraView.getWidth(), cameraView.getHeight());
        layoutParams.setMargins(0, 0, 0, 0);
        annotationView.setPadding(0, 0, 0, 0);
        annotationView.setLayoutParams(layoutParams);
        annotationView.setImageBitmap(bitmap);
        if (annotationMode == ANNOTATION_MODE_OFF) {
            annotationView.setAnnotationEnabled(false);
        } else {
            annotationView.setColor(annotationColor);
        }

        cameraView.stopCamera();
        dialogView.removeView(cameraView);
        cameraView = null;

        setAnnotationViewButtons();
        dialogView.addView(annotationView);
    }

    private void setAnnotationViewButtons() {

        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {

            // In REQUIRED mode, Accept stays disabled until the annotation listener reports true,
            // and it follows that flag afterwards.
            if (annotationMode == ANNOTATION_MODE_REQUIRED) {
                button4.setEnabled(false);
                annotationView.setAnnotationChangeListener((isAnnotated) -> {
                    button4.setEnabled(isAnnotated);
                });
            }

            button4.setText(ACCEPT);
            // The photo is encoded and reported before the dialog is dismissed.
            button4.setOnClickListener((view) -> {
                acceptPhoto();
                dialog.dismiss();
            });

            button2.setText(RETAKE_PHOTO);
            button2.setOnClickListener((view) -> {
                retakePhoto();
            });
            button2.setVisibility(View.VISIBLE);

            // In OFF mode, Clear stays hidden from the camera stage.
            if (annotationMode != ANNOTATION_MODE_OFF) {
                button3.setText(CLEAR);
                button3.setOnClickListener((view) -> {
                    if (annotationView != null) {
                        annotationView.clear();
                    }
                });
                button3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Nulling annotationView returns the fragment to the camera stage, so onResume reopens the
     * camera; a fresh camera view is created because showAnnotationView nulled the old one.
     */
    private void retakePhoto() {

        dialogView.removeView(annotationView);
        annotationView = null;

        configureCameraView();
        setCameraViewButtons();
    }

    /**
     * Produces a string of the form data:image/jpeg;base64, followed by the encoded bytes;
     * Base64.DEFAULT inserts line breaks in long output.
     */
    private void acceptPhoto() {

        Bitmap bitmap = annotationView.getAnnotatedBitmap();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, stream);

        listener.onPhotoCaptured("data:image/jpeg;base64," +
                Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
    }

    /**
     * Focuses immediately and also schedules the runnable; each completed focus schedules another
     * run 3 seconds later.
     */
    private void startAutoFocus() {

        if (isHaveAutoFocus()) {

            autoFocusHandler.postDelayed(runAutoFocus, AUTO_FOCUS_REFRESH_DELAY);

            if (cameraView != null && cameraView.getCamera() != null) {
                cameraView.getCamera().autoFocus(autoFocusCallback);
            }
        }
    }

    private class CustomAutoFocusRunnable implements Runnable {

        @Override
        public void run() {

            // Any exception is logged so the posted task does not propagate it.
            try {
                if (cameraView != null && cameraView.getCamera() != null && isHaveAutoFocus()) {
                    cameraView.getCamera().autoFocus(autoFocusCallback);
                }
            } catch (Exception ex) {
                log.error("CustomAutoFocusRunnable failed", ex);
            }
        }
    }

    private class CustomAutoFocusCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            // Reschedules whether or not focus succeeded.
            autoFocusHandler.postDelayed(runAutoFocus, AUTO_FOCUS_REFRESH_DELAY);
        }
    }

    private boolean isHaveAutoFocus() {
        // The PackageManager is looked up once and cached in the field below.
        if (packageManager == null) {
            packageManager = getActivity().getPackageManager();
        }
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * Button labels shown in the camera and annotation stages.
     */
    public static final String TAKE_PHOTO = "Take Photo";
    public static final String RETAKE_PHOTO = "Retake Photo";
    public static final String CLEAR = "Clear";
    public static final String ACCEPT = "Accept";
    public static final String CANCEL = "Cancel";

    private PackageManager packageManager;

}
