package android.app.wallpaper;

/**
 * Host shim: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which
 * android-all 15 lacks; without it WallpaperManager.getInstance fails with NoClassDefFoundError.
 */
public class WallpaperDescription {
}
