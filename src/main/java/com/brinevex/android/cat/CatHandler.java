/*
 * Receives status codes posted from the download and transfer code and turns each one into a
 * notification through CatNotification. It is bound to the main looper, so this work runs on the
 * main thread. Each case picks a text resource and a notification ID; messages that share an ID
 * replace one another's notification, and CLEAR_NOTIFICATIONS removes the clear-memory and
 * data-connection ones.
 */
package com.brinevex.android.cat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

// Turns status messages into notifications; messages it does not know are ignored.
public class CatHandler extends Handler {
    /**
     * Values 1 to 7 serve as notification IDs. The negative values, 4, 9 and 10 are message codes
     * read from message.what. Codes with no case, such as DO_NOTHING, are ignored.
     */
    public static final int DO_NOTHING = 0;
    static final int DELETE_WARNING_ID = 1;
    static final int COPY_WARNING_ID = 2;
    static final int CLEAR_MEMORY_ID = 3;
    /**
     * Serves as both a message code and a notification ID: a message with this what posts its
     * notification under the same number.
     */
    public static final int CHECK_DATA_CONNECTION_ID = 4;
    public static final int BACKGROUND_DATA_WARNING = 5;
    public static final int BACKGROUND_BATTERY_WARNING = 6;
    public static final int DOWNLOAD_MANAGER_WARNING = 7;

    /**
     * A message code, not a notification ID; it cancels IDs 3 and 4.
     */
    static final int CLEAR_NOTIFICATIONS = 10;

    static final int EXTERNAL_IMAGE_NOT_DELETED = -1;

    public static final int INTERNAL_IMAGE_NOT_DELETED = -5;
    static final int COPY_EXTERNAL_IMAGE_FAILURE = -6;
    static final int INTERNAL_KEYS_NOT_DELETED = -7;
    public static final int OUT_OF_MEMORY = -8;
    public static final int INTERNAL_KEYS_NOT_MOVED = -9;
    static final int COPY_EXTERNAL_KEYS_FAILURE = 9;
    public static final int BACKGROUND_DATA_RESTRICTIONS= -10;
    public static final int BACKGROUND_BATTERY_RESTRICTIONS= -11;
    public static final int NO_DOWNLOAD_MANAGER= -12;

    /**
     * Used for string lookups and for posting notifications; set once in the constructor.
     */
    final Context context;

    @Override
    public void handleMessage(Message message) {

        switch (message.what) {

            // The three restriction cases pass true as the last argument, which those builders
            // read as playSound, so they vibrate and play the sound; the other cases pass ongoing
            // false to createNotification, which always sets the sound.
            case BACKGROUND_DATA_RESTRICTIONS:

                CatNotification.createBackgroundDataNotification(context,
                        context.getString(R.string.background_data_disabled), BACKGROUND_DATA_WARNING, true);
                break;

            case BACKGROUND_BATTERY_RESTRICTIONS:

                CatNotification.createBackgroundBatteryNotification(context,
                        context.getString(R.string.background_battery_disabled), BACKGROUND_BATTERY_WARNING, true);
                break;

            case NO_DOWNLOAD_MANAGER:

                CatNotification.createNoDownloadManagerNotification(context,
                    context.getString(R.string.no_download_manager), DOWNLOAD_MANAGER_WARNING, true);
                break;

            // The image and keys copy failures and INTERNAL_KEYS_NOT_MOVED all share
            // COPY_WARNING_ID, so a later one replaces the notification already shown.
            case COPY_EXTERNAL_IMAGE_FAILURE:
                CatNotification.createNotification(context,
                        context.getString(R.string.copyImageFailure), COPY_WARNING_ID, false);
                break;

            case COPY_EXTERNAL_KEYS_FAILURE:
                CatNotification.createNotification(context,
                        context.getString(R.string.copyKeysFailure), COPY_WARNING_ID, false);
                break;

            case INTERNAL_KEYS_NOT_DELETED:
                CatNotification.createNotification(context,
                        context.getString(R.string.clearMemoryNotice), DELETE_WARNING_ID, false);
                break;

            case EXTERNAL_IMAGE_NOT_DELETED:
                // Fall through
            case INTERNAL_IMAGE_NOT_DELETED:
                // Two notifications are posted under different IDs, 1 and 3, so both stay visible.
                CatNotification.createNotification(context,
                        context.getString(R.string.deleteImageFailure), DELETE_WARNING_ID, false);
                CatNotification.createNotification(context,
                        context.getString(R.string.clearMemoryNotice), CLEAR_MEMORY_ID, false);
                break;

            case INTERNAL_KEYS_NOT_MOVED:
                CatNotification.createNotification(context,
                        context.getString(R.string.copyKeysFailure), COPY_WARNING_ID, false);
                break;

            case CHECK_DATA_CONNECTION_ID:
                CatNotification.createNotification(context,
                        context.getString(R.string.checkDataConnection), CHECK_DATA_CONNECTION_ID, false);
                break;

            // Shares CLEAR_MEMORY_ID with the image-deletion case, so it replaces that notice
            // instead of adding a second one.
            case OUT_OF_MEMORY:
                CatNotification.createNotification(context,
                        context.getString(R.string.clearMemoryNotice), CLEAR_MEMORY_ID, false);
                break;

            case CLEAR_NOTIFICATIONS:

                // Cancelling uses the same tag that CatNotification posts with, so only these two
                // IDs are removed; the delete and copy warnings remain.
                CatNotification.cancel(context, CLEAR_MEMORY_ID);
                CatNotification.cancel(context, CHECK_DATA_CONNECTION_ID);
                break;

            default:
        }
    }

    public CatHandler(Context context) {
        // Binding to the main looper lets background threads send messages while handleMessage
        // always runs on the main thread.
        super(context.getMainLooper());
        this.context = context;
    }
}
