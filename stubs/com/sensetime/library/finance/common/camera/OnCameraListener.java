/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.common.camera;

public interface OnCameraListener {
    /**
     * One NV21 preview frame.
     */
    void onCameraDataFetched(byte[] data);

    void onError(CameraError error);
}
