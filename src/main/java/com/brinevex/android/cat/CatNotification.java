package com.brinevex.android.cat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Builds warning notifications on CHANNEL_ID. All are posted under NOTIFICATION_TAG, so a new
 * notification with an ID already shown replaces it. On Android 8.0 and later the channel must
 * exist before anything is posted to it, or nothing is shown.
 */
public class CatNotification {

    public static final String CHANNEL_ID = "Cat notification";
    private static final String NOTIFICATION_TAG = "Warning";

    //==============================================================================================
    // Send the given notification to the notification manager with a unique ID.

    private static void notify(final Context context, final Notification notification, final int notificationId) {

        // The tag and ID together identify a notification, so cancel() must use the same pair.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_TAG, notificationId, notification);
    }

    //==============================================================================================
    // Warning notification that opens the app's details in settings when touched.

    public static void createNotification(Context context, String resString, int notificationId, boolean ongoing) {

        Resources res = context.getResources();

        final PendingIntent settingsPendingIntent;

        // Deep linking to Android application info in settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme selects this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
        // replaces any existing task of that activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 is used everywhere. Intents with the same action and data resolve to one
        // shared PendingIntent, which FLAG_UPDATE_CURRENT refreshes. From Android 12 a mutability
        // flag such as FLAG_IMMUTABLE is required.
        settingsPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create a notification builder.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        // Same channel as the one given to the builder constructor.
        builder.setChannelId(CHANNEL_ID);

        // Set required fields, including the small icon, the
        // notification title, and text.
        builder.setSmallIcon(R.drawable.notification_small_icon);

        // Set the accent color.
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Vibrate and play the decorative sound on the notification stream.
        Uri soundUri;

        soundUri =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        context.getPackageName() + "/" + R.raw.notification_decorative);

        // From Android 8.0 the channel's settings decide sound, vibration and importance. These
        // calls and the priority below take effect only on older versions.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);

        builder.setContentTitle(res.getString(R.string.notification_title));
        builder.setContentText(resString);

        // All fields below this line are optional.

        // Set the large icon.
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.notification_large_icon));

        // Allow multi-line text.
        builder.setStyle(
                new NotificationCompat.BigTextStyle()
                        .bigText(resString));

        // An ongoing notification cannot be swiped away, but auto-cancel still removes it when
        // touched.
        builder.setOngoing(ongoing);

        // Automatically dismiss the notification when it is touched.
        builder.setAutoCancel(true);

        // Start deep linking app info settings when notification is touched.
        builder.setContentIntent(settingsPendingIntent);

        builder.setPriority(Notification.PRIORITY_HIGH);

        // Keep the notification on this device only.
        builder.setLocalOnly(true);

        final Notification notification = builder.build();

        builder.setShowWhen(true);

        notify(context, notification, notificationId);
    }

    //==============================================================================================
    // Cancel the notification with the given ID.

    public static void cancel(final Context context, final int notificationId) {

        NotificationManagerCompat.from(context).cancel(NOTIFICATION_TAG, notificationId);
    }

    //==============================================================================================
    // Send a notification of background data restrictions.

    public static void createBackgroundDataNotification(Context context, String resString, int notificationId, boolean playSound) {

        Resources res = context.getResources();

        final PendingIntent settingsPendingIntent;

        // Deep linking to the background data settings of the app.
        Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);

        // This settings action expects the app's package URI as its data.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The action differs from the app details intent, so this is a separate PendingIntent
        // despite the same request code.
        settingsPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create a notification builder.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setChannelId(CHANNEL_ID);

        // Set required fields, including the small icon, the
        // notification title, and text.
        builder.setSmallIcon(R.drawable.notification_small_icon);

        // Set the accent color.
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Vibrate and play the decorative sound on the notification stream.
        Uri soundUri;

        // When playSound is false, no sound or vibration is set here. On Android 8.0 and later the
        // channel's own settings still apply.
        if (playSound) {

            soundUri =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                            context.getPackageName() + "/" + R.raw.notification_decorative);

            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
        }

        builder.setContentTitle(res.getString(R.string.notification_title));
        builder.setContentText(resString);

        // All fields below this line are optional.

        // Set the large icon.
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.notification_large_icon));

        // Allow multi-line text.
        builder.setStyle(
                new NotificationCompat.BigTextStyle()
                        .bigText(resString));

        // Unlike createNotification, this notice can always be swiped away.
        builder.setOngoing(false);

        // Automatically dismiss the notification when it is touched.
        builder.setAutoCancel(true);

        // Start deep linking to settings when notification is touched.
        builder.setContentIntent(settingsPendingIntent);

        builder.setPriority(Notification.PRIORITY_HIGH);

        // Keep the notification on this device only.
        builder.setLocalOnly(true);

        final Notification notification = builder.build();

        builder.setShowWhen(true);

        notify(context, notification, notificationId);
    }

    //==============================================================================================
    // Background battery restrictions setup notification.

    public static void createBackgroundBatteryNotification(Context context, String resString, int notificationId, boolean playSound) {

        Resources res = context.getResources();

        final PendingIntent settingsPendingIntent;

        // Deep linking to Android application info in settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Same action and data as createNotification, so both notifications share one
        // PendingIntent.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        settingsPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create a notification builder.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setChannelId(CHANNEL_ID);

        // Set required fields, including the small icon, the
        // notification title, and text.
        builder.setSmallIcon(R.drawable.notification_small_icon);

        // Set the accent color.
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Vibrate and play the decorative sound on the notification stream.
        Uri soundUri;

        if (playSound) {

            soundUri =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                            context.getPackageName() + "/" + R.raw.notification_decorative);

            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
        }

        builder.setContentTitle(res.getString(R.string.notification_title));
        builder.setContentText(resString);

        // All fields below this line are optional.

        // Set the large icon.
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.notification_large_icon));

        // Allow multi-line text.
        builder.setStyle(
                new NotificationCompat.BigTextStyle()
                        .bigText(resString));

        // Always dismissible by swiping, whatever the caller passes.
        builder.setOngoing(false);

        // Automatically dismiss the notification when it is touched.
        builder.setAutoCancel(true);

        // Start deep linking app info settings when notification is touched.
        builder.setContentIntent(settingsPendingIntent);

        builder.setPriority(Notification.PRIORITY_HIGH);

        // Keep the notification on this device only.
        builder.setLocalOnly(true);

        final Notification notification = builder.build();

        builder.setShowWhen(true);

        notify(context, notification, notificationId);
    }

    //==============================================================================================
    // Send a notification that the download manager is unavailable.

    public static void createNoDownloadManagerNotification(Context context, String resString, int notificationId, boolean playSound) {

        Resources res = context.getResources();

        final PendingIntent settingsPendingIntent;

        // Deep linking to Android Download Manager app info in settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the details of the system download provider package rather than this app.
        intent.setData(Uri.parse("package:com.android.providers.downloads"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Its data differs from the other intents, so this gets its own PendingIntent.
        settingsPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create a notification builder.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setChannelId(CHANNEL_ID);

        // Set required fields, including the small icon, the
        // notification title, and text.
        builder.setSmallIcon(R.drawable.notification_small_icon);

        // Set the accent color.
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Vibrate and play the decorative sound on the notification stream.
        Uri soundUri;

        // Same sound and vibration rule as the other restriction notices. Only the caller's flag
        // decides it.
        if (playSound) {

            soundUri =
                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                            context.getPackageName() + "/" + R.raw.notification_decorative);

            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
        }

        builder.setContentTitle(res.getString(R.string.notification_title));
        builder.setContentText(resString);

        // All fields below this line are optional.

        // Set the large icon.
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.notification_large_icon));

        // Allow multi-line text.
        builder.setStyle(
                new NotificationCompat.BigTextStyle()
                        .bigText(resString));

        builder.setOngoing(false);

        // Automatically dismiss the notification when it is touched.
        builder.setAutoCancel(true);

        // Start deep linking app info settings when notification is touched.
        builder.setContentIntent(settingsPendingIntent);

        builder.setPriority(Notification.PRIORITY_HIGH);

        // Keep the notification on this device only.
        builder.setLocalOnly(true);

        final Notification notification = builder.build();

        builder.setShowWhen(true);

        notify(context, notification, notificationId);
    }

}
