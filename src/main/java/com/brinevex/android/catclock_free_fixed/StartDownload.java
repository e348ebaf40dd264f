/*
 * Receives the scheduled download requests and turns each one into a background download plus the
 * next scheduler step, so the cycle runs keys, then image, then wallpaper change. onReceive calls
 * goAsync and hands the PendingResult to a DownloadWorker thread, which starts the CatFileDownload
 * for the requested file and then finishes the broadcast. After a keys download, the worker also
 * posts a high-priority reminder that opens MainActivity, but only while fewer than two ads have
 * been closed and only between 08:00 and 22:59.
 */
package com.brinevex.android.catclock_free_fixed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brinevex.android.cat.CatFileDownload;
import com.brinevex.android.cat.CatHandler;
import com.brinevex.android.cat_ads.Prefs;
import com.brinevex.android.cat_clock_free.CatClock;
import com.brinevex.android.catclock_free.R;

import java.util.Calendar;

/**
 * Handles the scheduled requests to download the cat image or the keys file. After the keys file
 * it may also post a notification reminding the user of the ad.
 */

public class StartDownload extends BroadcastReceiver {

    // The ID of our notification.
    public static final int NOTIFICATION_ID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Get the requested action: 'Download image' or 'Download keys'.
        final String action = intent.getAction();

        if (action != null) {
            // goAsync keeps the broadcast alive after onReceive returns; the worker thread that
            // receives this result is the one that calls finish.
            final PendingResult pendingResult = goAsync();
            switch (action) {
                case "Download image":
                    new Thread(new DownloadWorker(context, pendingResult, "Download image")).start();
                    // After an image download the next step is the wallpaper change (FLAG_CHANGE),
                    // and it is scheduled at once rather than when the download completes.
                    CatClock.setAlarm(context, Prefs.FLAG_CHANGE);
                    break;

                case "Download keys":
                    new Thread(new DownloadWorker(context, pendingResult, "Download keys")).start();
                    // After a keys download the next step is fetching the image (FLAG_LOAD_IMAGE).
                    CatClock.setAlarm(context, Prefs.FLAG_LOAD_IMAGE);
                    break;
            }
        }
    }

    /**
     * Runs the requested download off the main thread and finishes the async broadcast.
     */
    public static class DownloadWorker implements Runnable {

        public final PendingResult result;
        public final String action;
        public final Context context;

        // Constructor
        public DownloadWorker(Context context, PendingResult result, String action) {
            this.result = result;
            this.action = action;
            this.context = context;
        }

        @Override
        public void run() {

            switch (action) {
                case "Download keys":

                    // Requests links.txt, the file whose presence CatClock and the receivers check
                    // when deciding whether the keys still need fetching.
                    new CatFileDownload(context, "links.txt", new CatHandler(context)).start();

                    final SharedPreferences preferences =
                            androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                    // MainActivity raises Counter each time an interstitial ad is closed; a
                    // missing value reads as 0, so a fresh install gets the reminder.
                    final int adAppearance = preferences.getInt("Counter", 0);

                    //Only remind the user while the ad counter is below 2...
                    if (adAppearance < 2) {

                        Calendar now = Calendar.getInstance();
                        // HOUR_OF_DAY runs from 0 to 23 in local time, so hours 8 through 22 cover
                        // 08:00 to 22:59; at 23:15 or 07:59 nothing is posted.
                        int hour = now.get(Calendar.HOUR_OF_DAY);
                        //Only send the notification between 8:00 and 22:59.
                        if (hour >= 8 && hour <= 22) {

                            //Gather notification components...
                            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            Resources res = context.getResources();
                            Intent notificationIntent = new Intent(context, MainActivity.class);
                            // NEW_TASK is required to start an activity from a non-activity
                            // context, and CLEAR_TASK makes MainActivity the only activity in its
                            // task.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                    "://" + context.getPackageName() + "/" + R.raw.notification_decorative);
                            // Shows which of the two ads is due: with Counter at 0 the text ends
                            // "1/2", and with Counter at 1 it ends "2/2".
                            String messageBody = res.getText(R.string.view_ad) + " " +
                                    (defaultPreferences.getInt("Counter", 0) + 1) + "/2";

                            //Build the notification on the "Cat notification" channel.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Cat notification");
                            builder.setChannelId("Cat notification");
                            builder.setSmallIcon(R.drawable.ic_small_notification_icon_transparent);
                            builder.setColor(context.getColor(R.color.cat_gray));
                            builder.setContentTitle(res.getString(R.string.adWarning));
                            builder.setContentText(messageBody);
                            builder.setDefaults(Notification.DEFAULT_VIBRATE);
                            // Sound, vibration and priority set on the builder apply only below
                            // Android O; from O on, the channel created in CatClock decides them.
                            builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
                            builder.setCategory(Notification.CATEGORY_ALARM);
                            builder.setPriority(Notification.PRIORITY_HIGH);
                            builder.setContentIntent(contentIntent);
                            //When clicked automatically disappears.
                            builder.setAutoCancel(true);
                            builder.setLocalOnly(true);
                            builder.setShowWhen(true);
                            builder.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher));
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(messageBody);
                            builder.setStyle(bigTextStyle);

                            //Display notification message
                            Notification notification = builder.build();
                            // The tag and ID together identify the notification, so a later
                            // reminder replaces an unread earlier one instead of stacking.
                            NotificationManagerCompat.from(context).notify("Cat ad notification", NOTIFICATION_ID, notification);
                        }

                    }
                    break;

                case "Download image":

                    new CatFileDownload(context, "Cat_image.jpeg", new CatHandler(context)).start();

                    break;
            }
        // Ends the async broadcast begun in onReceive for both known actions.
        result.finish();
        }
    }
}
