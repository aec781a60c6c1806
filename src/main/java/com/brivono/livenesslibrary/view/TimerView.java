/*
 * Contract for a countdown display: elapsed-seconds progress, visibility, and total duration in
 * seconds.
 */
package com.brivono.livenesslibrary.view;

public abstract interface TimerView {
    public void setProgress(float currentTime);
    public void hide();
    public void show();
    public int getDuration();
}
