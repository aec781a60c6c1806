package com.brivono.livenesslibrary.util;

import com.brivono.facelib.impl.FacelibInterface;
import com.brivono.facelib.util.ResourceLoader;

import java.util.Locale;

/**
 * Reads an action order, a space-separated list of the FacelibInterface.ACTION_* names.
 */
public final class ActionUtil {

    /**
     * Localized names, looked up under the lower-case action name in the language that StringRes
     * is set to, so that playStepNotice can compare them with the same strings.
     */
    public static String[] toActionNames(String order) {
        // Names keep the input order. A key with no string comes back as the lower-case key
        // itself, because getString returns the key on a miss.
        String[] actions = split(order);
        String[] names = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            names[i] = ResourceLoader.StringRes.getString(actions[i].toLowerCase(Locale.ROOT));
        }
        return names;
    }

    /**
     * Motion codes: 0 blink, 1 mouth, 2 yaw, 3 nod; an unknown name gives -1.
     */
    public static int[] toActionTypes(String order) {
        // Matching ignores case, so "nod" and "NOD" both give 3. A blank order gives one entry of
        // -1, because splitting an empty string yields one empty element.
        String[] actions = split(order);
        int[] types = new int[actions.length];
        for (int i = 0; i < actions.length; i++) {
            String action = actions[i].toUpperCase(Locale.ROOT);
            if (action.equals(FacelibInterface.ACTION_BLINK)) {
                types[i] = 0;
            } else if (action.equals(FacelibInterface.ACTION_MOUTH)) {
                types[i] = 1;
            } else if (action.equals(FacelibInterface.ACTION_YAW)) {
                types[i] = 2;
            } else if (action.equals(FacelibInterface.ACTION_NOD)) {
                types[i] = 3;
            } else {
                types[i] = -1;
            }
        }
        return types;
    }

    /**
     * Trimming also keeps a leading space from producing an empty first action.
     */
    private static String[] split(String order) {
        // buildActionSequence leaves a trailing space, so the order is trimmed first.
        return order.trim().split("\\s+");
    }
}
