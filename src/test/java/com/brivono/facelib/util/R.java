package com.brivono.facelib.util;

/**
 * A small R of an app whose package is com.brivono.facelib.util, for ResourceLoader's look-ups.
 */
public final class R {
    public static final class drawable {
        public static final int icon = 0x7f020001;
    }

    public static final class string {
        public static final int title = 0x7f0b0001;
    }

    public static final class id {
        public static final int target = 0x7f090001;
    }

    public static final class anim {
        public static final int fade = 0x7f050001;
    }

    public static final class layout {
        public static final int main = 0x7f030001;
    }
}
