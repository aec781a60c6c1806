/*
 * Holds static helpers on a Button subclass that adds no behaviour of its own: px/dp/sp
 * conversions using cached display densities, reflective setting of Dialog's private mShowing
 * field, and factories for rounded, stroked, oval and pressed-state Drawables. The two density
 * fields start at -1 and are filled from the first Context passed to a conversion; every later
 * conversion reuses them. getDensity and getScaledDensity read the cache when it is set but never
 * fill it.
 */
package com.brivono.facelib.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Field;

/**
 * Button 子类，附带尺寸换算与 Drawable 创建等静态工具方法
 */
public class DrawableButton extends Button {

	public DrawableButton(Context context) {
		super(context);
	}

	/**
	 * Shared by all conversion calls; any non-positive value means not yet read. Once set, a later
	 * change in the display's density is not picked up.
	 */
	static float scaledDensity = -1;
	static float density = -1;

	/**
	 * 获取当前屏幕的缩放因子
	 * 
	 * @param context
	 *            Context 实例
	 * @return 缩放因子
	 */
	public static float getDensity(Context context) {
		return density <= 0 ? context.getResources().getDisplayMetrics().density
				: density;
	}

	public static float getScaledDensity(Context context) {
		return scaledDensity <= 0 ? context.getResources()
				.getDisplayMetrics().scaledDensity : scaledDensity;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		if (density <= 0)
			density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest integer. For example, 75 px at
		// density 2.0 gives 37.5 + 0.5 = 38.0, so 38 dp.
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp(独立像素) 的单位 转成为 px
	 */
	public static int dpToPx(Context context, float dipValue) {
		if (density <= 0)
			density = context.getResources().getDisplayMetrics().density;
		// For example, 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, truncated to 15 px.
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int pxToSp(Context context, float pxValue) {
		if (scaledDensity <= 0)
			scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scaledDensity + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp(缩放的独立像素) 的单位 转成为 px
	 */
	public static int spToPx(Context context, float spValue) {
		if (scaledDensity <= 0)
			scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scaledDensity + 0.5f);
	}

	/**
	 * 通过反射标记对话框为显示状态，随后关闭对话框。
	 * 
	 * @param dialog
	 *            对话框
	 */
	public static void markShowing(Dialog dialog) {
		Field showingField = null;
		try {
			{
				showingField = Dialog.class.getDeclaredField("mShowing");
				showingField.setAccessible(true);
				showingField.set(dialog, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dialog != null) {
				dialog.setCancelable(true);
				dialog.dismiss();
			}
		}
	}

	/**
	 * 反射机制标记为未显示
	 * 
	 * @param dialog
	 *            Dialog 实例
	 */
	public static void markDismissed(Dialog dialog) {
		Field showingField = null;
		try {
			{
				showingField = Dialog.class.getDeclaredField("mShowing");
				showingField.setAccessible(true);
				showingField.set(dialog, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建以线性渐变着色的圆角矩形 Drawable
	 */
	public static Drawable createRoundRectDrawable(int color, int round) {
		// Eight radii, one x/y pair per corner, all equal to round.
		float[] outerR = new float[] { round, round, round, round, round, round,
				round, round };
		RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
		// Both gradient stops use the same color, so the fill comes out as a solid color.
		LinearGradient linearGradientPress = new LinearGradient(0, 0, 0, 100,
				new int[] { color, color }, null, Shader.TileMode.CLAMP);
		ShapeDrawable pressDrawable = new ShapeDrawable(roundRectShape);
		Paint paint = pressDrawable.getPaint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setShader(linearGradientPress);
		return pressDrawable;
	}

	/**
	 * 创建带有边框和圆角的 Drawable 对象
	 */
	public static Drawable createStrokedRoundDrawable(int fillColor, int round,
			int strokeColor, int stroke_width) {
		// Fills a rounded rectangle with fillColor and draws a 1-pixel border in strokeColor.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(round);
		drawable.setStroke(1, strokeColor);//画笔的粗细
		drawable.setColor(fillColor);
		return drawable;
	}

	/**
	 * 创建椭圆 Drawable 对象
	 */
	public static Drawable createOvalDrawable(int fillColor, int strokeColor,
			int stroke_width) {
		OvalShape ovalShape = new OvalShape();
		ShapeDrawable drawable = new ShapeDrawable(ovalShape);
		drawable.getPaint().setColor(fillColor);
		drawable.getPaint().setStrokeWidth(1);
		return drawable;
	}

	/**
	 * Order matters: a StateListDrawable uses the first state set that matches, and
	 * EMPTY_STATE_SET matches every state, so the pressed entry must be added first. Both images
	 * are loaded by file name through ResourceLoader.DrawableRes.loadDrawable.
	 */
	public static Drawable createStateDrawable(String press, String normal) {
		StateListDrawable listDrawable = new StateListDrawable();

		listDrawable.addState(View.PRESSED_ENABLED_STATE_SET,
				ResourceLoader.DrawableRes.loadDrawable(press));

		listDrawable.addState(View.EMPTY_STATE_SET,
				ResourceLoader.DrawableRes.loadDrawable(normal));
		return listDrawable;
	}
}
