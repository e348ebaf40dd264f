/*
 * Turns integer codes sent from background work into user-visible warnings or notification
 * cancellations on the main thread. Other code posts a Message whose what field holds a failure
 * code (mostly negative) or a positive command. handleMessage maps each code to a notification
 * helper in another package, passing a string resource and a fixed notification id, or cancels
 * notifications through this package's CatNotification. Id constants and message codes overlap in
 * value, so read each value by the group it is used in: 7 is both DOWNLOAD_MANAGER_WARNING and
 * DELETE_INTERNAL_IMAGE_SUCCESS.
 */
package com.brinevex.android.cat_ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

public class CatHandler extends Handler {

    public static final int DO_NOTHING = 0;
    /**
     * Paired with the ad tag. Notifications are keyed by tag and id, so id 0 under the warning tag
     * is a separate notification.
     */
    public static final int AD_NOTIFICATION_ID = 0;

    // Actions
    public static final int BACKGROUND_DATA_RESTRICTIONS = -10;
    public static final int BACKGROUND_BATTERY_RESTRICTIONS = -11;
    public static final int NO_DOWNLOAD_MANAGER = -12;

    public static final int BACKGROUND_DATA_WARNING = 5;
    public static final int BACKGROUND_BATTERY_WARNING = 6;
    public static final int DOWNLOAD_MANAGER_WARNING = 7;
    static final int CLEAR_NOTIFICATIONS = 10;
    public static final int CANCEL_AD_NOTIFICATION = 11;

    /**
     * Supplies the strings and is passed to every notification call. It is kept for the handler's
     * lifetime.
     */
    final Context context;

    // Relating to keys download:
    public static final int CHECK_DATA_CONNECTION_ID = 4;
    public static final int OUT_OF_MEMORY = -8;
    static final int INTERNAL_KEYS_NOT_DELETED = -7;
    public static final int INTERNAL_KEYS_NOT_MOVED = -9;
    public static final int INTERNAL_IMAGE_NOT_DELETED = -5;
    static final int EXTERNAL_IMAGE_NOT_DELETED = -1;

    // Relating to image:
    static final int COPY_WARNING_ID = 2;
    static final int COPY_EXTERNAL_IMAGE_FAILURE = -6;
    static final int DELETE_WARNING_ID = 1;
    static final int DELETE_INTERNAL_IMAGE_SUCCESS = 7;
    static final int CLEAR_MEMORY_ID = 3;
    static final int COPY_EXTERNAL_KEYS_FAILURE = 9;
    //==============================================================================================
    public CatHandler(Context context) {

        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // sent the message.
        super(context.getMainLooper());
        this.context = context;
    }

    //==============================================================================================
    @Override
    public void handleMessage(@NonNull Message msg) {

        switch (msg.what) {

            // Either image-deletion failure posts two notifications: the delete warning, and the
            // clear-memory notice under its own id.
            case INTERNAL_IMAGE_NOT_DELETED:
            case EXTERNAL_IMAGE_NOT_DELETED:

                com.brinevex.android.cat.CatNotification.
                        createNotification(context,
                                context.getString(R.string.deleteImageFailure),
                                DELETE_WARNING_ID, false);

                com.brinevex.android.cat.CatNotification.
                        createNotification(context,
                                context.getString(R.string.clearMemoryNotice),
                                CLEAR_MEMORY_ID, false);

                break;

            // Keys that could not be deleted show the clear-memory text, but in the delete-warning
            // slot rather than CLEAR_MEMORY_ID.
            case INTERNAL_KEYS_NOT_DELETED:

                com.brinevex.android.cat.CatNotification.
                        createNotification(context,
                                context.getString(R.string.clearMemoryNotice),
                                DELETE_WARNING_ID, false);
                break;

            // The image copy failure and both key copy failures below all pass COPY_WARNING_ID.
            case COPY_EXTERNAL_IMAGE_FAILURE:
                com.brinevex.android.cat.CatNotification.
                        createNotification(context,
                                context.getString(R.string.copyImageFailure),
                                COPY_WARNING_ID, false);
                break;

            case OUT_OF_MEMORY:

                com.brinevex.android.cat.CatNotification.
                        createNotification(context,
                                context.getString(R.string.clearMemoryNotice),
                                CLEAR_MEMORY_ID, false);
                break;

            case COPY_EXTERNAL_KEYS_FAILURE:

                com.brinevex.android.cat.CatNotification.
                        createNotification(context,
                                context.getString(R.string.copyKeysFailure),
                                COPY_WARNING_ID, false);
                break;

            case INTERNAL_KEYS_NOT_MOVED:

                com.brinevex.android.cat.CatNotification.
                        createNotification(context,
                                context.getString(R.string.copyKeysFailure),
                                COPY_WARNING_ID, false);
                break;

            // The three restriction cases pass true as the last argument, unlike the failure cases
            // above, and each has its own warning id.
            case BACKGROUND_DATA_RESTRICTIONS:

                com.brinevex.android.cat.CatNotification.
                        createBackgroundDataNotification(context,
                                context.getString(R.string.background_data_disabled),
                                BACKGROUND_DATA_WARNING, true);
                break;

            case BACKGROUND_BATTERY_RESTRICTIONS:

                com.brinevex.android.cat.CatNotification.
                        createBackgroundBatteryNotification(context,
                                context.getString(R.string.background_battery_disabled),
                                BACKGROUND_BATTERY_WARNING, true);
                break;

            case NO_DOWNLOAD_MANAGER:

                com.brinevex.android.cat.CatNotification.
                        createNoDownloadManagerNotification(context,
                                context.getString(R.string.no_download_manager),
                                DOWNLOAD_MANAGER_WARNING, true);
                break;

            // Removes the ad notification under its ad tag, and the data-connection and
            // clear-memory warnings under the warning tag. Any other warnings stay.
            case CLEAR_NOTIFICATIONS:

                NotificationManagerCompat.from(context).cancel(CatNotification.AD_NOTIFICATION_TAG, AD_NOTIFICATION_ID);
                CatNotification.cancel(context, CHECK_DATA_CONNECTION_ID);
                CatNotification.cancel(context, CLEAR_MEMORY_ID);
                break;

            case CANCEL_AD_NOTIFICATION:

                NotificationManagerCompat.from(context).cancel(CatNotification.AD_NOTIFICATION_TAG, AD_NOTIFICATION_ID);
                break;
            // DO_NOTHING and any unlisted code, including DELETE_INTERNAL_IMAGE_SUCCESS, are
            // ignored.
            default:

                break;
        }
    }
}
