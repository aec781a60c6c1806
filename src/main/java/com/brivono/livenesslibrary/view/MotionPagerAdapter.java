/*
 * Supplies one pager page for each motion code. Each page is a vertical layout with a large white
 * prompt and a 120 dp frame animation inside a translucent oval. Codes 0 to 3 select the blink,
 * mouth, yaw and nod prompts and frames, and any other code leaves the page blank. Pages are built
 * in instantiateItem and matched by identity, so the view returned is the key the pager later
 * passes back.
 */
package com.brivono.livenesslibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivono.facelib.util.AnimUtil;
import com.brivono.facelib.util.DrawableButton;
import com.brivono.facelib.util.ResourceLoader;

import java.util.Arrays;

public class MotionPagerAdapter extends PagerAdapter {
    /**
     * Asset names of the animation frames given to AnimUtil.createFrameAnimation, in playback
     * order.
     */
    private static final String[] BLINK_FRAMES={"linkface_blink1.png","linkface_blink2.png"};
    private static final String[] MOUTH_FRAMES={"linkface_mouth1.png","linkface_mouth2.png"};
    private static final String[] NOD_FRAMES={"linkface_nod1.png","linkface_nod2.png","linkface_nod3.png","linkface_nod4.png","linkface_nod5.png"};
    private static final String[] YAW_FRAMES={"linkface_yaw1.png","linkface_yaw2.png","linkface_yaw3.png","linkface_yaw4.png","linkface_yaw5.png"};
    private Context context;
    private int[] motions;
    public MotionPagerAdapter(int[] motions){
        // The copy keeps later changes to the caller's array from changing the pages.
        this.motions = Arrays.copyOf(motions, motions.length);
    }
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // object is the layout that instantiateItem added and returned for this position.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The context is taken from the container each time, so the constructor needs none.
        context = container.getContext();
        
        // 10 dp converted to pixels, used both as the top margin and as the text padding.
        int padding10dip = DrawableButton.dpToPx(context, 10);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        TextView noteTextView = new TextView(context);
        LinearLayout.LayoutParams lptmp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lptmp.gravity = Gravity.CENTER_HORIZONTAL;
        lptmp.topMargin = padding10dip;
        noteTextView.setPadding(padding10dip, padding10dip, padding10dip, padding10dip);
        noteTextView.setTextColor(Color.parseColor("#ffffff"));
        noteTextView.setTextSize(26);
        linearLayout.addView(noteTextView, lptmp);

        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageLayout.setBackgroundDrawable(DrawableButton.createOvalDrawable(
                Color.parseColor("#a0ffffff"), Color.parseColor("#a0ffffff"), 1));
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(imageLayout,imageLayoutParams);

        ImageView imageView = new ImageView(context);
        // Starting with no drawable means an unknown code, or running out of memory while loading
        // frames, leaves it null, and the animation start below is skipped.
        imageView.setImageDrawable(null);
        imageLayout.addView(imageView, new LinearLayout.LayoutParams(
                DrawableButton.dpToPx(context, 120), DrawableButton.dpToPx(context, 120)));
        // The pager asks only for positions below getCount, so position always indexes motions.
        int motion = motions[position];
        try {
            switch (motion) {
                case 0:
                    noteTextView.setText(ResourceLoader.StringRes.getString("note_wink"));
                    imageView.setImageDrawable(AnimUtil.createFrameAnimation(BLINK_FRAMES));
                    break;
                case 1:
                    noteTextView.setText(ResourceLoader.StringRes.getString("note_mouth"));
                    imageView.setImageDrawable(AnimUtil.createFrameAnimation(MOUTH_FRAMES));
                    break;
                case 2:
                    noteTextView.setText(ResourceLoader.StringRes.getString("note_shakehead"));
                    imageView.setImageDrawable(AnimUtil.createFrameAnimation(YAW_FRAMES));
                    break;
                case 3:
                    noteTextView.setText(ResourceLoader.StringRes.getString("note_nod"));
                    imageView.setImageDrawable(AnimUtil.createFrameAnimation(NOD_FRAMES));
                    break;
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        if(imageView.getDrawable() != null){
            // The cast relies on createFrameAnimation returning an AnimationDrawable, which is
            // started here so the frames play as soon as the page shows.
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }
        // Returning the same layout that was added lets isViewFromObject match by reference.
        container.addView(linearLayout);
        return linearLayout;
    }

    @Override
    public int getCount() {
        return motions == null ? 0 : motions.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == object) {
            return true;
        }
        return false;
    }
}
