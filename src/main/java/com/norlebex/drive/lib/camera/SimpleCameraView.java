/*
 * A SurfaceView that owns the device camera: it opens the camera on demand, shows the preview on
 * its own surface, passes each preview frame to the callback it was built with, and sizes itself
 * to the preview's aspect ratio. Both surfaceCreated and startCamera may open the camera through
 * configureCamera, and stopCamera releases it and cancels the work queued on runner, so a
 * start/stop pair must bracket each use. While a camera is held, a repeating autofocus loop runs
 * on its own handler and ends by itself once the camera field is null.
 */
package com.norlebex.drive.lib.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleCameraView extends SurfaceView implements SurfaceHolder.Callback {
    private static final Logger log = LoggerFactory.getLogger(SimpleCameraView.class);
    /**
     * Milliseconds to wait before the next autofocus pass, used both when the loop starts and
     * after each completed focus.
     */
    private static final long AUTO_FOCUS_REFRESH_DELAY = 3000;
    private Camera.AutoFocusCallback autoFocusCallback = new CustomAutoFocusCallback();
    /**
     * Both handlers bind to the looper of the thread that builds the view; runner carries preview
     * starts and the first autofocus start, which stopCamera cancels, while autoFocusHandler
     * carries the repeating focus runnable.
     */
    private Handler autoFocusHandler = new Handler();
    private Runnable runAutoFocus = new CustomAutoFocusRunnable();
    private Handler runner = new Handler();
    private PackageManager packageManager;
    /**
     * Attached in startCamera on every start, because stopCamera detaches it from the camera
     * before release.
     */
    private Camera.PreviewCallback previewCallback;
    private Camera camera;

    public SimpleCameraView(Context context, Camera.PreviewCallback previewCallback) {
        super(context);
        this.previewCallback = previewCallback;
        getHolder().addCallback(this);
        setKeepScreenOn(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        log.trace("surfaceCreated");
        try {
            if (null == camera) {
                // Opens the camera here as well, so a surface created before startCamera still
                // gets one; if opening fails, the delayed autofocus start below is skipped.
                if (!configureCamera()) {
                    return;
                }
            }
            camera.setPreviewDisplay(holder);
        } catch (Exception exception) {
            log.error("surfaceCreated failed ", exception);
        }
        // Autofocus begins 200 ms after the surface is attached, and it is posted on runner so a
        // stopCamera in between cancels it.
        runner.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAutoFocus();
            }
        }, 200);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens a camera only when none is held, then reapplies orientation on every call; it returns
     * false when open yields null or any step throws, and in the throwing case a camera opened
     * here stays held. Synchronized, so concurrent callers on this view cannot both reach
     * Camera.open.
     */
    public synchronized boolean configureCamera() {
        try {


            // Open an instance of the camera

            if (null == camera) {
                // With no index this opens the first back-facing camera and returns null when the
                // device has none; it throws when the camera cannot be connected, for example
                // while in use.
                camera = Camera.open(); // attempt to get a Camera instance

                if (null == camera) {

                    log.trace("Camera not created");
                    // Camera is not available (in use or does not exist)
                    return false;
                }

            }
            log.trace("Camera created");


            CameraHelper.correctCameraOrientation(getContext(), camera);
            log.trace("Camera initialized");
            return true;
        } catch (Exception exception) {
            log.error("configureCamera failed", exception);
            return false;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null != camera) {
            // A rotation changes the display rotation, so preview and picture rotation are
            // computed again for the held camera.
            CameraHelper.correctCameraOrientation(getContext(), camera);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Without a camera there is no preview ratio to keep
        if (null == camera) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;

        // ratio is the view height per unit of width, and in portrait the preview's width and
        // height swap roles; a 640x480 preview gives 1.333 in portrait and 0.75 in landscape.
        float ratio;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ratio = (float) previewWidth / (float) previewHeight;
        } else {
            ratio = (float) previewHeight / (float) previewWidth;
        }

        int calculatedWidth;
        int calculatedHeight;

        // Height is 0
        if (parentHeight == 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With an unspecified zero height, the view takes the full width and derives its
            // height from it.
            calculatedWidth = parentWidth;
            calculatedHeight = (int) ((float) calculatedWidth * ratio);
        }
        // Width is 0
        else if (parentWidth == 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            calculatedHeight = parentHeight;
            calculatedWidth = (int) ((float) calculatedHeight / ratio);
        }
        // Height is constrained
        else if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Fits inside both bounds: portrait 640x480 in an exact 1080x1920 parent gives
            // tempHeight 1440, which fits, so 1080x1440; landscape ratio 0.75 in 1920x1080 gives
            // 1440, over 1080, so width becomes 1080/0.75 = 1440 and the view is 1440x1080.
            int tempHeight = (int) ((float) parentWidth * ratio);

            if (tempHeight <= parentHeight) {
                calculatedHeight = tempHeight;
                calculatedWidth = parentWidth;
            } else {
                calculatedWidth = (int) ((float) parentHeight / ratio);
                calculatedHeight = parentHeight;
            }

        }
        // Height is unconstrained
        else {
            // Height is unspecified but non-zero here, so the width implied by that height is
            // capped at the parent width, and the height is rescaled when the cap applies.
            int tempWidth = (int) ((float) parentHeight / ratio);

            if (tempWidth > parentWidth) {
                calculatedWidth = parentWidth;
                calculatedHeight = (int) ((float) calculatedWidth * ratio);
            } else {
                calculatedWidth = tempWidth;
                calculatedHeight = parentHeight;
            }

        }

        // EXACTLY specs make the base measure keep the computed size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Needs the holder's surface; it opens the camera if none is held, attaches the frame
     * callback, and leaves startPreview to a task on runner.
     */
    public void startCamera() {
        log.trace("startCamera");
        try {
            // The Surface has been created, now tell the camera where to draw
            // the preview.

            if (null == getHolder().getSurface()) {
                // preview surface does not exist
                log.warn("startCamera: getHolder().getSurface() == null");
                return;
            }

            if (null == camera) {
                if (!configureCamera()) {
                    log.warn("Could not configure camera");
                    return;
                }
            }

            if (null != previewCallback) {
                camera.setPreviewCallback(previewCallback);
            }


            // start preview with new settings

            Runnable r = () -> {

                log.trace("startCamera starting preview");
                // The camera is read again when the task runs, because stopCamera may have
                // released and nulled it in between.
                if (camera != null) {
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        log.error("startCamera starting preview ", e);
                    }
                }
            };
            runner.post(r);
        } catch (Exception e) {
            log.error("startCamera failed", e);
        }
    }

    public void stopCamera() {
        log.trace("stopCamera");
        // Drops pending preview starts and the delayed autofocus start before the camera goes
        // away; the focus loop then ends because its runnable finds no camera, so no further
        // callback posts it again.
        runner.removeCallbacksAndMessages(null);
        if (null == camera) return;
        try {
            camera.stopPreview();
            // The frame callback is detached before release, and the field is nulled so the next
            // start or surface creation opens a new instance.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        } catch (Exception e) {
            log.error("stopCamera failed", e);
        }
    }

    // Start auto focus loop
    private void startAutoFocus() {
        try {
            if (isHaveAutoFocus()) {
                // The next pass is scheduled before focusing now, and each completed focus also
                // posts it again through the callback.
                autoFocusHandler.postDelayed(runAutoFocus, AUTO_FOCUS_REFRESH_DELAY);
                getCamera().autoFocus(autoFocusCallback);
            }
        } catch (Exception e) {
            log.error("startAutoFocus", e);
        }
    }

    /**
     * check camera have autofocus.
     */
    private boolean isHaveAutoFocus() {
        // Looked up once and kept, since the loop checks the feature on every pass.
        if (null == packageManager) {
            packageManager = getContext().getPackageManager();
        }
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * autofocus callback.
     */
    private class CustomAutoFocusCallback implements Camera.AutoFocusCallback {

        public void onAutoFocus(boolean success, Camera camera) {
            // Runs whether or not focus succeeded, so the loop repeats every
            // AUTO_FOCUS_REFRESH_DELAY ms while a camera is held.
            autoFocusHandler.postDelayed(runAutoFocus, AUTO_FOCUS_REFRESH_DELAY);
        }
    }

    /**
     * autofocus runnable.
     */
    private class CustomAutoFocusRunnable implements Runnable {

        public void run() {
            try {
                // Does nothing once the camera is released, and that is what ends the loop.
                if (null != getCamera() && isHaveAutoFocus()) {
                    getCamera().autoFocus(autoFocusCallback);
                }
            } catch (Exception e) {
                log.error("CustomAutoFocusRunnable failed", e);
            }
        }
    }
}
