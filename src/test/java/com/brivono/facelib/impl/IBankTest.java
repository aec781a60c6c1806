/*
 * Robolectric tests of IBank's two entry points while the licence is refused. The async start must
 * report RESULT_AUTH_FAILED once with null data and a Chinese failure toast, and a repeat start
 * right after it must add no second code. The blocking start must return null to its caller while
 * the test thread pumps the main looper.
 */
package com.brivono.facelib.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brivono.facelib.dialog.LivenessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IBankTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void asyncStartWithRefusedLicenceReportsAuthFailedOnce() throws Exception {
        FacelibInterface facelib = IBank.getInstance(activity);
        final List<Integer> codes = new ArrayList<>();
        final List<Object> data = new ArrayList<>();
        FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]> callback = (code, info) -> {
            codes.add(code);
            data.add(info);
        };
        Thread.sleep(1100); // a start within one second of another test's start is ignored
        facelib.startLivenessAsync(activity, "BLINK MOUTH", callback);
        // The refusal arrives through the main looper, so idling delivers it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(LivenessDialog.RESULT_AUTH_FAILED), codes);
        assertNull(data.get(0));
        assertEquals("授权文件校验失败", ShadowToast.getTextOfLatestToast());

        // This start comes at once, inside the one-second window, so no second code arrives.
        facelib.startLivenessAsync(activity, "BLINK MOUTH", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, codes.size());
    }

    @Test
    public void blockingStartReturnsNullOnceRefused() throws Exception {
        final FacelibInterface facelib = IBank.getInstance(activity);
        // The array starts with a non-null marker, so a call that never returns fails assertNull.
        final Object[] result = {"not returned"};
        // The blocking call runs on its own thread, which leaves the test thread free to pump the
        // main looper while the call waits.
        Thread caller = new Thread(() -> result[0] = facelib.startLivenessBlocking(activity, "NOD"));
        caller.start();
        long deadline = System.currentTimeMillis() + 10000;
        while (caller.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("startLivenessBlocking did not return", !caller.isAlive());
        assertNull(result[0]);
    }
}
