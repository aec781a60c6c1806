package com.brivono.livenesslibrary.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.brivono.livenesslibrary.util.CameraSize;

/**
 * Frame around the camera preview; its height follows its width in the portrait camera ratio, so
 * the preview is not stretched.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is not used. A width of 1080 gives 1080 * 640 / 480 = 1440.
        int height = width * CameraSize.height / CameraSize.width;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
