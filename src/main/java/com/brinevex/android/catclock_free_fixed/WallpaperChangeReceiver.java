/*
 * Performs the wallpaper-change step and rebuilds the schedule after a restart or an app update.
 * On boot or package replacement it picks the same scheduler step as CatClock from the files
 * present; when changing is off, it only initialises the Mobile Ads SDK on a worker thread. A
 * "Show" request starts a WallpaperSetTask that scales the downloaded Cat_image.jpeg to cover the
 * wallpaper area and sets it on the home and lock screens, falling back to the bundled cat1 image.
 * The same request schedules the next keys download. Each worker receives the PendingResult from
 * goAsync and finishes it.
 */
package com.brinevex.android.catclock_free_fixed;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.brinevex.android.cat.CatNotification;
import com.brinevex.android.cat_ads.Prefs;
import com.brinevex.android.cat_clock_free.CatClock;
import com.brinevex.android.catclock_free.R;

import java.io.File;
import java.io.IOException;

/**
 * Intercepts the intent requesting a wallpaper display, and restarts the scheduling after a
 * reboot or an app update.
 */

public class WallpaperChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        // Get the requested action.
        final String action = intent.getAction();

        if (action != null) {
            switch (action) {
                case "android.intent.action.BOOT_COMPLETED":
                // Alarms do not survive a reboot, so the schedule is rebuilt here, and the same is
                // done after an app update.
                case "android.intent.action.MY_PACKAGE_REPLACED": {

                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String s = preferences.getString("change", "0");
                    // Uses the same file-based step selection as CatClock.onCreate: a missing
                    // links.txt takes precedence over a missing image.
                    if (s != null && !s.equals("0") && !s.equals("")) {
                        if (!new File(context.getFilesDir(), "links.txt").exists()) {
                            CatClock.setAlarm(context, Prefs.FLAG_LOAD_KEYS);
                        } else if (!new File(context.getFilesDir(), "Cat_image.jpeg").exists()) {
                            CatClock.setAlarm(context, Prefs.FLAG_LOAD_IMAGE);
                        } else {
                            CatClock.setAlarm(context, Prefs.FLAG_CHANGE);
                        }
                    } else {
                        // With changing switched off, no alarm is set; goAsync lets the SDK start
                        // on a background thread after onReceive returns.
                        final PendingResult pendingResult = goAsync();
                        new Thread(new SdkInitTask(pendingResult, context)).start();
                    }
                    break;
                }
                case "Show": {
                    final PendingResult pendingResult = goAsync();

                    new Thread(new WallpaperSetTask(pendingResult, context)).start();

                    // The next cycle begins with a keys download; this alarm is set at once, while
                    // the wallpaper task may still be running.
                    CatClock.setAlarm(context, Prefs.FLAG_LOAD_KEYS);

                    break;
                }
            }
        }
    }

    /**
     * Execute asynchronous change of wallpaper via this Runnable implementation.
     */
    public static class WallpaperSetTask implements Runnable {

        public final PendingResult result;
        public final Context context;
        public final File imageFile;
        public final WallpaperManager wallpaperManager;
        /**
         * Static, so all task instances share this one field; it first holds the decoded bitmap
         * and is then replaced by its scaled copy.
         */
        public static Bitmap wallpaperBitmap;

        // Constructor
        public WallpaperSetTask(PendingResult result, Context context) {
            this.result = result;
            this.context = context;

            this.imageFile = new File(context.getFilesDir(), "Cat_image.jpeg");
            this.wallpaperManager = WallpaperManager.getInstance(context);
        }

        @Override
        public void run() {
            if (imageFile.exists()) {

                try {
                    // decodeFile returns null rather than throwing when the file cannot be
                    // decoded, and that null is handled by the else branch further down. A large
                    // image can throw OutOfMemoryError, which is an Error, not an Exception, hence
                    // this catch.
                    wallpaperBitmap = BitmapFactory.decodeFile(imageFile.getPath());

                } catch (OutOfMemoryError exception) {
                    try {
                        wallpaperBitmap = BitmapFactory.decodeFile(String.valueOf(R.raw.cat1));

                    } catch (OutOfMemoryError exception2) {
                        // When no bitmap can be decoded, the user is told to free memory and the
                        // broadcast is finished here, because the return skips the finish at the
                        // end of run.
                        CatNotification.createNotification(context, context.getString(R.string.clearMemoryNotice), 2, false);
                        result.finish();
                        return;

                    }

                }

                if (wallpaperBitmap != null) {

                    //The size the wallpaper manager asks for
                    int wallpaperWidth = this.wallpaperManager.getDesiredMinimumWidth();
                    // The desired minimum size is 0 or less when no size has been suggested, hence
                    // the display-size fallback below.
                    int wallpaperHeight = this.wallpaperManager.getDesiredMinimumHeight();

                    int originalWallpaperWidth = wallpaperBitmap.getWidth();
                    int originalWallpaperHeight = wallpaperBitmap.getHeight();

                    //Fall back to the display size
                    if (wallpaperWidth <= 0 || wallpaperHeight <= 0) {
                        DisplayMetrics metrics = new DisplayMetrics();

                        WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                        manager.getDefaultDisplay().getMetrics(metrics);

                        wallpaperWidth = metrics.widthPixels;
                        wallpaperHeight = metrics.heightPixels;
                    }

                    //Scale so that the image covers the whole wallpaper area
                    float widthRatio = (float) wallpaperWidth / (float) originalWallpaperWidth;
                    // The larger ratio is used so the scaled image covers both dimensions,
                    // cropping instead of leaving bars. Example: a 1080x1920 area and a 1000x1000
                    // image give ratios 1.08 and 1.92; 1.92 wins, and the image becomes 1920x1920,
                    // covering both the full width and the full height.
                    float heightRatio = (float) wallpaperHeight / (float) originalWallpaperHeight;

                    float max = widthRatio;
                    if (widthRatio < heightRatio) {
                        max = heightRatio;
                    }

                    int newWidth = (int) ((float) originalWallpaperWidth * max);
                    int newHeight = (int) ((float) originalWallpaperHeight * max);

                    try {
                        wallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, newWidth, newHeight, true);
                    } catch (OutOfMemoryError exception) {
                        try {
                            // If scaling runs out of memory, the bundled cat1 resource is decoded
                            // and scaled to the same target size instead.
                            wallpaperBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.cat1);
                            wallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, newWidth, newHeight, true);

                        } catch (OutOfMemoryError exception2) {
                            CatNotification.createNotification(context, context.getString(R.string.clearMemoryNotice), 2, false);
                            result.finish();
                            return;

                        }
                    }

                    //Set the wallpaper
                    try {
                        //System and Lock wallpaper.
                        this.wallpaperManager.setBitmap(wallpaperBitmap, null, false,
                                WallpaperManager.FLAG_SYSTEM);
                        // Both screens get the same bitmap with no crop hint and backup off. The
                        // downloaded file is deleted only after both calls succeed, so on the next
                        // boot the missing image makes the scheduler fetch it again.
                        this.wallpaperManager.setBitmap(wallpaperBitmap, null, false,
                                WallpaperManager.FLAG_LOCK);
                        //The downloaded image is no longer needed.
                        imageFile.delete();

                    } catch (IOException e) {
                        //Fall back to the bundled cat image.
                        try {
                            // If setting the bitmap fails, the wallpaper is reset and the bundled
                            // cat1 image is set on both screens; the downloaded file is kept.
                            this.wallpaperManager.clear();
                            wallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_SYSTEM);
                            wallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_LOCK);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }


                } else {
                    // Reached when the file exists but decodeFile returned null; the bundled image
                    // is used and the file is left in place.
                    try {
                        wallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_SYSTEM);
                        wallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_LOCK);
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            this.wallpaperManager.clear();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                }

            } else {
                // No downloaded image is present, so the bundled cat1 image is set on both
                // screens, with a reset to the system default if that fails.
                try {
                    wallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_SYSTEM);
                    wallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_LOCK);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        this.wallpaperManager.clear();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            // Every path that does not return early ends here, closing the async broadcast.
            result.finish();
        }
    }

    /**
     * A worker class that runs on the background thread and initialises the SDK
     */
    public static class SdkInitTask implements Runnable {

        public final PendingResult result;
        public final Context context;

        // Constructor
        public SdkInitTask(PendingResult result, Context context) {
            this.result = result;
            this.context = context;
        }

        /**
         * MobileAds.initialize returns without waiting for initialisation to complete, and the
         * empty listener ignores the status, so the broadcast is finished right after the call.
         */
        @Override
        public void run() {

            //Initialize the Mobile Ads SDK.
            MobileAds.initialize(context,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {}
                    });

            result.finish();
        }
    }


}
