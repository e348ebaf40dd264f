package com.brinevex.android.cat;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int background_battery_disabled = 2131820582;
        public static final int background_data_disabled = 2131820583;
        public static final int channel_description = 2131820593;
        public static final int checkDataConnection = 2131820594;
        public static final int clearMemoryNotice = 2131820597;
        public static final int copyImageFailure = 2131820618;
        public static final int copyKeysFailure = 2131820619;
        public static final int deleteImageFailure = 2131820622;
        public static final int no_download_manager = 2131820735;
        public static final int notification_title = 2131820737;

        private string() {
        }
    }

    public static final class drawable {
        public static final int notification_small_icon = 2131230960;

        private drawable() {
        }
    }

    public static final class color {
        public static final int colorPrimary = 2131099700;

        private color() {
        }
    }

    public static final class mipmap {
        public static final int notification_large_icon = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int cat1 = 2131755008;
        public static final int notification_decorative = 2131755009;

        private raw() {
        }
    }
}
