package com.brinevex.android.cat_clock_free;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.brinevex.android.cat.CatFileTransfer;
import com.brinevex.android.cat.UI;
import com.brinevex.android.cat_ads.CatAlarm;
import com.brinevex.android.cat_ads.CatHandler;
import com.brinevex.android.cat_ads.Images;
import com.brinevex.android.cat_ads.Prefs;

/**
 * Receiver that changes the wallpaper when its alarm goes off
 * and restores the alarm after a reboot or an app update.
 */

public class WallpaperChangeReceiver extends BroadcastReceiver {

    BroadcastReceiver.PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {

            switch (action) {
                case "com.brinevex.android.cat.Show":
                    // While CatFileTransfer is busy, the change is postponed and retried after
                    // WALLPAPER_CHANGE_RETRY_DELAY_MS (20 s).
                    if (!CatFileTransfer.busy) {
                        // WallpaperImageTask.run releases this wake lock as its last step; after
                        // a failed change it is released once the download is scheduled.
                        PowerManager.WakeLock wl = UI.setWakeLock(context); // Get a wake lock while image is being set
                        if (!UI.isWallpaperChangeFailed(context)) {
                            // The next links download (FLAG_LOAD_KEYS) is scheduled before the
                            // current image is set.
                            CatAlarm alarm = new CatAlarm(context, Prefs.FLAG_LOAD_KEYS);
                            alarm.set(context, StartDownloadReceiver.class);
                            // goAsync keeps the receiver alive while the task runs
                            pendingResult = goAsync();
                            Thread t = new Thread(new WallpaperImageTask(context, wl));


                            t.start();

                        }
                        else { // the last wallpaper change failed, schedule a new download
                            // After a failed change, the download command is FLAG_LOAD_IMAGE if keys
                            // are stored internally, otherwise FLAG_LOAD_KEYS. Both fire
                            // StartDownloadReceiver.
                            if (UI.internalKeysExists(context)) {
                                CatAlarm alarm = new CatAlarm(context, Prefs.FLAG_LOAD_IMAGE);
                                alarm.set(context, StartDownloadReceiver.class);

                            } else {
                                CatAlarm alarm = new CatAlarm(context, Prefs.FLAG_LOAD_KEYS);
                                alarm.set(context, StartDownloadReceiver.class);
                            }
                            wl.release();

                        }

                    }
                    // Image transfer is busy.

                    else {
                        UI.delayWallpaperChange(context,WallpaperChangeReceiver.class,
                                com.brinevex.android.cat.Images.WALLPAPER_CHANGE_RETRY_DELAY_MS);

                    }

                    break;


                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_MY_PACKAGE_REPLACED: {
                    // This restores the alarm from the current settings, the same way
                    // CatClock.onCreate does.
                    int cmd = UI.whatToDo(context);
                    if (cmd > -1) {
                        CatClock.setAlarm(context, cmd);
                    }
                    // Initialize Ads, then finish the broadcast
                    pendingResult = goAsync();
                    Thread t = new Thread(() -> {
                        new com.brinevex.android.cat_ads.UI.AdInitialize(context).run();
                        pendingResult.finish();
                    });
                    t.start();
                }
                break;
            }

        }
    }

    /**
     * Task that sets the wallpaper image in the background
     */

    private class WallpaperImageTask implements Runnable {

        private final Context context;
        final WallpaperManager wm;
        final PowerManager.WakeLock wakeLock;

        private WallpaperImageTask(Context context, PowerManager.WakeLock wl) {
            this.context = context;
            wm = WallpaperManager.getInstance(context);
            wakeLock = wl;
        }

        @Override
        public void run() {
            // With notifications allowed, the downloaded image is set. Otherwise the stamped
            // resource image is loaded, and only if it is not already set.
            if (com.brinevex.android.cat_ads.UI.canShowNotifications(context)) {

                // warn if battery use is restricted
                if (!UI.isFreeToUseBattery(context)) {
                    UI.sendMessage(CatHandler.BACKGROUND_BATTERY_RESTRICTIONS, new CatHandler(context));
                }

                // Image has to exist from previous run
                if (UI.internalImageExists(context)) {
                    Images.setWallpaper(context, wm);
                } else {
                    // A missing image sets the fail flag, so the next alarm schedules a download
                    // instead.
                    UI.setWallpaperChangeFailFlag(context);
                }


            } else {
                // load the stamped resource image only if it is not set yet
                if (!com.brinevex.android.cat_ads.UI.isImageStamped(context)) {
                    Images.loadStampedResourceImage(context, wm);
                }
            }
            // Releasing the lock and finishing the broadcast come last in both branches, after the
            // wallpaper work.
            wakeLock.release();
            pendingResult.finish();
        }

    }

}
