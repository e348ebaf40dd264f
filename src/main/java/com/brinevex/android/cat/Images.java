package com.brinevex.android.cat;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles decoding, creating and saving of Bitmap images.
 */

public class Images {

    /**
     * Preference key holding whether the spare image has been set as wallpaper.
     */
    public static final String IS_SPARE_IMAGE_LOADED = "SpareImageOn";

    /**
     * 20 seconds
     */
    public static final long WALLPAPER_CHANGE_RETRY_DELAY_MS = 20000L;

    /**
     * Loads a single image from resources. This is the default image shown if image is
     * unset or fails to load.
     * Does not use {@link com.brinevex.android.cat.Images#setWallpaper(Context,
     * WallpaperManager)} because it is called when {@link com.brinevex.android.cat.Images#setWallpaper(Context,
     * WallpaperManager)} fails.
     *
     * @param context   current Context
     * @param isForHome true if image is for home screen.
     */
    public static void loadSpareResourceImage(Context context, WallpaperManager wallpaperManager,
            boolean isForHome) {

        // Skip if the spare image is already set
        if (!Prefs.getSpareImageFlag(context)) {
            // Decode at the resource's own pixel size, without density scaling, so the crop and
            // scale in reformatImage start from the real image size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.raw.cat1,
                    options);
            // Crops and scales to the portrait wallpaper shape, and returns null if it runs out of
            // memory.
            image = reformatImage(context, image, wallpaperManager);
            if (isForHome) {
                try {
                    wallpaperManager.setBitmap(image, null, false, WallpaperManager.FLAG_SYSTEM);
                } catch (IOException ex) {
                    // Rethrown unchecked, so a wallpaper write failure propagates to the caller
                    // instead of being absorbed here.
                    throw new RuntimeException(ex);
                }

            } else {
                try {
                    wallpaperManager.setBitmap(image, null, false, WallpaperManager.FLAG_LOCK);
                    // Only the lock branch records the flag, so the lock call that follows the home
                    // one still sets the spare image; after it both calls skip.
                    Prefs.setSpareImageFlag(context, true);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Reshapes a bitmap by cropping either the height or the width to make it fit
     * the specified dimensions.
     *
     * @param imageSize  an ImageDimension instance based on image
     * @param viewSize   ImageDimension instance of View object showing image
     * @param imageToFit image to crop
     * @return a bitmap cropped to same aspect ratio as view. If an exception occurs,
     * simply returns {@code imageToFit} unchanged.
     */
    public static Bitmap reshapeImage(ImageDimensions imageSize,
            ImageDimensions viewSize, Bitmap imageToFit) {
        Bitmap image = imageToFit;
        float imageRatio = (float) imageSize.width / (float) imageSize.height;
        float viewRatio = (float) viewSize.width / (float) viewSize.height;

        if (imageRatio > viewRatio) {
            int offSet = (int) ((imageSize.width - imageSize.height * viewRatio) / 2);
            int newWidth = (int) (imageSize.height * viewRatio);
            // Mutates the caller's imageSize, and reformatImage relies on this to scale from the
            // cropped size. Example: a 1000x1500 image in a 1080x1920 view gives ratios 0.667 and
            // 0.5625. newWidth = 1500 * 0.5625 = 843, offSet = (1000 - 843.75) / 2 = 78, so
            // columns 78 to 920 are kept.
            imageSize.setWidth(newWidth);
            try {
                image = Bitmap.createBitmap(imageToFit, offSet, 0, imageSize.width,
                        imageSize.height);
            } catch (IllegalArgumentException ex) {
                return imageToFit;
            }
        } else if (imageRatio < viewRatio) {
            int offSet = (int) ((imageSize.height - imageSize.width / viewRatio) / 2);
            int newHeight = (int) (imageSize.width / viewRatio);
            // Example: a 1000x2000 image in a 1080x1920 view gives newHeight = 1000 / 0.5625 =
            // 1777 and offSet = (2000 - 1777.8) / 2 = 111, so rows are trimmed equally top and
            // bottom.
            imageSize.setHeight(newHeight);
            try {
                image = Bitmap.createBitmap(imageToFit, 0, offSet, imageSize.width,
                        imageSize.height);
            } catch (IllegalArgumentException ignored) {

            }
        }
        return image;
    }

    /**
     * Retrieves a ImageDimensions instance of the emulated view for the image
     *
     * @param context current Context
     * @return a ImageDimensions instance with the width and height of the view
     * to show image
     */
    public static ImageDimensions getDisplayDimensions(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Swapped so width is never larger than height, whatever the current rotation, matching
        // the portrait shape used for the wallpaper.
        if (width <= height) {
            return new ImageDimensions(width, height);
        }
        return new ImageDimensions(height, width);
    }

    /**
     * Retrieves a ImageDimensions instance of a view with the same aspect ratio
     * as the desired wallpaper. Rotated so the smaller of dimensions is width.
     *
     * @param wallpaperManager global WallpaperManager
     * @return ImageDimensions instance of the desired wallpaper size, width never larger
     * than height
     */
    public static ImageDimensions getDesiredWallpaperDimensions(WallpaperManager
            wallpaperManager) {
        int desiredWidth = wallpaperManager.getDesiredMinimumWidth();
        int desiredHeight = wallpaperManager.getDesiredMinimumHeight();
        if (desiredWidth <= desiredHeight) {
            return new ImageDimensions(desiredWidth, desiredHeight);  //Always gives
            //portrait view
        }
        return new ImageDimensions(desiredHeight, desiredWidth);
    }

    /**
     * Calculates the factor for scaling the image. Scales to the desired wallpaper size
     * if it fits within the view, otherwise to the view size.
     *
     * @param desiredWallpaperSize the actual desired wallpaper ImageDimensions instance
     * @param viewSize             ImageDimensions instance of View object used to simulate
     *                             wallpaper
     * @param imageSize            ImageDimensions after image has been properly cropped
     * @return the smaller of the width and height resize factors
     */
    public static float resizeFactor(ImageDimensions desiredWallpaperSize,
            ImageDimensions viewSize, ImageDimensions imageSize) {
        float widthResizeFactor;
        float heightResizeFactor;

        if (desiredWallpaperSize.width <= viewSize.width &&
                desiredWallpaperSize.height <= viewSize.height) {
            widthResizeFactor = (float) desiredWallpaperSize.width / imageSize.width;
            heightResizeFactor = (float) desiredWallpaperSize.height / imageSize.height;
        } else {

            widthResizeFactor = (float) viewSize.width / imageSize.width;
            heightResizeFactor = (float) viewSize.height / imageSize.height;
        }
        // The smaller factor keeps both scaled sides within the target. Example: target 1080x1920
        // and cropped image 843x1500 give 1.281 and 1.28, so 1.28 scales to 1079x1920.
        return Math.min(widthResizeFactor, heightResizeFactor);
    }

    /**
     * Rotate bitmap -90 degrees
     * @param imageToRotate image to rotate
     * @return Image after rotation, or the original image if out of memory
     */
    public static Bitmap rotateImage(Bitmap imageToRotate) {
        Bitmap image;
        Matrix matrix = new Matrix();
        // -90 degrees turns a landscape image upright so it compares with the always-portrait view
        // size.
        matrix.postRotate(-90);

        try {
            image = Bitmap.createBitmap(imageToRotate, 0, 0, imageToRotate.getWidth(),
                    imageToRotate.getHeight(), matrix, true);
        } catch (OutOfMemoryError ignored) {
            image = imageToRotate;
        }
        return image;
    }

    /**
     * Does all transforming operations before image is saved as wallpaper
     *
     * @param imageToFormat The image to be formatted
     * @return A bitmap properly scaled and cropped to the dimensions of device
     * wallpaper, or null if out of memory.
     */
    public static Bitmap reformatImage(Context context,
            Bitmap imageToFormat, WallpaperManager wallpaperManager) {
        Bitmap finalImage = null;
        ImageDimensions desiredWallpaperSize = getDesiredWallpaperDimensions(wallpaperManager);
        ImageDimensions viewSize = getDisplayDimensions(context);
        Bitmap imageToReshape = imageToFormat;
        ImageDimensions imageSize = new ImageDimensions(imageToFormat.getWidth(),
                imageToFormat.getHeight());
        boolean isPortrait = imageSize.getWidth() < imageSize.getHeight();
        // Rotation must come before reshapeImage, because the view is always portrait and a
        // landscape image would otherwise be cropped to a thin strip.
        if (!isPortrait) {
            imageToFormat = rotateImage(imageToFormat);
            imageSize = new ImageDimensions(imageToFormat.getWidth(), imageToFormat.getHeight());
        }
        imageToReshape = reshapeImage(imageSize, viewSize, imageToFormat);

        // imageSize already holds the cropped size here, because reshapeImage updated it.
        float resizeFactor = resizeFactor(desiredWallpaperSize, viewSize, imageSize);
        imageSize.setWidth((int) ((float) imageSize.getWidth() * resizeFactor));
        imageSize.setHeight((int) ((float) imageSize.getHeight() * resizeFactor));
        try {
            finalImage = Bitmap.createScaledBitmap(imageToReshape, imageSize.getWidth(),
                    imageSize.getHeight(), true);
        } catch (OutOfMemoryError ignored) {
        }
        return finalImage;
    }

    /**
     * Sets current wallpaper from internal storage, without first loading into memory as
     * Bitmap. If file not found or {@code IOException} is thrown, {@link
     * Images#loadSpareResourceImage(Context, WallpaperManager, boolean)} is called.
     *
     * @param context       The current context, needed to open file stream.
     * @param wallManager   passed to loadSpareResourceImage.
     */
    public static void setWallpaper(Context context, WallpaperManager wallManager) {
        FileInputStream fis;
        try {
            // A second stream is opened below for the lock screen, because setStream consumes this
            // one.
            fis = new FileInputStream(UI.getInternalImage(context));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // Home and lock screens each fall back to the spare image on their own, so one can
            // show the file while the other shows the spare.
            loadSpareResourceImage(context, wallManager, true);
            fis = null;
        }
        if (fis != null) {
            try {
                wallManager.setStream(fis, null, false, WallpaperManager.FLAG_SYSTEM);
            } catch (IOException ex) {
                loadSpareResourceImage(context, wallManager, true);
            } finally {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        try {
            fis = new FileInputStream(UI.getInternalImage(context));
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            loadSpareResourceImage(context, wallManager, false);
            fis = null;
        }
        if (fis != null) {
            try {
                wallManager.setStream(fis, null, false, WallpaperManager.FLAG_LOCK);
            } catch (IOException ex) {
                loadSpareResourceImage(context, wallManager, false);
            } finally {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // This overwrites any flag set by the fallbacks above. The flag ends up true only when the
        // stored index was 0 before it advanced.
        Prefs.setSpareImageFlag(context, Prefs.getDrawableId(context) == 0);
        // saveDrawableId wraps the index back to 0 at the end of the links array.
        Prefs.saveDrawableId(context, Prefs.getDrawableId(context) + 1);
    }

    /**
     * Decodes recently downloaded internal image.
     *
     * @param context The current context. Needed to load file path.
     * @param handler The current activity's CatHandler.
     * @return A decoded bitmap of the file loaded, or null if it can't be decoded
     */
    public static Bitmap decodeInternalImage(Context context, CatHandler handler) {


        File imageToLoad = UI.getInternalImage(context);
        Bitmap toReturn = null;
        try {
            // decodeFile returns null for a missing or undecodable file, and only running out of
            // memory reaches the catch.
            toReturn = BitmapFactory.decodeFile(imageToLoad.getPath());
        } catch (OutOfMemoryError ignored) {
            // The handler is told of the memory failure, and null is still returned.
            UI.sendMessage(CatHandler.OUT_OF_MEMORY, handler);
        }
        return toReturn;
    }

    /**
     * Loads Bitmap from the external image file.
     *
     * @return the Bitmap image or null if it can't be decoded or if OutOfMemoryError
     * is caught.
     */
    public static Bitmap decodeExternalImage(Context context, CatHandler handler) {
        Log.i("images", "decoding external image");
        Bitmap externalImage = null;
        File loadedImage = UI.getExternalImageFile(context);
        try {
            externalImage = BitmapFactory.decodeFile(loadedImage.getPath());
            Log.i("images", "image decoded = " + Boolean.toString(externalImage != null));
        } catch (OutOfMemoryError ignored) {
            UI.sendMessage(CatHandler.OUT_OF_MEMORY, handler);
        }
        return externalImage;
    }

    /**
     * Saves decoded bitmap image to internal storage as jpg
     *
     * @param fullSizeBitmap      The decoded Bitmap to write as jpg Image
     * @return True if compression was successful, false otherwise.
     */

    public static boolean saveImageToInternalDir(Context context,
            Bitmap fullSizeBitmap) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(UI.getInternalImage(context));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // Quality 100 is the highest JPEG setting. An existing file is overwritten. A failure to
        // close does not change the result.
        boolean bitmapWriteSuccess = fullSizeBitmap.compress(Bitmap.CompressFormat.JPEG,
                100, fos);
        try {
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmapWriteSuccess;
    }

    /**
     * Mutable holder. reshapeImage and reformatImage change the instance they are given.
     */
    public static class ImageDimensions {
        public int width;
        public int height;

        public ImageDimensions(int passedWidth, int passedHeight) {
            width = passedWidth;
            height = passedHeight;
        }

        public void setWidth(int passedWidth) {
            width = passedWidth;
        }

        public void setHeight(int passedHeight) {
            height = passedHeight;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }


}
