// Stand-in for play-services-vision's com.google.android.gms.vision.CameraSource: the device camera
// feeding a Detector. There is no camera here, so no frame ever reaches the detector; setFlashMode
// stands in for the camera's flash setting (Camera.Parameters FLASH_MODE_*). The getters let a test
// see the settings the device would have applied.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int previewWidth;
    private int previewHeight;
    private boolean autoFocusEnabled;
    private String flashMode;
    private SurfaceHolder surfaceHolder;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Only records the holder; no camera is opened, unlike the public start, which opens the
     * camera and starts its preview.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (surfaceHolder == null) {
            throw new IOException("No preview surface");
        }
        this.surfaceHolder = surfaceHolder;
        return this;
    }

    public void stop() {
        surfaceHolder = null;
    }

    public void release() {
        stop();
        detector.release();
    }

    public int getCameraFacing() {
        return facing;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public boolean isStarted() {
        return surfaceHolder != null;
    }

    public static class Builder {
        private final CameraSource cameraSource;

        /**
         * The context is ignored and neither argument is null-checked, while the public Builder
         * throws IllegalArgumentException when either is null.
         */
        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.previewWidth = width;
            cameraSource.previewHeight = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            cameraSource.autoFocusEnabled = autoFocusEnabled;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }
}
