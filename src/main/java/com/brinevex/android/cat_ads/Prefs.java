/*
 * Holds the scheduling and ad-limit constants, and reads and writes simple values in the default
 * shared preferences. The wallpaper-change count is stored as a string under INTERVAL_PREFERENCE.
 * The count of ads viewed is an int under a key taken from UI; UI.registerUserViewedAd and
 * CatAlarm also use it.
 */
package com.brinevex.android.cat_ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    public static final String INTERVAL_PREFERENCE = "change";

    // Moment of wallpaper signal
    public static final int FIRST_HOUR = 4; // 4am.
    public static final int LAST_HOUR = 23; // 11pm.
    static final int DAYLIGHT_START = 8; // 8am.
    static final int NIGHT_START = 22; // 10pm.

    // Alarm actions
    public static final int FLAG_CHANGE = 0;
    public static final int FLAG_LOAD_IMAGE = 1;
    public static final int FLAG_LOAD_KEYS = 2;
    public static final int FLAG_DO_NOTHING = -1;

    public static String numberOfWallpaperChanges(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get the number of times in a 24-hour period the wallpaper is changed
        return preferences.getString(INTERVAL_PREFERENCE, "0");
    }

    public static boolean isWallpaperChanging(Context context) {

        String value = numberOfWallpaperChanges(context);
        // Both the default "0" and an empty string mean the wallpaper does not change.
        return !value.equals("0") && !value.equals("");
    }

    // Download frequency
    public static final long MINIMUM_DOWNLOAD_INTERVAL = 10000;
    public static final long WAKE_INTERVAL = 72000000; // 20 hours.
    public static final int AD_LIMIT = 2;

    public static void resetAdsCounter(Context context) {

        saveAdsShown(context, 0);
    }
    //==============================================================================================
    public static boolean isAdLimitFull(Context context) {

        int count = getAdsShown(context);

        // Becomes true once two ads are counted, since AD_LIMIT is 2.
        return count >= AD_LIMIT;
    }

    public static int getAdsShown(Context context) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getInt(UI.ADS_SHOWN_COUNTER_KEY, 0);
    }
    //==============================================================================================
    public static void saveAdsShown(Context context, int count) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // apply writes to disk in the background, but a read in the same process right after
        // already sees the new count.
        sharedPreferences.edit().putInt(UI.ADS_SHOWN_COUNTER_KEY, count).apply();
    }
}
