/*
 * Robolectric tests of BaseDialog through a minimal subclass that records which click hook fires.
 * They check that the message text, the button labels, the visibility switches and the clicks
 * reach the right views and hooks. The checks run in order, and each setter call is followed by a
 * main-looper idle before any view is read.
 */
package com.brivono.facelib.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.brivono.facelib.util.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /**
     * The constructor calls buildLayout itself, so the views the test reads exist before show and
     * the setters are used.
     */
    static class MessageDialog extends BaseDialog {
        final List<String> clicks = new ArrayList<>();

        MessageDialog(Activity activity) {
            super(activity);
            buildLayout();
        }

        @Override
        protected void onOkClick() {
            clicks.add("ok");
        }

        @Override
        protected void onCancelClick() {
            clicks.add("cancel");
        }
    }

    @Test
    public void messageAndButtonsReachTheirHooks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The language is chosen before the dialog is built, because the assertions below expect
        // the Chinese button labels.
        ResourceLoader.StringRes.setLanguage(ResourceLoader.StringRes.LANG_CHINESE);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.show();
        dialog.setMessage("hello");
        dialog.setButtonsVisible(true, true);
        // Idling the main looper runs any work that show and the setters posted, before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hello", dialog.messageView.getText().toString());
        assertEquals(View.VISIBLE, dialog.messageView.getVisibility());
        assertEquals(View.VISIBLE, dialog.buttonBar.getVisibility());
        assertEquals("确定", dialog.okButton.getText().toString());
        assertEquals("取消", dialog.cancelButton.getText().toString());
        dialog.okButton.performClick();
        dialog.cancelButton.performClick();
        assertEquals(List.of("ok", "cancel"), dialog.clicks);

        // Hiding only OK removes that button and keeps the bar; the later call with both flags
        // false hides the bar itself.
        dialog.setButtonsVisible(false, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.okButton.getVisibility());
        dialog.setButtonsVisible(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.buttonBar.getVisibility());
    }
}
