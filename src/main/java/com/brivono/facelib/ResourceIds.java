/*
 * Groups fixed integer resource identifiers into nested holder classes by kind: attributes,
 * colors, drawables, layouts, styleable indices, ids, animations, dimensions and styles. The
 * nested classes hold no behaviour; each is a namespace of static int fields. Apart from
 * Styleable, none of these fields is final, so any code can reassign one at runtime and every
 * later reader sees the new value. Styleable's members are final constants.
 */
package com.brivono.facelib;

public final class ResourceIds {
    /**
     * Field numbering does not follow value order (attr1 holds a higher value than attr2), so look
     * each value up by its name rather than assuming a sequence.
     */
    public static final class Attr {
        public static int attr1 = 0x7f010001;
        public static int attr2 = 0x7f010000;
        public static int attr3 = 0x7f010002;
        public static int attr4 = 0x7f010005;
        public static int attr5 = 0x7f010004;
        public static int attr6 = 0x7f010006;
        public static int attr7 = 0x7f010003;
    }

    /**
     * Field order does not match value order here either, so read each color by its own name.
     */
    public static final class Color {
        public static int color1 = 0x7f04000b;
        public static int color2 = 0x7f04000a;
        public static int color3 = 0x7f040001;
        public static int color4 = 0x7f040002;
        public static int color5 = 0x7f040003;
        public static int color6 = 0x7f04000e;
        public static int color7 = 0x7f04000c;
        public static int color8 = 0x7f040005;
        public static int color9 = 0x7f040006;
        public static int color10 = 0x7f040004;
        public static int color11 = 0x7f040007;
        public static int color12 = 0x7f040008;
        public static int color13 = 0x7f04000d;
        public static int color14 = 0x7f040009;
        public static int color15 = 0x7f040000;
    }

    /**
     * Kept apart from Color even though both classes declare fields with the same names, such as
     * color1. Callers must qualify the name with the right class, because Color.color1 and
     * Color2.color1 hold different values.
     */
    public static final class Color2 {
        public static int color1 = 0x7f06001c;
        public static int color2 = 0x7f06001a;
        public static int color3 = 0x7f060014;
        public static int color4 = 0x7f06000f;
        public static int color5 = 0x7f06001b;
        public static int color6 = 0x7f060019;
        public static int color7 = 0x7f060018;
        public static int color8 = 0x7f060011;
        public static int color9 = 0x7f060015;
        public static int color10 = 0x7f060013;
        public static int color11 = 0x7f060016;
        public static int color12 = 0x7f060004;
        public static int color13 = 0x7f06000e;
        public static int color14 = 0x7f060005;
        public static int color15 = 0x7f060007;
        public static int color16 = 0x7f060008;
        public static int color17 = 0x7f060009;
        public static int color18 = 0x7f060006;
        public static int color19 = 0x7f060010;
        public static int color20 = 0x7f060001;
        public static int color21 = 0x7f060000;
        public static int color22 = 0x7f060012;
        public static int color23 = 0x7f060003;
        public static int color24 = 0x7f060002;
        public static int color25 = 0x7f06000a;
        public static int color26 = 0x7f06000c;
        public static int color27 = 0x7f06000b;
        public static int color28 = 0x7f06000d;
        public static int color29 = 0x7f060017;
    }

    public static final class Drawable2 {
        public static int drawable1 = 0x7f020000;
    }

    public static final class Layout {
        public static int layout1 = 0x7f030000;
        public static int layout2 = 0x7f030001;
        public static int layout3 = 0x7f030004;
        public static int layout4 = 0x7f030003;
        public static int layout5 = 0x7f030002;
    }

    /**
     * attrIds is final only as a reference; its seven elements can still be overwritten by any
     * caller.
     */
    public static final class Styleable {
        public static final int[] attrIds = new int[] {
                2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974
        };
        /**
         * index0 through index6 are positions into attrIds and cover each of its seven slots once.
         * They are declared out of numeric order, so read them by name.
         */
        public static final int index1 = 1;
        public static final int index0 = 0;
        public static final int index2 = 2;
        public static final int index5 = 5;
        public static final int index4 = 4;
        public static final int index6 = 6;
        public static final int index3 = 3;
    }

    /**
     * Like the other holders, these ids are plain mutable statics and are not tied to any layout
     * in this class.
     */
    public static final class Id {
        public static int id1 = 0x7f090006;
        public static int id2 = 0x7f090003;
        public static int id3 = 0x7f090005;
        public static int id4 = 0x7f090004;
        public static int id5 = 0x7f090000;
        public static int id6 = 0x7f090002;
        public static int id7 = 0x7f090001;
    }

    public static final class Anim {
        public static int anim1 =0x7f050000;
        public static int anim2 =0x7f050001;
    }

    public static final class Dimen {
        public static int dimen1 =0x7f080000;
    }

    public static final class Style {
        public static int style1 = 0x7f070000;
        public static int style2 = 0x7f070001;
        public static int style3 = 0x7f070002;
    }

}
