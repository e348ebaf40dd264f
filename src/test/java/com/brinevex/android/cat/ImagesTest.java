/*
 * Checks the image geometry in Images. It covers cropping a bitmap to the view's aspect ratio, the
 * scale factor picked from the desired wallpaper size and the view, and turning a landscape
 * picture upright. It also checks that setWallpaper still sets both the system and lock wallpaper
 * when no picture is stored. Tests using the real WallpaperManager run with Host.DesiredSize, so
 * the desired size is 1080 by 1920.
 */
package com.brinevex.android.cat;

import static com.brinevex.android.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.brinevex.android.Host;
import com.brinevex.android.cat.Images.ImageDimensions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    private static Bitmap bitmap(int width, int height) {
        // A blank bitmap; only its size matters here.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void reshapeCropsToTheViewRatio() {
        ImageDimensions view = new ImageDimensions(1080, 1920);
        ImageDimensions wide = new ImageDimensions(1000, 1500);
        // The view ratio is 1080/1920 = 0.5625 and 1000x1500 is wider, so the width becomes 1500 ×
        // 0.5625 = 843.75, truncated to 843, with the height kept; the new width is also written
        // back into the passed dimensions.
        Bitmap cropped = Images.reshapeImage(wide, view, bitmap(1000, 1500));
        assertEquals(843, cropped.getWidth());
        assertEquals(1500, cropped.getHeight());
        assertEquals(843, wide.width);

        ImageDimensions tall = new ImageDimensions(1000, 2000);
        // 1000x2000 is taller than the view, so the height becomes 1000 / 0.5625 = 1777.8,
        // truncated to 1777, with the width kept.
        cropped = Images.reshapeImage(tall, view, bitmap(1000, 2000));
        assertEquals(1000, cropped.getWidth());
        assertEquals(1777, cropped.getHeight());
    }

    @Test
    public void resizeFactorPicksDesiredSizeOrView() {
        ImageDimensions image = new ImageDimensions(843, 1500);
        // Each result is the smaller of the two targets over the 843x1500 image: 1920/1500 = 1.28
        // in the first two cases, and 750/1500 = 0.5 when the view is only 421x750.
        assertEquals(1.28f, Images.resizeFactor(new ImageDimensions(1080, 1920),
                new ImageDimensions(1440, 2560), image), 0.001f);
        assertEquals(1.28f, Images.resizeFactor(new ImageDimensions(2160, 3840),
                new ImageDimensions(1080, 1920), image), 0.001f);
        assertEquals(0.5f, Images.resizeFactor(new ImageDimensions(1080, 1920),
                new ImageDimensions(421, 750), image), 0.001f);
    }

    /** With no stored picture both screens get the spare image. */
    @Test
    @Config(shadows = Host.DesiredSize.class)
    public void missingPictureSetsSpareOnBothScreens() throws Exception {
        // A readable links file, but no Cat_image.jpeg, so there is no stored picture to use.
        Host.write(new File(app().getFilesDir(), "links.txt"), Host.LINKS);
        WallpaperManager wallpaper = WallpaperManager.getInstance(app());
        Images.setWallpaper(app(), wallpaper);
        // The shadow keeps a bitmap per flag, so both screens must have received one.
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    @Config(shadows = Host.DesiredSize.class)
    public void reformatTurnsLandscapeUpright() {
        // An 800x600 landscape input; the height check allows 1 pixel for rounding in the scaling.
        Bitmap image = Images.reformatImage(app(), bitmap(800, 600), WallpaperManager.getInstance(app()));
        assertTrue(image.getWidth() < image.getHeight());
        assertEquals(470, image.getHeight(), 1);
    }
}
