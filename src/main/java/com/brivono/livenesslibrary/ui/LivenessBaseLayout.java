/*
 * RelativeLayout base that keeps its context for subclasses and has start, stop and reset hooks
 * that do nothing here.
 */
package com.brivono.livenesslibrary.ui;

import android.content.Context;
import android.widget.RelativeLayout;

public class LivenessBaseLayout
        extends RelativeLayout {
    protected Context context;

    public LivenessBaseLayout(Context c) {
        super(c);
        this.context = c;
    }

    public void start() {
    }

    public void stop() {
    }

    public void reset() {
    }
}
