/*
 * Builds simple view animations. One is a one-second horizontal shake that moves a view between
 * -10 and +10 pixels through 7 sine cycles. The other is a looping frame animation whose frames
 * are loaded by file name through ResourceLoader, each shown for 400 ms.
 */
package com.brivono.facelib.util;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtil {
	// 摇头的动画效果
	public static void shakeView(View v) {
		TranslateAnimation ta = new TranslateAnimation(0, 10, 0, 0);
		ta.setDuration(1000);
		// 将重复次数设置为7
		ta.setInterpolator(new CycleInterpolator(7));
		v.requestFocus();
		v.startAnimation(ta);
	}

	/**
	 * 创建帧动画
	 */
	public static AnimationDrawable createFrameAnimation(String[] pics) {
		AnimationDrawable ad = new AnimationDrawable();

		for (int i = 0; i < pics.length; i++) {
			ad.addFrame(
					ResourceLoader.DrawableRes.loadDrawable(pics[i]),
					400);
		}
		ad.setOneShot(false);
		return ad;
	}

}
