/*
 * Posts and cancels this package's notifications through NotificationManagerCompat. Warnings go
 * under one tag and the ad prompt under another, so both can use an id such as 0 without one
 * replacing or cancelling the other. createAdNotification builds a high-priority prompt that opens
 * the given activity intent. The prompt shows how many ads have been viewed against the limit in
 * Prefs.
 */
package com.brinevex.android.cat_ads;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class CatNotification {

    /**
     * Notifications post to this channel id. On Android 8 and later, the channel's settings, not
     * setSound or setPriority below, decide sound and importance.
     */
    public static final String CHANNEL_ID = "Cat notification";
    private static final String NOTIFICATION_TAG = "Warning";
    static final String AD_NOTIFICATION_TAG = "Cat ad notification";

    private static void notify(final Context context, final Notification notification, int id) {

        final NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(NOTIFICATION_TAG, id, notification);
    }
    public static void cancel(Context context, int id) {

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.cancel(NOTIFICATION_TAG, id);
    }

    //==============================================================================================
    public static void createAdNotification(Context context, Intent intent) {

        Resources res = context.getResources();

        // Define the intent to open the app when the notification is tapped:
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The caller's intent has its flags changed in place. FLAG_UPDATE_CURRENT lets a later
        // call with request code 0 and an equal intent replace the extras of the existing
        // PendingIntent.
        int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent appIntent  = PendingIntent.getActivity(context, 0, intent, FLAGS);

        // URI of the notification sound
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                + R.raw.notification_decorative);

        // Text
        int count = Prefs.getAdsShown(context) + 1;

        // The number shown is the upcoming view: with 0 stored and AD_LIMIT 2, the text ends in
        // 1/2.
        CharSequence title = context.getString(R.string.adWarning);
        String text = res.getText(R.string.view_ad) + " " + count + "/" + Prefs.AD_LIMIT;

        // Where in the swipe down that notification should go
        final int PRIORITY = NotificationCompat.PRIORITY_HIGH;

        // Build notification:
        NotificationCompat.Builder n = new NotificationCompat.Builder(context, CHANNEL_ID);
        n.setChannelId(CHANNEL_ID);
        n.setSmallIcon(R.drawable.notification_small_icon);
        n.setColor(ContextCompat.getColor(context, R.color.cat_gray));
        n.setContentTitle(title);
        n.setContentText(text);
        n.setDefaults(Notification.DEFAULT_VIBRATE);
        n.setSound(uri, AudioManager.STREAM_NOTIFICATION);
        n.setCategory(Notification.CATEGORY_ALARM);
        n.setPriority(PRIORITY);
        // Ongoing keeps the prompt from being swiped away, while auto-cancel still removes it when
        // tapped.
        n.setOngoing(true);
        n.setContentIntent(appIntent);
        n.setAutoCancel(true);
        n.setLocalOnly(true);
        n.setShowWhen(true);
        n.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.notification_large_icon));
        n.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        notifyAd(context, n.build());
    }

    private static void notifyAd(Context context, Notification notification) {

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // Uses CatHandler's id 0 under the ad tag, which is the pair CatHandler cancels.
        nm.notify(AD_NOTIFICATION_TAG, CatHandler.AD_NOTIFICATION_ID, notification);
    }

}
