package com.brivono.livenesslibrary.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller for the action pager: every page change takes the same time, however far it goes.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * Milliseconds. Both startScroll overloads use it, so any duration the pager passes in is
     * ignored.
     */
    private static final int DURATION = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
