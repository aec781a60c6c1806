/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.liveness;

/**
 * What one detect call saw: where the face is, how far it is, and whether the armed motion passed.
 */
public final class DetectInfo {
    public enum FaceState { NORMAL, OUT_OF_BOUND, UNKNOWN, MISSED }

    public enum FaceDistance { NORMAL, CLOSE, FAR }

    private final FaceState faceState;
    private final FaceDistance faceDistance;
    private final boolean pass;

    DetectInfo(FaceState faceState, FaceDistance faceDistance, boolean pass) {
        this.faceState = faceState;
        this.faceDistance = faceDistance;
        this.pass = pass;
    }

    public FaceState getFaceState() {
        return faceState;
    }

    public FaceDistance getFaceDistance() {
        return faceDistance;
    }

    public boolean isPass() {
        return pass;
    }
}
