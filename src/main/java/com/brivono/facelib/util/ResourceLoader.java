/*
 * Resolves resources by name in two ways: images and strings bundled on the classpath under /res/,
 * and Android resource ids found by reflection on the host app's generated R classes. StringRes
 * parses a strings XML file into a shared map when the class is first loaded and again on each
 * setLanguage call, and getString formats entries from that map. Each R lookup builds the class
 * name from the context's package name and returns -1 when the class or field is missing. A
 * separate density cache backs dipToPx.
 */
package com.brivono.facelib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class ResourceLoader {
	/**
	 * The getClass() of this DrawableRes object supplies the class used for the classpath lookups
	 * in loadDrawable and setLanguage.
	 */
	public static final DrawableRes instance = new DrawableRes();
	public static final StringRes stringRes = StringRes.INSTANCE;

	public static final class DrawableRes {
		/**
		 * Loads from the classpath under /res/drawable/, not from Android resources; a missing
		 * file makes bmp null and getNinePatchChunk throws.
		 */
		public static Drawable loadDrawable(String fileName) {
			InputStream resourceAsStream = instance.getClass()
					.getResourceAsStream("/res/drawable/" + fileName);

			Bitmap bmp = BitmapFactory.decodeStream(resourceAsStream);
			try {
				// The stream is closed right after decoding, since the Bitmap no longer needs it;
				// a failed close is ignored.
				resourceAsStream.close();
			} catch (Exception e) {
				//ignore
			}
			byte[] ninePatchChunk = bmp.getNinePatchChunk();

			// A bitmap carries a nine-patch chunk only when the image was compiled as a
			// nine-patch. Such files become stretchable NinePatchDrawables with zero padding; all
			// others become a plain BitmapDrawable.
			if (ninePatchChunk != null
					&& NinePatch.isNinePatchChunk(ninePatchChunk)) {
				return new NinePatchDrawable(bmp, ninePatchChunk,
						new Rect(), fileName);
			} else {
				return new BitmapDrawable(bmp);
			}

		}
		


		public static int getDrawableId(Context context, String drawName) {

			try {
				// Needs the R class to live in the package named by getPackageName. Callers must
				// check for the -1 failure value before using the result as an id.
				Class<?> rClass = Class.forName(context.getPackageName()
						+ ".R$drawable");
				Field field = rClass.getField(drawName);
				return field.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}
	}

	public static final class StringRes {
		public final static int LANG_CHINESE = 0;
		public final static int LANG_ENGLISH = 1;
		public final static int LANG_AUTO = 2;
		/**
		 * Not final; setLanguage updates it. LANG_AUTO loads the Chinese file, because only
		 * LANG_ENGLISH selects the English one.
		 */
		public static int language = LANG_CHINESE;

		private final static StringRes INSTANCE = new StringRes();
		private static final String CN_STRINGS_PATH = "/res/values/strings_cn_tdr_face.xml";
		private static final String EN_STRINGS_PATH = "/res/values/strings_en.xml";

		/**
		 * Filled by StringsXmlParser.parse. This class never clears it.
		 */
		private static final Map<String, String> strings = new HashMap<String, String>();

		static {
			// Runs on first use of StringRes, so the Chinese strings are loaded before any
			// getString call. It depends on language, the path constants and strings being
			// declared above it, because static initialisers run in text order.
			setLanguage(language);
		}

		public static void setLanguage(int language) {
			StringRes.language = language;
			String stringFilePath = CN_STRINGS_PATH;
			if (language == LANG_ENGLISH) {
				stringFilePath = EN_STRINGS_PATH;
			}
			InputStream resourceAsStream = instance.getClass()
					.getResourceAsStream(stringFilePath);
			// If the chosen file is missing, this falls back to the Chinese file. If that is
			// missing too, the map is left as it was and no error is raised.
			if (resourceAsStream == null) {
				resourceAsStream = instance.getClass().getResourceAsStream(
						CN_STRINGS_PATH);
			}
			if (resourceAsStream != null) {
				StringsXmlParser.parse(strings, resourceAsStream);
			}
		}

		public static String getString(String key, Object... params) {
			String value = strings.get(key);
			// A missing key returns the key itself; for example, getString("cancel") gives
			// "cancel" when no loaded file defines it. Found values go through String.format, so a
			// literal percent sign in a stored string must be written as %% or formatting throws.
			if (value == null)
				return key;

			return String.format(value, params);
		}

		public static int getStringId(Context context, String strName) {

			try {
				Class<?> rClass = Class.forName(context.getPackageName()
						+ ".R$string");
				Field field = rClass.getField(strName);
				return field.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}
	}

	/**
	 * Separate from DrawableButton's density cache; filled from the first Context passed to
	 * dipToPx.
	 */
	static float density = -1;

	public static int dipToPx(Context ctx, float dipValue) {

		if (density <= 0)
			density = ctx.getResources().getDisplayMetrics().density;

		// For example, 20 dp at density 3.0 gives 60.0 + 0.5 = 60.5, truncated to 60 px.
		return (int) (dipValue * density + 0.5f);
	}

	public static int getId(Context context, String idname) {
		try {
			Class<?> rClass = Class.forName(context.getPackageName()
					+ ".R$id");
			Field field = rClass.getField(idname);
			return field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static View findViewByName(Activity activity, String name) {

		// When the name is not found, -1 (View.NO_ID) is passed on, and findViewById returns null
		// for it.
		return activity.findViewById(getId(activity, name));
	}

	public static final class AnimRes {

		/**
		 * Same reflective pattern as the other lookups, against R$anim; -1 means not found.
		 */
		public static int getAnimId(Context context, String animName) {

			try {
				Class<?> rClass = Class.forName(context.getPackageName()
						+ ".R$anim");
				Field field = rClass.getField(animName);
				return field.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

	}

	public static final class LayoutRes {
		/**
		 * Same pattern against R$layout; a -1 result must not be passed on as a layout id.
		 */
		public  static  int getLayoutId(Context context, String resName){
			try {
				Class<?> rClass = Class.forName(context.getPackageName()
						+ ".R$layout");
				Field field = rClass.getField(resName);
				return field.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}
	}

}
