/*
 * Contract of the liveness library: the result codes passed to FaceCallback.onResult, the action
 * name constants, the configuration calls, and the asynchronous and blocking ways to start a
 * check.
 */
package com.brivono.facelib.impl;

import android.content.Context;

public interface FacelibInterface {
    public static final int RESULT_OK = 0;

    public static final int RESULT_CANCELED = -1;

    public static final int RESULT_CAMERA_ERROR_NOPRERMISSION_OR_USED = 2;
    public static final int RESULT_INTERNAL_ERROR = 3;

    /**
     * Receives one of the RESULT_ codes together with the payload, which for liveness checks is a
     * faceInfo array.
     */
    public static abstract interface FaceCallback<T> {
        abstract void onResult(int err_code, T t);
    }

    static final String ACTION_MOUTH = "MOUTH";
    static final String ACTION_YAW = "YAW";
    static final String ACTION_NOD = "NOD";
    static final String ACTION_BLINK = "BLINK";

    public abstract void setDebug(boolean flag);

    public abstract void initLiveness(int motionCount, int qualities);
    public abstract void startLivenessAsync(Context context, String actions, FaceCallback<faceInfo[]> result);

    public abstract faceInfo[] startLivenessBlocking(Context context, String actions);

    public abstract void setDifficulty(int difficulty);

    /**
     * Holds the bytes of one captured image returned by a check.
     */
    public class faceInfo {
        public byte[] img;
    }
}
