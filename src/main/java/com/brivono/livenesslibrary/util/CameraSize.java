package com.brivono.livenesslibrary.util;

/**
 * Size of a camera frame once rotated into portrait: the 640x480 preview turned on its side.
 */
public final class CameraSize {
    /**
     * Portrait width and height. FixedAspectRatioFrameLayout sets its height to width * 640 / 480.
     */
    public static final int width = 480;
    public static final int height = 640;
}
