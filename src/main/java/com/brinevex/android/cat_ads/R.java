package com.brinevex.android.cat_ads;

public final class R {

    private R() {}

    public static final class color {
        public static final int cat_gray = 0x7f060032;
        public static final int colorPrimary = 0x7f060034;
        public static final int ic_launcher_background = 0x7f060071;

        private color() {}
    }

    public static final class drawable {
        public static final int notification_small_icon = 0x7f0800f0;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int notification_large_icon = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class raw {
        public static final int cat1 = 0x7f100000;
        public static final int notification_decorative = 0x7f100001;

        private raw() {}
    }

    public static final class string {
        public static final int adWarning = 0x7f11001d;
        public static final int allow_notifications = 0x7f110020;
        public static final int app1_name = 0x7f110022;
        public static final int background_battery_disabled = 0x7f110026;
        public static final int background_data_disabled = 0x7f110027;
        public static final int channel_description = 0x7f110031;
        public static final int clearMemoryNotice = 0x7f110035;
        public static final int copyImageFailure = 0x7f11004a;
        public static final int copyKeysFailure = 0x7f11004b;
        public static final int deleteImageFailure = 0x7f11004e;
        public static final int no_download_manager = 0x7f1100bf;
        public static final int notification_title = 0x7f1100c1;
        public static final int view_ad = 0x7f1100e6;

        private string() {}
    }

}
