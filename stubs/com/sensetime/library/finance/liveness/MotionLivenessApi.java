/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.liveness;

import android.content.Context;

import com.sensetime.library.finance.common.type.PixelFormat;
import com.sensetime.library.finance.common.type.Size;
import com.sensetime.library.finance.liveness.type.BoundInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's entry point. The licence check always refuses; behind it, detect is a plain
 * stand-in for the face model: a frame whose luma plane is all one value holds no face, any other
 * frame holds a well placed face that passes the armed motion at once.
 */
public final class MotionLivenessApi {
    private static final MotionLivenessApi INSTANCE = new MotionLivenessApi();

    private int motion = -1;
    private final List<byte[]> images = new ArrayList<byte[]>();

    public static MotionLivenessApi getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK's licence check: the stand-in has no licence to honour, so it always refuses.
     */
    public static LivenessCode init(Context context, String licensePath, String modelPath) {
        return LivenessCode.ERROR_LICENSE_INVALID;
    }

    /**
     * Starts a fresh detection: no motion armed and no frames kept.
     */
    public synchronized LivenessCode prepare(int difficulty) {
        motion = -1;
        images.clear();
        return LivenessCode.OK;
    }

    /**
     * Arms one of the motions 0 blink, 1 mouth, 2 yaw, 3 nod.
     */
    public synchronized boolean setMotion(int motion) {
        if (motion < 0 || motion > 3) {
            return false;
        }
        this.motion = motion;
        return true;
    }

    public synchronized DetectInfo detect(byte[] frame, PixelFormat format, Size image, Size preview,
                                          int orientation, BoundInfo bound) {
        if (isBlank(frame, image.getWidth() * image.getHeight())) {
            return new DetectInfo(DetectInfo.FaceState.MISSED, DetectInfo.FaceDistance.NORMAL, false);
        }
        boolean pass = motion >= 0;
        if (pass) {
            images.add(frame.clone());
            motion = -1;
        }
        return new DetectInfo(DetectInfo.FaceState.NORMAL, DetectInfo.FaceDistance.NORMAL, pass);
    }

    private static boolean isBlank(byte[] frame, int lumaLength) {
        for (int i = 1; i < Math.min(lumaLength, frame.length); i++) {
            if (frame[i] != frame[0]) {
                return false;
            }
        }
        return true;
    }

    public synchronized void stopDetect(boolean keepModel, boolean keepImages) {
        motion = -1;
        if (!keepImages) {
            images.clear();
        }
    }

    /**
     * The kept frames, in the order their motions passed.
     */
    public synchronized List<byte[]> getLastDetectImages() {
        return new ArrayList<byte[]>(images);
    }

    public synchronized void release() {
        motion = -1;
        images.clear();
    }
}
