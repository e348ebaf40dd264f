package com.brinevex.android.cat;

import android.content.Context;
import android.os.PowerManager;

/**
 * Moves a downloaded file into internal storage. The caller passes in a held wake lock, and
 * start() releases it on every path except an unknown file name.
 */
public class CatFileTransfer {
    // Delay before showing the wallpaper after a previously failed change.
    public static final long WALLPAPER_SHOW_DELAY = 60*1000;

    // Set while the image file is being transferred.
    public static boolean busy = false;

    final Context context;
    final CatHandler myStatusHandler;
    final PowerManager.WakeLock wakeLock;
    /**
     * "No" marks an unknown name. start() returns early for it without releasing the wake lock.
     */
    String transferFile = "No";
    private final Class wallpaperChangeReceiver;

    public CatFileTransfer(
            Context context,
            String transferFile,
            CatHandler statusHandler,
            Class wallpaperChangeReceiver,
            PowerManager.WakeLock wakeLock) {

        this.context = context;
        myStatusHandler = statusHandler;

        // Ignore requests for an unknown file type.
        if (transferFile.equals(CatFileDownload.CAT_IMAGE_JPEG) ||
                transferFile.equals(CatFileDownload.LINKS_TXT)) {

            this.transferFile = transferFile;
        }

        this.wakeLock = wakeLock;
        this.wallpaperChangeReceiver = wallpaperChangeReceiver;
    }

    public void start() {

        // Check that background battery restrictions are off.
        if (UI.isFreeToUseBattery(context)) {

            switch (transferFile) {

                case "No":
                    // Unknown file type: nothing to transfer, and the wake lock is left as it is.
                    return;

                case CatFileDownload.LINKS_TXT:

                    if (UI.internalKeysExists(context)) {
                        // Only a strictly newer external file replaces the internal one. Equal
                        // modification times keep the internal copy.
                        if (UI.externalKeysModified(context) > UI.internalKeysModified(context)) {

                            // Internal file is older than the downloaded one. Delete internal links.txt
                            // and copy the new one into internal storage.
                            UI.deleteInternalKeysAndCopyNew(context, myStatusHandler);
                        }
                    } else {

                        // Copy the file from external storage.
                        UI.copyExternalKeys(context, myStatusHandler);
                    }

                    break;

                case CatFileDownload.CAT_IMAGE_JPEG:

                    // Mark the transfer as running.
                    busy = true;

                    boolean fileTransferred;

                    if (UI.internalImageExists(context)) {

                        fileTransferred = UI.deleteInternalImageAndSaveNew(context, myStatusHandler);
                    } else {

                        fileTransferred = UI.saveNewInternalImage(context, myStatusHandler);
                    }

                    if (fileTransferred) {

                        // A show is scheduled here only when the previous change was flagged as
                        // failed. It runs WALLPAPER_SHOW_DELAY = 60*1000 = 60000 ms later.
                        // Otherwise nothing is scheduled here.
                        if (UI.isWallpaperChangeFailed(context)) {

                            // Previous wallpaper show was flagged to not happen. Wait for 1 minute
                            // before showing the image.
                            UI.delayWallpaperChange(context, wallpaperChangeReceiver, WALLPAPER_SHOW_DELAY);
                        }
                    }

                    // The transfer is done.
                    busy = false;

                    break;

                default:
            }

        } else {
            // The transfer is skipped, not retried. The wake lock is still released below.
            UI.sendMessage(CatHandler.BACKGROUND_BATTERY_RESTRICTIONS, myStatusHandler);
        }

        // Every branch reaches this line except "No", including the battery-restricted one, so the
        // lock is released once per call.
        wakeLock.release();
    }
}
