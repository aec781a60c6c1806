/*
 * Robolectric tests of a liveness dialog session. Each test rebuilds the session's start by
 * reflection and fakes a front camera. It then pushes synthetic NV21 frames through the preview
 * callback and waits on the main looper and on the dialog's private fields. Results arrive through
 * a recording callback in codes and results. The helpers read and write LivenessDialog fields and
 * methods by name, so renaming any of them breaks these tests. Cases cover action order and
 * indicator images, settling, restart after face loss, the timeout dialog, the cancel paths, and
 * the static difficulty and JPEG quality setters.
 */
package com.brivono.facelib.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivono.facelib.impl.FacelibImpl;
import com.brivono.facelib.impl.FacelibInterface;
import com.brivono.facelib.impl.IBank;
import com.brivono.facelib.util.ResourceLoader;
import com.sensetime.library.finance.common.camera.CameraPreviewView;
import com.sensetime.library.finance.liveness.MotionLivenessApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/**
 * The licence check always refuses, so each test begins behind it: it does by reflection what the
 * constructor's and resumeLiveness's success branches do.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessSessionTest {
    private Activity activity;
    private LivenessDialog dialog;
    /**
     * Codes and payloads from the injected callback, in arrival order; results.get(i) belongs to
     * codes.get(i).
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<FacelibInterface.faceInfo[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes the activity FaceUtil's context, as HelpersTest checks, before any dialog is
        // built.
        IBank.getInstance(activity);
        // Shadow camera info is static, so it is cleared; tests that need a camera add one through
        // addFrontCamera.
        ShadowCamera.clearCameraInfo();
    }

    @After
    public void tearDown() {
        // orderCount is static and initLiveness sets it in one test, so it is reset to keep random
        // orders out of later tests.
        FacelibImpl.orderCount = 0;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Runs the work that dismiss posted before the next test starts.
        idle();
    }

    /**
     * One front-facing camera at id 0 with sensor orientation 270; without it, opening the camera
     * fails, which cameraThatCannotOpenCancels relies on.
     */
    private void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Builds and shows the dialog as the constructor's success branch would, then starts detection. */
    private void open(String order) throws Exception {
        dialog = new LivenessDialog(activity, order, null);
        idle(); // the refusal posted by the constructor reaches no callback
        set("order", order);
        set("callback", (FacelibInterface.FaceCallback<FacelibInterface.faceInfo[]>) (code, info) -> {
            codes.add(code);
            results.add(info);
        });
        set("audioManager", activity.getSystemService(Context.AUDIO_SERVICE));
        ResourceLoader.stringRes.setLanguage(0);
        // Layout, show and an idle come before the step notice, which gets the dialog's own
        // currentStep value; only then does the detect thread start.
        call("buildLayout");
        dialog.show();
        idle();
        Method play = LivenessDialog.class.getDeclaredMethod("playStepNotice", int.class);
        play.setAccessible(true);
        // currentStep is read by reflection and unboxed to the int parameter of playStepNotice.
        play.invoke(dialog, this.<Integer>get("currentStep"));
        call("startDetectThread");
    }

    /**
     * The camera info must be in place before createSurface, because the surface callbacks are
     * what open the camera.
     */
    private Camera openWithFrontCamera(String order) throws Exception {
        addFrontCamera();
        open(order);
        return createSurface();
    }

    /**
     * Calls surfaceCreated on every callback the preview registered, which leads the preview to
     * open its camera; that camera is read back so tests can feed it frames.
     */
    private Camera createSurface() throws Exception {
        CameraPreviewView preview = get("previewView");
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Field camera = CameraPreviewView.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(preview);
    }

    /** An NV21 frame with a face: its luma plane is not all one value. */
    private static byte[] faceFrame(int seed) {
        // 460800 bytes is 640 × 480 × 1.5, one NV21 frame of the 640x480 preview: a full luma
        // plane plus an interleaved chroma plane of half that size.
        byte[] frame = new byte[460800];
        for (int i = 0; i < frame.length; i++) {
            // Multiplying the index by the seed makes the bytes vary, and different seeds give
            // different frames: seed 7 is used while settling, and seeds 3 and 5 are the nod and
            // mouth frames.
            frame[i] = (byte) (i * seed);
        }
        return frame;
    }

    private void feed(Camera camera, byte[] frame) throws Exception {
        // After handing the frame over, the wait lasts until the dialog clears frameReady, that
        // is, until detection has taken the frame.
        shadowOf(camera).invokePreviewCallback(frame);
        await(() -> !this.<Boolean>get("frameReady"));
    }

    /**
     * Two face frames with 20 ms of looper clock between them; positioning counts as finished once
     * the action layout becomes visible.
     */
    private void settlePositioning(Camera camera) throws Exception {
        feed(camera, faceFrame(7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        feed(camera, faceFrame(7));
        await(() -> this.<ViewGroup>get("actionLayout").getVisibility() == View.VISIBLE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Detection posts its results to the main looper, so each round idles it before testing the
     * condition; the test fails after five seconds of real time.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    private void set(String name, Object value) throws Exception {
        Field field = LivenessDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(dialog, value);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) {
        try {
            Field field = LivenessDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void call(String name) throws Exception {
        Method method = LivenessDialog.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(dialog);
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * The drawable as packaged with the library, for pixel comparison with the indicator images.
     */
    private static Bitmap shipped(String name) {
        return bitmapOf(ResourceLoader.DrawableRes.loadDrawable(name));
    }

    private Bitmap dot(int index) {
        // Each indicatorLayout child is an ImageView, one per action, in action order.
        return bitmapOf(((ImageView) this.<ViewGroup>get("indicatorLayout").getChildAt(index)).getDrawable());
    }

    @Test
    public void actionsInOrderSucceedWithCoverImageByPriority() throws Exception {
        // Two actions give two pages, and before settling the first dot shows the plain "one"
        // image.
        Camera camera = openWithFrontCamera("NOD MOUTH");
        ViewPager pager = get("pager");
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(dot(0).sameAs(shipped("linkface_pic_one.png")));

        // After settling, the pager is still on page 0 and the first dot switches to its
        // "onesolid" image.
        settlePositioning(camera);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(dot(0).sameAs(shipped("linkface_pic_onesolid.png")));
        assertTrue(dot(1).sameAs(shipped("linkface_pic_two.png")));

        byte[] nod = faceFrame(3);
        byte[] mouth = faceFrame(5);
        // The nod frame completes step one: the pager moves to page 1 and the second dot turns
        // solid.
        feed(camera, nod);
        await(() -> pager.getCurrentItem() == 1);
        assertTrue(dot(1).sameAs(shipped("linkface_pic_twosolid.png")));

        feed(camera, mouth);
        await(() -> !codes.isEmpty());
        assertEquals(List.of(LivenessDialog.RESULT_SUCCESS), codes);
        // Two actions yield three images. Slot 1 holds the nod frame and slot 2 the mouth frame,
        // in action order, and slot 0, the cover image, is the mouth frame as well.
        FacelibInterface.faceInfo[] faces = results.get(0);
        assertEquals(3, faces.length);
        assertArrayEquals(nod, faces[1].img);
        assertArrayEquals(mouth, faces[2].img);
        assertArrayEquals(mouth, faces[0].img);
    }

    @Test
    public void detectStillRunningWhenTheFaceSettlesEndsWithTheOldLoop() throws Exception {
        // A race: the restart that settling posts is left queued, then a later detect call is held
        // on the engine's monitor while that restart runs. The old positioning executor must still
        // terminate.
        Camera camera = openWithFrontCamera("BLINK MOUTH NOD");
        feed(camera, faceFrame(7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The positioning executor is captured now, before the restart can replace the field.
        ExecutorService positioning = get("executor");
        // The second settling frame is sent without idling the looper, so the restart it causes
        // stays queued.
        shadowOf(camera).invokePreviewCallback(faceFrame(7));
        while (this.<Boolean>get("frameReady")) {
            Thread.sleep(5); // the main looper stays still: the restart that settling posts waits
        }
        MotionLivenessApi engine = MotionLivenessApi.getInstance();
        // While this thread holds the engine's monitor, detect cannot enter it, so the old loop is
        // caught inside a detect call.
        synchronized (engine) { // the next detect blocks until the restart has run
            shadowOf(camera).invokePreviewCallback(faceFrame(7));
            // Scans every thread's stack for one that is BLOCKED with detect as its top frame,
            // which shows the old loop has reached the engine.
            while (Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getValue().length > 0
                    && e.getKey().getState() == Thread.State.BLOCKED
                    && e.getValue()[0].getMethodName().equals("detect"))) {
                Thread.sleep(5);
            }
            idle();
        }
        // Once the monitor is released and detect returns, the old executor must shut down.
        await(positioning::isTerminated);
    }

    @Test
    public void blankFrameWhilePositioningAsksToMoveIntoTheFrame() throws Exception {
        Camera camera = openWithFrontCamera("BLINK");
        TextView tip = get("trackTipText");
        // The tip is cleared first so the wait sees only text set in response to the blank frame.
        tip.setText("");
        feed(camera, new byte[460800]);
        await(() -> tip.getText().length() > 0);
        assertEquals(ResourceLoader.StringRes.getString("track_out_bound"), tip.getText().toString());
    }

    @Test
    public void orderCountReplacesTheOrderWithDistinctRandomActions() throws Exception {
        // initLiveness(3, 80) sets the count to 3, which overrides the single-action order passed
        // to open: three pages, three dots and three different action types.
        IBank.getInstance(activity).initLiveness(3, 80);
        open("BLINK");
        assertEquals(3, this.<ViewPager>get("pager").getAdapter().getCount());
        assertEquals(3, this.<ViewGroup>get("indicatorLayout").getChildCount());
        int[] types = get("actionTypes");
        assertEquals(3, new HashSet<>(Arrays.asList(types[0], types[1], types[2])).size());
    }

    @Test
    public void faceLostDuringAnActionRestartsAndMeetsTheLicenceCheck() throws Exception {
        Camera camera = openWithFrontCamera("BLINK MOUTH");
        settlePositioning(camera);
        // A blank frame during the actions loses the face; the restart goes back through the
        // licence check, which refuses and reports RESULT_AUTH_FAILED.
        feed(camera, new byte[460800]);
        await(() -> !codes.isEmpty());
        assertEquals(List.of(LivenessDialog.RESULT_AUTH_FAILED), codes);
    }

    private AlertDialog awaitTimeoutDialog() throws Exception {
        // Moves the looper clock 11 seconds ahead, past the session time limit, so the timeout
        // dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AlertDialog timeout = get("dialog");
        assertTrue(timeout.isShowing());
        return timeout;
    }

    /**
     * Collects, depth first, every view of the given type under view, including view itself.
     */
    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Matches buttons by their localized label, so the lookup follows the current language.
     */
    private static Button button(AlertDialog dialog, String key) {
        for (Button button : findAll(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (button.getText().toString().equals(ResourceLoader.StringRes.getString(key))) {
                return button;
            }
        }
        throw new AssertionError("no button " + key);
    }

    @Test
    public void timeoutOffersRestartAndCancel() throws Exception {
        Camera camera = openWithFrontCamera("BLINK");
        settlePositioning(camera);

        AlertDialog timeout = awaitTimeoutDialog();
        List<String> texts = new ArrayList<>();
        for (TextView view : findAll(timeout.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        assertTrue(texts.contains(ResourceLoader.StringRes.getString("time_out_dialog_msg")));

        // Restart hides the timeout dialog and shows tracking and the timer again, without
        // reporting to the callback.
        button(timeout, "restart_preview").performClick();
        idle();
        assertTrue(!timeout.isShowing());
        assertEquals(View.VISIBLE, this.<View>get("trackLayout").getVisibility());
        assertEquals(View.VISIBLE, this.<View>get("timeView").getVisibility());
        assertTrue(codes.isEmpty());

        // A second timeout follows the restart, and its cancel button ends the session with
        // RESULT_CANCELLED.
        button(awaitTimeoutDialog(), "cancel").performClick();
        idle();
        assertEquals(List.of(LivenessDialog.RESULT_CANCELLED), codes);
    }

    @Test
    public void backKeyCancels() throws Exception {
        addFrontCamera();
        open("BLINK");
        // A single back key-down event is enough to cancel the session.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(List.of(LivenessDialog.RESULT_CANCELLED), codes);
    }

    @Test
    public void cameraThatCannotOpenCancels() throws Exception {
        // No camera info is added, so opening the camera in createSurface fails and the session
        // cancels.
        open("BLINK");
        createSurface();
        idle();
        assertEquals(List.of(LivenessDialog.RESULT_CANCELLED), codes);
    }

    @Test
    public void voiceButtonSwitchesIcons() throws Exception {
        open("BLINK");
        View voice = get("voiceButton");
        // Each click toggles the voice icon: the first gives the novoice image, the second brings
        // back the voice image.
        voice.performClick();
        assertTrue(bitmapOf(voice.getBackground()).sameAs(shipped("linkface_icon_novoice.png")));
        voice.performClick();
        assertTrue(bitmapOf(voice.getBackground()).sameAs(shipped("linkface_icon_voice.png")));
    }

    @Test
    public void noKeptImagesGiveNoImage() throws Exception {
        open("BLINK");
        // With the engine released there are no kept images, so collectResult reports
        // RESULT_NO_IMAGE with a null payload.
        MotionLivenessApi.getInstance().release();
        dialog.collectResult();
        idle();
        assertEquals(List.of(LivenessDialog.RESULT_NO_IMAGE), codes);
        assertNull(results.get(0));
    }

    @Test
    public void difficultyLevelsAndJpegQualityBounds() throws Exception {
        Field difficulty = LivenessDialog.class.getDeclaredField("difficulty");
        difficulty.setAccessible(true);
        // Levels 1 to 4 step by 256 from 0, and level 9 gives 768, the same as level 4.
        int[] expected = {0, 256, 512, 768};
        for (int level = 1; level <= 4; level++) {
            LivenessDialog.setDifficulty(level);
            assertEquals(expected[level - 1], difficulty.getInt(null));
        }
        LivenessDialog.setDifficulty(9);
        assertEquals(768, difficulty.getInt(null));

        // The quality is still 55 at the end: the -1 and 101 calls do not change it.
        LivenessDialog.setJpegQuality(55);
        LivenessDialog.setJpegQuality(-1);
        LivenessDialog.setJpegQuality(101);
        assertEquals(55, LivenessDialog.jpegQuality);
    }
}
