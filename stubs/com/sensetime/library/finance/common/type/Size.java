/*
 * Stand-in for the SenseTime finance liveness SDK (com.sensetime.library.finance), which no
 * package registry serves. Only the members that this library calls, written from their callers.
 */
package com.sensetime.library.finance.common.type;

public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
