/*
 * Collects small helpers shared by the app's activities. It defines the preference keys used
 * across this package and the stamp flag that records whether the wallpaper carries the text
 * notice. It also updates the ads-viewed counter, opens the page in paidAppPage, checks whether
 * notifications are allowed, and provides a runnable that starts the Mobile Ads SDK.
 */
package com.brinevex.android.cat_ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.MobileAds;

public class UI {

    public static final String WIFI_PREFERENCE = "wifi";
    public static final String ID_KEY = "Paper";

    /**
     * Holds the ads-viewed count, which Prefs reads and writes as an int.
     */
    public static final String ADS_SHOWN_COUNTER_KEY = "Counter";
    /**
     * Read as false when absent, so a fresh install counts as unstamped.
     */
    public static final String STAMP_KEY = "stamped";

    static final String paidAppPage = "https://play.google.com/store/apps/details?id=com.brinevex.android.catclock";

    //==============================================================================================
    public static void positionDialogTopRight(Activity dialog) {

        // Position the dialog window top Right
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP | Gravity.END;
        // A touch outside the dialog no longer finishes the activity.
        dialog.setFinishOnTouchOutside(false);
    }

    public static void openPaidApPage(Activity activity, View view) {

        view.playSoundEffect(SoundEffectConstants.CLICK); // Click sound always needed

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(paidAppPage));
        activity.startActivity(intent);
        // Finishing after startActivity takes this activity off the back stack, so returning from
        // the page does not show it again.
        activity.finish();
    }

    //==============================================================================================
    public static void registerUserViewedAd(Activity activity) {

        int count = Prefs.getAdsShown(activity);

        // Increment for the next viewing and finish.
        // Keeps the stored count within 0..AD_LIMIT. With AD_LIMIT 2 it goes 0, 1, 2, and the next
        // view resets it to 0 instead of saving 3.
        if (++count > Prefs.AD_LIMIT) {

            Prefs.resetAdsCounter(activity);

        } else {

            Prefs.saveAdsShown(activity, count);
        }

        // The activity finishes whichever branch ran.
        activity.finish();
    }

    //==============================================================================================
    public static boolean canShowNotifications(Context context) {

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);

        // Reflects only the app-wide notification switch, not the state of a single channel.
        return nm.areNotificationsEnabled();
    }
    //==============================================================================================
    public static boolean isImageStamped(Context context) {

        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getBoolean(STAMP_KEY, false);
    }
    //==============================================================================================
    public static void setStamp(Context context) {

        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // apply saves in the background, but isImageStamped sees the new value at once.
        sharedPreferences.edit().putBoolean(STAMP_KEY, true).apply();
    }

    //==============================================================================================
    public static void removeStamp(Context context) {

        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        sharedPreferences.edit().putBoolean(STAMP_KEY, false).apply();
    }

    //==============================================================================================
    public static class AdInitialize implements Runnable {

        private final Context context;

        public AdInitialize(Context context) {

            this.context = context;
        }

        /**
         * The completion callback is empty, so nothing here waits for or reacts to the end of
         * initialization.
         */
        @Override
        public void run() {

            // Initialize the Mobile Ads SDK on a background thread.
            MobileAds.initialize(context, status -> {
            });
        }
    }

}
