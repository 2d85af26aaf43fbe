package com.zenlanor.showlib;

public final class R {
    public static final class attr {
        public static final int mshow_targetx = 0x7f010000;
        public static final int mshow_targety = 0x7f010001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020031;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
    public static final class styleable {
        public static final int[] mshow_imageloadview = {
            0x7f010000, 0x7f010001
        };
        public static final int mshow_imageloadview_mshow_targetx = 0;
        public static final int mshow_imageloadview_mshow_targety = 1;
    }
}
