/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.common.camera;

import android.hardware.Camera;

/**
 * Joins the preview view with the listener that receives its frames.
 */
public enum CameraUtil {
    INSTANCE;

    private CameraPreviewView previewView;
    private OnCameraListener listener;

    public void setPreviewView(CameraPreviewView previewView) {
        this.previewView = previewView;
        previewView.setOnCameraListener(listener);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
        if (previewView != null) {
            previewView.setOnCameraListener(listener);
        }
    }

    /**
     * The front camera's CameraInfo.orientation, or 0 without a front camera.
     */
    public int getCameraOrientation() {
        int id = CameraPreviewView.findFrontCamera();
        if (id < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.orientation;
    }
}
