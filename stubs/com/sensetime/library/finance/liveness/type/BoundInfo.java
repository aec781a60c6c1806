/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.liveness.type;

/**
 * The circle, in preview coordinates, that the face is to stay inside.
 */
public final class BoundInfo {
    public final int x;
    public final int y;
    public final int radius;

    public BoundInfo(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }
}
