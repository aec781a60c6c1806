/*
 * Robolectric tests of the library's helpers: HandlerHelper's main and worker threads, the click
 * counter, device features, package-local broadcasts, DrawableButton's density conversions and
 * drawables, dialog dismiss control, shake animations, the debug log file and ResourceLoader's
 * lookups. Several helpers keep static state, namely cached densities, the string language and the
 * log switch. Tests that change it reset or restore it so later tests see the defaults. Timing
 * checks use the main looper's fake clock, except where a worker thread has to be awaited in real
 * time.
 */
package com.brivono.facelib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.brivono.facelib.impl.IBank;
import com.brivono.facelib.util.FaceUtil.ClickUtil.ClickCounter;
import com.brivono.facelib.util.FaceUtil.DeviceFeatures;
import com.brivono.facelib.util.FaceUtil.HandlerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void handlerHelperRunsOnTheMainAndWorkerThreads() throws Exception {
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        // The posted runnable checks isMainThread from inside itself, and it runs only when the
        // main looper idles.
        HandlerHelper.runOnMainThread(app, () -> onMain.set(HandlerHelper.isMainThread(app)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain.get());

        CountDownLatch done = new CountDownLatch(2);
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> later = new AtomicReference<>();
        // The delayed task is queued before the immediate one. The immediate task records its
        // thread name only if the delayed task has not run yet and it is off the main thread, so
        // both must run on the thread named tdrlooper, in time order.
        HandlerHelper.runOnBackgroundDelayed(() -> {
            later.set(Thread.currentThread().getName());
            done.countDown();
        }, 50);
        HandlerHelper.runOnBackground(() -> {
            first.set(later.get() == null && !HandlerHelper.isMainThread(app) ? Thread.currentThread().getName() : "");
            done.countDown();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the delay runs on the clock
        // The latch waits in real time, because the tasks run on the worker thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("tdrlooper", first.get());
        assertEquals("tdrlooper", later.get());
    }

    @Test
    public void clickCounterNeedsEnoughClicksWithinTheInterval() {
        AtomicInteger runs = new AtomicInteger();
        // The counter needs 3 clicks within 500 ms to run its action.
        ClickCounter counter = new ClickCounter(500, 3, runs::incrementAndGet);
        counter.onClick();
        counter.onClick();
        // 600 ms pass, longer than the interval, so the first two clicks no longer count, and the
        // next two alone are not enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        counter.onClick();
        counter.onClick();
        assertEquals(0, runs.get());
        // This click comes 400 ms after the two clicks at 600 ms, so three clicks fall inside 500
        // ms and the action runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        counter.onClick();
        assertEquals(1, runs.get());
    }

    @Test
    public void deviceFeaturesFollowPermissionsAndHardware() {
        // hasPermissions is true only when every listed permission is granted, so adding the
        // ungranted RECORD_AUDIO makes it false.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(DeviceFeatures.hasPermissions(app, Manifest.permission.CAMERA));
        assertFalse(DeviceFeatures.hasPermissions(app, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        assertFalse(DeviceFeatures.isBluetoothLeSupported(app));
        assertFalse(DeviceFeatures.isNfcSupported(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertTrue(DeviceFeatures.isBluetoothLeSupported(app));
        assertTrue(DeviceFeatures.isNfcSupported(app));
    }

    @Test
    public void broadcastStaysInTheAppAndContextComesFromIBank() {
        // The sent intent is limited to the app's own package.
        FaceUtil.BroadcastUtil.sendPackageBroadcast(app, new Intent("com.brivono.TEST"));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName(), sent.getPackage());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IBank.getInstance(activity);
        // IBank.getInstance stores the activity it is given as FaceUtil's context.
        assertSame(activity, FaceUtil.getContext());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void unitConversionsFollowTheDensity() throws Exception {
        // Both cached values are set to -1, so the getters take this test's xhdpi metrics instead
        // of values cached by an earlier test.
        for (String name : new String[] {"density", "scaledDensity"}) {
            Field cached = DrawableButton.class.getDeclaredField(name);
            cached.setAccessible(true);
            cached.setFloat(null, -1);
        }
        // xhdpi means density 2: 10 dp is 20 px and 30 px is 15 dp; at the default font scale, 14
        // sp is 28 px and 28 px is 14 sp.
        assertEquals(2f, DrawableButton.getDensity(app), 0f);
        assertEquals(20, DrawableButton.dpToPx(app, 10));
        assertEquals(15, DrawableButton.pxToDp(app, 30));
        assertEquals(28, DrawableButton.spToPx(app, 14));
        assertEquals(14, DrawableButton.pxToSp(app, 28));
    }

    @Test
    public void drawablesHaveTheirShapesColorsAndStates() {
        assertTrue(((ShapeDrawable) DrawableButton.createRoundRectDrawable(Color.RED, 8)).getShape() instanceof RoundRectShape);
        GradientDrawable stroked = (GradientDrawable) DrawableButton.createStrokedRoundDrawable(Color.WHITE, 6, Color.BLACK, 3);
        assertEquals(6f, stroked.getCornerRadius(), 0f);
        assertEquals(Color.WHITE, stroked.getColor().getDefaultColor());
        ShapeDrawable oval = (ShapeDrawable) DrawableButton.createOvalDrawable(Color.BLUE, Color.BLACK, 1);
        assertTrue(oval.getShape() instanceof OvalShape);
        assertEquals(Color.BLUE, oval.getPaint().getColor());

        // The first image is shown when the drawable is pressed and enabled, and the second
        // otherwise.
        StateListDrawable states = (StateListDrawable) DrawableButton.createStateDrawable(
                "linkface_icon_novoice.png", "linkface_icon_voice.png");
        states.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
        // The pressed drawable is taken before the state is cleared, then compared with the
        // packaged image.
        Drawable pressed = states.getCurrent();
        states.setState(new int[0]);
        assertTrue(((BitmapDrawable) pressed).getBitmap().sameAs(
                ((BitmapDrawable) ResourceLoader.DrawableRes.loadDrawable("linkface_icon_novoice.png")).getBitmap()));
        assertTrue(((BitmapDrawable) states.getCurrent()).getBitmap().sameAs(
                ((BitmapDrawable) ResourceLoader.DrawableRes.loadDrawable("linkface_icon_voice.png")).getBitmap()));

        // The same rule with colours: red when pressed, green otherwise.
        StateListDrawable press = FaceUtil.PressStateDrawable.create(Color.RED, Color.GREEN);
        press.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
        assertEquals(Color.RED, ((ColorDrawable) press.getCurrent()).getColor());
        press.setState(new int[0]);
        assertEquals(Color.GREEN, ((ColorDrawable) press.getCurrent()).getColor());
    }

    @Test
    public void markDismissedKeepsADialogOpenUntilMarkShowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m").show();
        View decor = dialog.getWindow().getDecorView();
        // After markDismissed, a dismiss and an idle leave the dialog showing with its window
        // still attached.
        DrawableButton.markDismissed(dialog);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(decor.isAttachedToWindow());
        // After markShowing and an idle, the dialog is closed and its window detached.
        DrawableButton.markShowing(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(decor.isAttachedToWindow());
    }

    @Test
    public void shakesStartTheirAnimation() {
        View view = new View(app);
        // Both shake helpers start an animation on the view at once; FaceUtil's runs for 1000 ms.
        AnimUtil.shakeView(view);
        assertNotNull(view.getAnimation());
        View other = new View(app);
        FaceUtil.ShakeAnimation.shake(other);
        assertNotNull(other.getAnimation());
        assertEquals(1000, other.getAnimation().getDuration());
    }

    @Test
    public void debugLogWritesOnlyWhileEnabled() throws Exception {
        // Makes the application FaceUtil's context before any logging.
        IBank.getInstance(app);
        File file = new File(Environment.getExternalStorageDirectory(), "tdrLog/faceLog.txt");
        // With logging switched off, nothing is written and the file is not even created.
        Logger.enabled = false;
        FaceUtil.log(6, "tag", "hidden");
        assertFalse(file.exists());

        // After setDebug(true), the file holds an [I][MODEL] line and the entry, with level 6
        // (Android's error level) written as [E]; the entry made while logging was off never
        // appears.
        IBank.getInstance(app).setDebug(true);
        try {
            FaceUtil.log(6, "tag", "shown");
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("[I][MODEL]"));
            assertTrue(text, text.contains("[E][tag] shown"));
            assertFalse(text.contains("hidden"));

            // An entry logged after flushLog still reaches the file.
            FaceUtil.flushLog();
            FaceUtil.log(6, "tag", "after flush");
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("[E][tag] after flush"));
        } finally {
            // The log is flushed and the static switch is turned off again, so the log state does
            // not carry into other tests.
            FaceUtil.flushLog();
            Logger.enabled = false;
        }
    }

    @Test
    public void lookupsInTheAppsR() {
        // This context reports the test class's package name, so ResourceLoader's lookups resolve
        // against that package's R.
        Context appContext = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.brivono.facelib.util";
            }
        };
        assertEquals(R.drawable.icon, ResourceLoader.DrawableRes.getDrawableId(appContext, "icon"));
        assertEquals(R.string.title, ResourceLoader.StringRes.getStringId(appContext, "title"));
        assertEquals(R.id.target, ResourceLoader.getId(appContext, "target"));
        assertEquals(R.anim.fade, ResourceLoader.AnimRes.getAnimId(appContext, "fade"));
        assertEquals(R.layout.main, ResourceLoader.LayoutRes.getLayoutId(appContext, "main"));
        // An unknown name gives -1, and so does a known name looked up through the plain
        // application, whose package name differs.
        assertEquals(-1, ResourceLoader.DrawableRes.getDrawableId(appContext, "missing"));
        assertEquals(-1, ResourceLoader.StringRes.getStringId(app, "title"));

        // AppActivity reports the same package, so findViewByName can turn the id name into
        // R.id.target.
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        View target = new View(activity);
        target.setId(R.id.target);
        activity.setContentView(target);
        assertSame(target, ResourceLoader.findViewByName(activity, "target"));
        assertNull(ResourceLoader.findViewByName(activity, "missing"));
    }

    public static class AppActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.brivono.facelib.util";
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stringsByLanguageWithKeysAndFormats() throws Exception {
        // Before the language changes, the Chinese text is expected.
        assertEquals("取消", ResourceLoader.StringRes.getString("cancel"));
        try {
            ResourceLoader.StringRes.setLanguage(ResourceLoader.StringRes.LANG_ENGLISH);
            assertEquals("Cancel", ResourceLoader.StringRes.getString("cancel"));
            // A missing key comes back unchanged, as the key itself.
            assertEquals("no_such_key", ResourceLoader.StringRes.getString("no_such_key"));
            Field strings = ResourceLoader.StringRes.class.getDeclaredField("strings");
            strings.setAccessible(true);
            ((Map<String, String>) strings.get(null)).put("steps_left", "%d steps left");
            assertEquals("3 steps left", ResourceLoader.StringRes.getString("steps_left", 3));
        } finally {
            // The language is static, so Chinese is restored in finally for the checks that follow
            // and for other tests.
            ResourceLoader.StringRes.setLanguage(ResourceLoader.StringRes.LANG_CHINESE);
        }
        assertEquals("取消", ResourceLoader.StringRes.getString("cancel"));
        // The packaged image linkface_pic_one.png loads 30 px wide.
        assertEquals(30, ((BitmapDrawable) ResourceLoader.DrawableRes.loadDrawable("linkface_pic_one.png")).getBitmap().getWidth());
    }
}
