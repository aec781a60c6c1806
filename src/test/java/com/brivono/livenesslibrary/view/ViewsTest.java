/*
 * Robolectric tests for the liveness views. The first builds a page for each of four motions
 * through MotionPagerAdapter and checks each page's note, its animation's frame count and that the
 * animation runs. The second drives a CountdownController over a CircleTimeView on the main
 * looper's clock, checking visibility, shown text and the finish callback across start, pause and
 * resume.
 */
package com.brivono.livenesslibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivono.facelib.util.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachMotionPageShowsItsNoteAndARunningAnimation() {
        // The language is set first because the expected notes below are the Chinese strings.
        ResourceLoader.StringRes.setLanguage(ResourceLoader.StringRes.LANG_CHINESE);
        String[] notes = {"请眨眼", "请张嘴", "请摇头", "请点头"};
        int[] frames = {2, 2, 5, 5};
        MotionPagerAdapter adapter = new MotionPagerAdapter(new int[] {0, 1, 2, 3});
        FrameLayout container = new FrameLayout(activity);
        assertEquals(4, adapter.getCount());
        for (int motion = 0; motion < 4; motion++) {
            ViewGroup page = (ViewGroup) adapter.instantiateItem(container, motion);
            assertEquals(notes[motion], ((TextView) page.getChildAt(0)).getText().toString());
            // The page is expected to hold the note as child 0 and, as child 1, a group whose
            // first child is the animated image.
            ImageView image = (ImageView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
            AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
            assertEquals(frames[motion], animation.getNumberOfFrames());
            assertTrue(animation.isRunning());
        }
        // Each instantiateItem call is expected to add its page to the container, so four calls
        // leave four children.
        assertEquals(4, container.getChildCount());
    }

    @Test
    public void countdownShowsPausesResumesAndFinishes() throws Exception {
        CircleTimeView view = new CircleTimeView(activity);
        view.duration = 3;
        view.initialize();
        view.setVisibility(View.INVISIBLE);
        CountdownController countdown = new CountdownController(view);
        AtomicInteger finished = new AtomicInteger();
        countdown.setFinishListener(finished::incrementAndGet);

        countdown.resume(false); // not paused: nothing starts
        idleFor(100);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("", text(view));

        countdown.start();
        assertEquals(View.VISIBLE, view.getVisibility());
        idleFor(1100);
        assertEquals("1", text(view));

        countdown.pause();
        // Five paused seconds exceed the whole three-second countdown, so an unchanged text and no
        // finish show that the clock stopped.
        idleFor(5000);
        assertEquals("1", text(view));
        assertEquals(0, finished.get());

        countdown.resume(false);
        // 3100 ms covers all three seconds, so the countdown must finish whether resume continues
        // from where it paused or starts over.
        idleFor(3100);
        assertEquals(1, finished.get());
        assertEquals(View.GONE, view.getVisibility());
    }

    private static void idleFor(long millis) {
        // This moves the paused main looper's virtual clock forward and runs the tasks that fall
        // due in that span, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The shown text is read from the private field by reflection, since the test has no accessor
     * for it.
     */
    private static String text(CircleTimeView view) throws ReflectiveOperationException {
        Field field = CircleTimeView.class.getDeclaredField("text");
        field.setAccessible(true);
        return (String) field.get(view);
    }
}
