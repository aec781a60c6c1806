/*
 * Drives a TimerView with an Android CountDownTimer that ticks every 50 ms over the view's
 * duration, read once at construction. start runs from zero elapsed. pause cancels the timer and
 * marks it paused. resume(false) acts only when paused. finish hides the view before notifying the
 * listener.
 */
package com.brivono.livenesslibrary.view;

import android.os.CountDownTimer;

public class CountdownController
{
    private CountDownTimer timer;
    private TimerView view;
    private boolean paused;
    private int totalSeconds;
    private float elapsed;
    private FinishListener finishListener;

    public CountdownController(TimerView view) {
        this.view = view;
        this.totalSeconds = view.getDuration();
        this.timer = new CountDownTimer(totalSeconds * 1000, 50L) {
            public void onTick(long millisUntilFinished) {
                // Converts the time left into elapsed seconds: with 9 s in total and 6500 ms left,
                // elapsed is 9 - 6.5 = 2.5.
                elapsed = CountdownController.this.totalSeconds - millisUntilFinished / 1000.0F;
                CountdownController.this.view.setProgress(elapsed);
            }

            public void onFinish() {
                finish();
            }
        };
    }

    public void pause() {
        paused = true;
        timer.cancel();
    }

    public void start() {
        resume(true);
    }

    public void resume(boolean again) {
        if (!again) {
            if (!paused)
                return;

            paused = false;
            // If elapsed is already past the total, resuming finishes at once instead of running
            // the timer again.
            if (elapsed > totalSeconds) {
                finish();
            } else {
                timer.cancel();
                // CountDownTimer.start always runs the full length, so a resumed countdown starts
                // again from its whole duration.
                timer.start();
            }
        }
        else
            restart();
    }

    private void finish() {
        // Stopping first leaves the controller paused with the view hidden before the listener
        // runs.
        stop();

        if (finishListener != null)
            finishListener.onFinish();
    }

    public void setFinishListener(FinishListener callback) {
        finishListener = callback;
    }

    /**
     * 重新开始计时，即使之前不是暂停状态，也会重新开始
     */
    private void restart() {
        show();
        elapsed = 0;
        timer.cancel();
        timer.start();
    }

    /**
     * 停止计时器，并隐藏 TimerView
     */
    public void stop() {
        paused = true;
        timer.cancel();
        view.hide();
    }

    /**
     * 显示 TimerView
     */
    public void show() {
        paused = false;
        view.show();
    }

    public static interface FinishListener
    {
        public void onFinish();
    }
}
