package com.brinevex.android.cat_clock_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinevex.android.cat.CatFileDownload;
import com.brinevex.android.cat.CatHandler;
import com.brinevex.android.cat.UI;
import com.brinevex.android.cat_ads.CatAlarm;
import com.brinevex.android.cat_ads.CatNotification;
import com.brinevex.android.cat_ads.Prefs;

import java.util.Calendar;

/**
 * This receiver handles downloads after it gets triggered by an alarm.
 */

public class StartDownloadReceiver extends BroadcastReceiver {

    /**
     * These strings are the intent actions that the switch matches exactly.
     */
    static final String START_DOWNLOAD_IMAGE = "Download image";
    static final String START_DOWNLOAD_KEYS = "Download keys";

    BroadcastReceiver.PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {

            // Download only if background data may be used

                if (UI.isFreeToUseBackgroundData(context)) {
                    // DownloadFileTask.run finishes this result once its download work is done.
                    pendingResult = goAsync();

                    switch (action) {
                        case START_DOWNLOAD_IMAGE:
                            // The next wallpaper change (FLAG_CHANGE) is scheduled before the
                            // download starts, so the cycle continues whatever the download's
                            // outcome.
                            CatAlarm alarm = new CatAlarm(context, Prefs.FLAG_CHANGE);
                            alarm.set(context, WallpaperChangeReceiver.class);

                            // start image download
                            Thread t = new Thread(new DownloadFileTask(context, START_DOWNLOAD_IMAGE));// will download in separate thread
                            t.start();

                            break;
                        case START_DOWNLOAD_KEYS:
                            // FLAG_LOAD_IMAGE reschedules this receiver for the image download.
                            CatAlarm imageAlarm = new CatAlarm(context, Prefs.FLAG_LOAD_IMAGE);
                            imageAlarm.set(context, StartDownloadReceiver.class);

                            // Download keys
                            Thread k = new Thread(new DownloadFileTask(context, START_DOWNLOAD_KEYS));
                            k.start();
                            break;
                    }
                }
                    // Without background data only the alarms are set; a missed image download is flagged as failed
                else {
                    switch (action) {
                        case START_DOWNLOAD_IMAGE:
                            // The fail flag makes WallpaperChangeReceiver schedule a new download
                            // instead of setting an image.
                            UI.setWallpaperChangeFailFlag(context);
                            CatAlarm alarm = new CatAlarm(context, Prefs.FLAG_CHANGE);
                            alarm.set(context, WallpaperChangeReceiver.class);
                            break;
                        case START_DOWNLOAD_KEYS:
                        CatAlarm imageAlarm = new CatAlarm(context, Prefs.FLAG_LOAD_IMAGE);
                        imageAlarm.set(context, StartDownloadReceiver.class);
                        break;
                    }
                }
            }
        }


        /**
         * This class handles all types of file downloads.
         */

        private class DownloadFileTask implements Runnable {

            private final String task;
            private final Context context;
            private final CatHandler handler;

            private DownloadFileTask(Context context, String task) {
                this.task = task;
                this.context = context;
                this.handler = new CatHandler(context);
            }

            @Override
            public void run() {

                switch (task) {
                    case START_DOWNLOAD_IMAGE:

                     new CatFileDownload(context, "Cat_image.jpeg", handler).start();

                    break;

                case START_DOWNLOAD_KEYS:   // needs downloading keys

                   new CatFileDownload(context,"links.txt",handler).start();

                    // Check the Ad limit
                    if (!Prefs.isAdLimitFull(context)) {

                        // Not night time? OK to send notification unless a download is paused
                        if (!com.brinevex.android.cat.Prefs.isNightTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {

                            // This is reached only when the ad limit is not full and the hour
                            // (0–23) is not night time. A paused download gets CANCEL_AD_NOTIFICATION
                            // instead of the ad notification.
                            Intent notificationIntent = new Intent(context, MainActivity.class);
                            if(UI.isLinksDownloadPaused(context) || UI.isImageDownloadPaused(context)) UI.sendMessage(com.brinevex.android.cat_ads.CatHandler.CANCEL_AD_NOTIFICATION, new com.brinevex.android.cat_ads.CatHandler(context));
                            else CatNotification.createAdNotification(context,notificationIntent);
                        }
                        else {
                            // At night, CANCEL_AD_NOTIFICATION is sent instead of the ad
                            // notification.
                            UI.sendMessage(com.brinevex.android.cat_ads.CatHandler.CANCEL_AD_NOTIFICATION, new com.brinevex.android.cat_ads.CatHandler(context));
                        }
                    }
                    break;
            }
            // This runs for every task value, including unmatched ones.
            pendingResult.finish();
        }
    }

}
