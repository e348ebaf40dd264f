/*
 * Keeps the home and lock screen wallpapers set: from the downloaded image file when it can be
 * read, and from the bundled raw cat1 image otherwise. setWallpaper writes the file to the home
 * screen and then to the lock screen, falling back to loadSpareResourceImage for each screen
 * separately. Afterwards it updates the spare-image flag, the drawable id counter and the stamp
 * flag in preferences. loadStampedResourceImage draws rotated text over cat1, writes it to both
 * screens and marks the wallpaper as stamped. The spare loader's lock-screen pass and setWallpaper
 * clear that mark again.
 */
package com.brinevex.android.cat_ads;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Images {

    //==============================================================================================
    public static void loadSpareResourceImage(Context context, WallpaperManager wpm, boolean home) {

        // Load the spare image ONLY IF there is a stamped image OR no image at all yet.
        if (!com.brinevex.android.cat.Prefs.getSpareImageFlag(context) || UI.isImageStamped(context)) {

            // Remove the stamp and replace it with the spare image. The lock screen is set after
            // the home screen, so the stamp stays until both have the spare image:
            if (!home && UI.isImageStamped(context)) {

                UI.removeStamp(context);
            }

            // With inScaled false, the raw image is decoded at its own pixel size, with no
            // screen-density scaling, before it is reformatted for the wallpaper.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            Bitmap bitmapSpare = BitmapFactory.decodeResource(context.getResources(), R.raw.cat1, options);

            bitmapSpare = com.brinevex.android.cat.Images.reformatImage(context, bitmapSpare, wpm);

            if (home) { // Home screen image:

                try {

                    wpm.setBitmap(bitmapSpare, null, false, WallpaperManager.FLAG_SYSTEM);

                } catch (IOException e) {

                    // An IOException while writing the wallpaper is rethrown unchecked and reaches
                    // the caller.
                    throw new RuntimeException(e);
                }
            } else { // Lock screen bitmap will be a duplicate

                try {

                    wpm.setBitmap(bitmapSpare, null, false, WallpaperManager.FLAG_LOCK);

                    // Raised after the lock screen, so that the lock-screen call that follows the
                    // home one in the same pass still sets the spare image.
                    com.brinevex.android.cat.Prefs.setSpareImageFlag(context, true);

                } catch (IOException e) {

                    throw new RuntimeException(e);
                }
            }
        }
    }
    //==============================================================================================
    public static void loadStampedResourceImage(Context context, WallpaperManager wpm){

        // Runs only while the stamp mark is clear, so repeated calls neither redraw nor rewrite
        // the wallpaper.
        if (!UI.isImageStamped(context)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            Bitmap stamped = BitmapFactory.decodeResource(context.getResources(), R.raw.cat1, options);

            stamped = com.brinevex.android.cat.Images.reformatImage(context, stamped, wpm);

            Resources res = context.getResources();
            String stamp = res.getString(R.string.allow_notifications, res.getString(R.string.app1_name));

            stampBitmap(context, stamped, stamp);
            // The mark is saved before the wallpaper writes, so it is set even if both writes
            // below throw.
            UI.setStamp(context);

            try {

                wpm.setBitmap(stamped, null, false, WallpaperManager.FLAG_SYSTEM);

                // This flag alone does not block a later spare load, because a stamped image also
                // lets loadSpareResourceImage run.
                com.brinevex.android.cat.Prefs.setSpareImageFlag(context, true);

            } catch (IOException e) {

                throw new RuntimeException(e);
            }

            try {

                wpm.setBitmap(stamped, null, false, WallpaperManager.FLAG_LOCK);

            } catch (IOException e) {

                throw new RuntimeException(e);
            }
        }
    }

    //==============================================================================================
    public static void setWallpaper(Context context, WallpaperManager wpm) {

        FileInputStream fStream;

        try {

            // A fresh stream is opened for each screen, because setStream reads the stream it is
            // given.
            fStream = new FileInputStream(com.brinevex.android.cat.UI.getInternalImage(context));

            try {

                wpm.setStream(fStream, null, false, WallpaperManager.FLAG_SYSTEM);

            } catch (IOException e) {

                // A failed home-screen write falls back to the spare image for that screen only.
                // The lock-screen attempt below still runs.
                loadSpareResourceImage(context, wpm, true);

            } finally {

                try {

                    fStream.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

          } catch (FileNotFoundException e) {

            e.printStackTrace();
            // A missing file takes the same fallback as a failed write, and the lock-screen
            // attempt below tries to open the file again.
            loadSpareResourceImage(context, wpm, true);
        }

        try {

            fStream = new FileInputStream(com.brinevex.android.cat.UI.getInternalImage(context));

            try {

                wpm.setStream(fStream, null, false, WallpaperManager.FLAG_LOCK);

            } catch (IOException e) {

                loadSpareResourceImage(context, wpm, false);

            } finally {

                try {

                    fStream.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            loadSpareResourceImage(context, wpm, false);
        }

        // Drawable id 0 marks the spare image
        boolean flag = com.brinevex.android.cat.Prefs.getDrawableId(context) == 0;
        // This overwrites any flag the spare loader set above, so the flag follows the drawable
        // id, not whether a fallback happened.
        com.brinevex.android.cat.Prefs.setSpareImageFlag(context, flag);

        // Counts every call: an id of 0 becomes 1, so the next call sets the flag to false.
        com.brinevex.android.cat.Prefs.saveDrawableId(context, com.brinevex.android.cat.Prefs.getDrawableId(context) + 1);

        // Remove the image stamp if there is one:
        if (UI.isImageStamped(context)) {

            UI.removeStamp(context);
        }
    }

    //==============================================================================================
    public static void stampBitmap(Context context, Bitmap bitmap, String stamp) {

        // The bitmap must be mutable, because a Canvas cannot draw into an immutable one.
        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;

        // Define the canvas to use the bitmap
        Canvas canvas = new Canvas(bitmap);

        // Paint text
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(res.getColor(R.color.colorPrimary, null));
        // An alpha of 200 out of 255 leaves the text slightly see-through.
        paint.setAlpha(200);
        // Scales the 20-unit size by screen density: at density 2.0 the text is 40 px.
        paint.setTextSize((int) (20 * scale));
        paint.setShadowLayer(1f, 0f, 1f, res.getColor(R.color.cat_gray, null));

        // Measure the bounds of the text
        Rect bounds = new Rect();
        paint.getTextBounds(stamp, 0, stamp.length(), bounds);

        // Write text
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rotates the canvas 60 degrees about the image centre, so the drawText coordinates below
        // are in the rotated frame.
        canvas.rotate(60, canvas.getWidth()/2f, canvas.getHeight()/2f);

        // Draw text
        canvas.drawText(stamp, canvas.getWidth() - bounds.width()/2f,
                (canvas.getHeight() - bounds.height())/2f, paint);
    }
}
