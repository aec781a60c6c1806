/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.common.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the front camera: opened when the surface is created, with a 640x480 NV21 preview whose
 * frames go to the listener, and released when the surface is destroyed.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private OnCameraListener listener;

    public CameraPreviewView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            int id = findFrontCamera();
            if (id < 0) {
                throw new RuntimeException("no front camera");
            }
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(640, 480);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    if (listener != null) {
                        listener.onCameraDataFetched(data);
                    }
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            if (listener != null) {
                listener.onError(CameraError.OPEN_CAMERA_FAILED);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
