package com.brinevex.android.cat_clock_free;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.brinevex.android.cat.CatHandler;
import com.brinevex.android.cat.UI;
import com.brinevex.android.cat_ads.CatAlarm;
import com.brinevex.android.cat_ads.Prefs;

public class CatClock extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Restore the alarm for the current setting
        int cmd = UI.whatToDo(this);
        // A negative command means there is no schedule, so no alarm is restored.
        if (cmd > -1) {
            setAlarm(this, cmd);
        }

        // Initialize AdMob
        MobileAds.initialize(this, initializationStatus -> {
        });

        // Create notification channel
        UI.createNotificationChannel(this);

        // Let the user know if battery use is restricted
        if (!UI.isFreeToUseBattery(this)) {
            UI.sendMessage(CatHandler.BACKGROUND_BATTERY_RESTRICTIONS, new CatHandler(this));
        }

        // Let the user know if background data is restricted
        if (!UI.isFreeToUseBackgroundData(this)) {
            UI.sendMessage(CatHandler.BACKGROUND_DATA_RESTRICTIONS, new CatHandler(this));
        }

    }

    // Called from CatClock, SettingsActivity and WallpaperChangeReceiver
    public static void setAlarm(Context context, int cmd) {

        Class broadcastClass;

        // Commands 1 and 2 fire StartDownloadReceiver. Any other non-negative command, including
        // 0, fires WallpaperChangeReceiver. StartDownloadReceiver and WallpaperChangeReceiver rely
        // on this same mapping when they reschedule.
        if (cmd == Prefs.FLAG_LOAD_IMAGE || cmd == Prefs.FLAG_LOAD_KEYS) { // download commands
            broadcastClass = StartDownloadReceiver.class;
        } else { // image change
            broadcastClass = WallpaperChangeReceiver.class;
        }

        CatAlarm alarm = new CatAlarm(context, cmd);
        alarm.set(context, broadcastClass);
    }
}
