/*
 * Entry point for the liveness check. One lazily created FacelibImpl keeps the latest context and
 * the configured action count in static fields, and passes picture quality and difficulty to
 * static setters on LivenessDialog. A check then opens a centred LivenessDialog in one of two
 * ways. startLivenessAsync posts it through runOnMainThread and hands the caller's callback
 * straight to the dialog. startLivenessBlocking posts it through runOnBackground and waits on a
 * private lock until the dialog's callback sets a done flag.
 */
package com.brivono.facelib.impl;

import android.content.Context;
import android.view.Gravity;

import com.brivono.facelib.dialog.LivenessDialog;
import com.brivono.facelib.util.FaceUtil;
import com.brivono.facelib.util.Logger;

public final class
FacelibImpl
        implements
        FacelibInterface
{
    /**
     * Time in milliseconds of the last accepted async start; starting at 0 lets the first call
     * through the one-second check.
     */
    private long lastStartTime = 0L;
    private String tag = "FaceLib";
    public static Context appContext;
    public static int orderCount;
    private static FacelibImpl instance;

    public void setDebug(boolean flag) {
        Logger.enabled = flag;
    }

    /**
     * Every call overwrites appContext, even when the instance already exists, while the
     * constructor ignores its argument.
     */
    public static FacelibImpl getInstance(Context context) {
        appContext = context;
        if (instance == null)
            instance = new FacelibImpl(context);
        return instance;
    }

    private FacelibImpl(Context context) {
    }

    public void initLiveness(int orderCount, int picQuality) {
        FaceUtil.log(4, tag, "initLiveness start");

        FacelibImpl.orderCount = orderCount;
        LivenessDialog.setJpegQuality(picQuality);
        FaceUtil.log(4, tag, "initLiveness end");
    }

    /**
     * The dialog's err_code is dropped, so the caller gets only the faceInfo array the callback
     * delivered, or null.
     */
    public FacelibInterface.faceInfo[] startLivenessBlocking(final Context context, final String order) {
        final Object lock = new Object();
        // One-element arrays let the anonymous callback write values that this method reads
        // afterwards, since captured locals must be effectively final.
        final FacelibInterface.faceInfo[][] result= {null};
        // Set under the lock once the result is in, so a result that comes before the wait is not
        // lost and a spurious wakeup waits on.
        final boolean[] done = {false};
        FaceUtil.HandlerHelper.runOnBackground(new Runnable() {
            public void run() {
                LivenessDialog livenessDialog = new LivenessDialog(context, order, new FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]>() {
                    public void setResult(int err_code, FacelibInterface.faceInfo[] t) {
                        result[0]=t;
                        synchronized (lock) {
                            done[0] = true;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onResult(int err_code, FacelibInterface.faceInfo[] t) {
                        setResult(err_code,t);
                    }
                });
                livenessDialog.setGravity2(Gravity.CENTER);
                livenessDialog.show();
            }
        });

        // block until the dialog delivers its result
        synchronized (lock) {
            try {
                // An interrupt ends the wait early, and the method then returns whatever result[0]
                // holds, possibly null.
                while (!done[0]) {
                    lock.wait();
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
           }
        }
        return result[0];
    }

    /**
     * If the call is dropped by the time check, callback is never invoked for it.
     */
    public void startLivenessAsync(final Context context, final String order, final FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]> callback) {
        FaceUtil.log(4, tag, "startLivenessAsync start");
        long currentTime = System.currentTimeMillis();
        // ignore repeated starts within one second
        if (currentTime - lastStartTime <= 1000L) {
            return;
        }
        lastStartTime = currentTime;
            FaceUtil.HandlerHelper.runOnMainThread(context, new Runnable() {
                public void run() {
                    final LivenessDialog livenessDialog = new LivenessDialog(context, order, callback);
                    livenessDialog.setGravity2(Gravity.CENTER);
                    livenessDialog.show();
                }
            });

        FaceUtil.log(4, tag, "startLivenessAsync end");
    }

    /**
     * The value goes to a static setter, so it is shared by every dialog and not kept on this
     * instance.
     */
    public void setDifficulty(int difficulty) {
        LivenessDialog.setDifficulty(difficulty);
    }
}
