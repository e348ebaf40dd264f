/*
 * Restores the wallpaper-change schedule and prepares notifications each time the process starts.
 * When the "change" preference holds anything other than "0" or an empty string, it picks the
 * scheduler step from the files in internal storage and initialises the Mobile Ads SDK. A missing
 * links.txt means the keys are fetched first. links.txt without Cat_image.jpeg means the image is
 * fetched. Both present means the wallpaper is changed. On Android O and later it registers the
 * "Cat notification" channel that StartDownload posts to.
 */
package com.brinevex.android.catclock_free_fixed;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.brinevex.android.cat_ads.Prefs;
import com.brinevex.android.catclock_free.R;

import java.io.File;

/**
 * Application class. When wallpaper changing is switched on it schedules the next step and
 * initialises the ads SDK; on Android O and later it also creates the notification channel.
 */
public class CatClock extends Application  {

    @Override
    public void onCreate() {
        super.onCreate();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default "0" makes a preference that was never set count as switched off, the same as
        // a stored "0" or empty value.
        String s = preferences.getString("change", "0");
        if (s != null && !s.equals("0") && !s.equals("")) {
            // The scheduler mode depends on which files have already been downloaded.
            if (!new File(getFilesDir(), "links.txt").exists()){
                com.brinevex.android.cat_clock_free.CatClock.setAlarm(CatClock.this, Prefs.FLAG_LOAD_KEYS);
            } else {
                if (!new File(getFilesDir(), "Cat_image.jpeg").exists()){
                    com.brinevex.android.cat_clock_free.CatClock.setAlarm(CatClock.this, Prefs.FLAG_LOAD_IMAGE);
                }else {
                    com.brinevex.android.cat_clock_free.CatClock.setAlarm(CatClock.this, Prefs.FLAG_CHANGE);
                }
            }

            //Initialize the Mobile Ads SDK.
            MobileAds.initialize(this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {}
                    });
        }
        // If running Android Oreo or later create the Notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.channel_description);
            // Builds an android.resource URI from the package name and the raw resource's numeric
            // ID, so the channel can play the bundled sound.
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.raw.notification_decorative);
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            // This ID must match the one StartDownload passes to NotificationCompat.Builder,
            // because from Android O on a notification posted to an unregistered channel is not
            // shown.
            NotificationChannel channel = new NotificationChannel("Cat notification",
                    "Cat notification", NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(description);
            // Once a channel exists, the system keeps its sound and importance, so running this
            // again on each start does not change them for an existing install.
            channel.setSound(soundUri, attr);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
