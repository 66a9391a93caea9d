/*
 * A fragment that shows a SimpleCameraView, decodes each preview frame for barcodes with ZBar,
 * vibrates on a hit and passes each decoded text to the host activity through ScannerListener.
 * onAttach takes the listener, onCreateView builds the camera view, onActivityCreated creates the
 * scanner and vibrator, and onResume and onPause start and release the camera. Frames arrive
 * through the frame callback, which reads the shared scanner, vibrator and listener fields set in
 * those earlier steps.
 */
package com.norlebex.drive.lib.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleScannerFragment extends Fragment {
    private static final Logger log = LoggerFactory.getLogger(SimpleScannerFragment.class);
    /**
     * Vibration length in milliseconds for each frame that yields at least one symbol.
     */
    private final static long VIBRATE_TIME = 300;

    /**
     * Y800 is 8-bit greyscale, matching the luminance plane that leads each frame in the default
     * NV21 preview format.
     */
    private static final String GREY_COLOR_SPACE = "Y800";
    private static final String Z_BAR_LIBRARY = "iconv";

    static {
        // Loaded once when the class initializes, before any ImageScanner is created. Without the
        // native library (a JVM host) the scanner still runs, so the screen must not fail here.
        try {
            System.loadLibrary(Z_BAR_LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            log.warn("native " + Z_BAR_LIBRARY + " not loaded: " + e.getMessage());
        }
    }

    /**
     * Set in onAttach, and it stays null if the activity does not implement the interface.
     */
    private ScannerListener scannerListener;
    private Vibrator vibrator;
    private SimpleCameraView cameraView;
    private ImageScanner scanner;
    /**
     * Created with the fragment so it can be passed to the camera view in onCreateView.
     */
    private Camera.PreviewCallback previewCallback = new CustomPreviewCallback();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ScannerListener) {
            scannerListener = (ScannerListener) activity;
        } else {
            log.error(activity.getClass().getName() + " does not implement ScannerListener");
        }
    }

    @Override
    public void onPause() {

        try {
            // Releases the camera while paused, and onResume opens it again, so these two calls
            // must stay paired.
            cameraView.stopCamera();
        } catch (Exception e) {
            log.error("onPause failed", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            cameraView.startCamera();
        } catch (Exception e) {
            log.error("onResume failed", e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Built after onCreateView, and only frames that follow startCamera in onResume can reach
        // it.
        scanner = new ImageScanner();
        // Symbol 0 applies the setting to every symbol type; density 3 scans every third line in
        // each direction, giving up some accuracy for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Build the layout for this fragment

        FrameLayout frameLayout = new FrameLayout(getActivity());

        // WRAP_CONTENT with centre gravity lets the view's own onMeasure choose an aspect-correct
        // size, which is then centred in the frame.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        cameraView = new SimpleCameraView(inflater.getContext(), previewCallback);
        cameraView.setLayoutParams(layoutParams);

        frameLayout.addView(cameraView);
        return frameLayout;
    }

    private class CustomPreviewCallback implements Camera.PreviewCallback {

        public void onPreviewFrame(byte[] data, Camera camera) {
            try {

                // Frame dimensions are read from the camera on each frame so they follow the
                // current preview size.
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();
                Image barcode = new Image(previewSize.width, previewSize.height, GREY_COLOR_SPACE);
                barcode.setData(data);
                // scanImage returns the number of symbols found, so any non-zero count means
                // results are ready.
                int result = scanner.scanImage(barcode);
                if (result != 0) {
                    if (null != vibrator) {
                        vibrator.vibrate(VIBRATE_TIME);
                    }
                    SymbolSet symbolSet = scanner.getResults();
                    // Each symbol in the frame is reported separately, and the same code is
                    // reported again on every later frame that still shows it.
                    for (Symbol s : symbolSet) {
                        String uid = s.getData();
                        // If no listener was attached this throws and the catch below only logs
                        // it, so that frame's results are lost.
                        scannerListener.onDataReceive(uid);
                    }
                }
            } catch (Exception exception) {

                log.error("CustomPreviewCallback failed", exception);
            }
        }
    }
}
