package com.brinevex.android.cat_clock_free;

public final class R {

    public static final class array {
        public static final int reply_entries = 2130903040;
        public static final int reply_values = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static final int blue = 2131099681;
        public static final int cat_gray = 2131099698;
        public static final int colorBackground = 2131099699;
        public static final int colorPrimary = 2131099700;
        public static final int colorPrimaryDark = 2131099701;
        public static final int magenta = 2131100097;
        public static final int yellow = 2131100308;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230883;
        public static final int ic_launcher_foreground = 2131230884;

        private drawable() {
        }
    }

    public static final class id {
        public static final int buttonNoStamp = 2131296351;
        public static final int fab = 2131296422;
        public static final int settings = 2131296621;
        public static final int title = 2131296687;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int settings_activity = 2131492990;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int AppID = 2131820544;
        public static final int InterstitialID = 2131820545;
        public static final int ad_loading = 2131820574;
        public static final int ad_show = 2131820575;
        public static final int app_name = 2131820579;
        public static final int apply = 2131820581;
        public static final int buy = 2131820590;
        public static final int change = 2131820591;
        public static final int change_summary = 2131820592;
        public static final int day = 2131820621;
        public static final int four_hours = 2131820632;
        public static final int no_change = 2131820734;
        public static final int one_hour = 2131820745;
        public static final int open_ad = 2131820746;
        public static final int remove_stamp = 2131820753;
        public static final int three_hours = 2131820769;
        public static final int two_hours = 2131820770;
        public static final int use_wifi = 2131820771;

        private string() {
        }
    }

    public static final class style {
        public static final int AdTheme = 2131886080;
        public static final int AppTheme = 2131886090;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int root_preferences = 2132017155;

        private xml() {
        }
    }

    private R() {
    }
}
