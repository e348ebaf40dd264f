/*
 * Drives the app's alarm and download-completion handlers under Robolectric and checks what they
 * leave behind: scheduled alarms, download-manager requests, notifications, wallpaper bitmaps and
 * preference flags. Each test stages state through the app's own calls and the two internal files.
 * It then sets an alarm with CatClock.setAlarm and fires it by one of the SHOW, KEYS or IMAGE
 * labels, before asserting or waiting on the result. The alarms form a chain: KEYS leads to IMAGE,
 * IMAGE to SHOW, and SHOW back to KEYS. Every test starts at local hour 13 with the change
 * preference at "5", which the settings test shows is labelled "Every 4 hours".
 */
package com.brinevex.android.cat_clock_free;

import static com.brinevex.android.Host.alarm;
import static com.brinevex.android.Host.alarmTargets;
import static com.brinevex.android.Host.app;
import static com.brinevex.android.Host.notification;
import static com.brinevex.android.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.brinevex.android.Host;
import com.brinevex.android.cat.CatFileDownload;
import com.brinevex.android.cat.CatFileTransfer;
import com.brinevex.android.cat.Prefs;
import com.brinevex.android.cat.UI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DesiredSize.class)
public class ReceiversTest {

    /**
     * Labels matched by alarmTargets() and alarm(): the receiver name, a colon, then the intent
     * action. Every fire and alarm lookup in this class uses one of these three.
     */
    static final String SHOW = "WallpaperChangeReceiver: com.brinevex.android.cat.Show";
    static final String KEYS = "StartDownloadReceiver: Download keys";
    static final String IMAGE = "StartDownloadReceiver: Download image";

    private SharedPreferences prefs;
    private ShadowDownloadManager downloads;
    /**
     * Both files live in the internal files directory. Tests write them to stage input and read
     * them back to check results, while the links request itself targets the external files
     * directory.
     */
    private final File internalLinks = new File(app().getFilesDir(), "links.txt");
    private final File internalImage = new File(app().getFilesDir(), "Cat_image.jpeg");

    @Before
    public void setUp() {
        // Hour 13 is the daytime case, in which the keys alarm posts the ad reminder; the first
        // test later switches to 5 to reach the night case.
        Host.localHour(13);
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Entry "5" gives the 4-hour period that the 4 * 3600000L bounds below rely on; without it
        // the list stays on its default, shown as "No change".
        prefs.edit().putString("change", "5").commit();
        // The shadow gives access to enqueued requests by id and lets a test set a request's
        // status.
        downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size as a JPEG at quality 90, so the finish
     * and show paths get real image bytes. Only the width and height matter to the assertions.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private ShadowWallpaperManager wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app()));
    }

    /**
     * Sets the shadow connectivity manager's background status to restricted, the condition under
     * which the alarms only reschedule.
     */
    private static void restrictBackgroundData() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
    }

    /** The keys alarm schedules the image download, enqueues links.txt over Wi-Fi and posts the ad reminder;
     *  at night or while a download is paused it removes the reminder. */
    @Test
    public void keysAlarmEnqueuesLinksAndPostsAdReminder() throws Exception {
        // Captured before firing so the image alarm time can be bounded from below.
        long now = System.currentTimeMillis();
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_KEYS);
        Host.fire(KEYS);
        // Waiting for the reminder also gives the links request time to be enqueued before it is
        // read below.
        Host.await(() -> notification("Cat ad notification", 0) != null);

        DownloadManager.Request request = downloads.getRequest(Prefs.getDownloadIdForLinks(app()));
        assertEquals(CatFileDownload.linksFileDirectLink, shadowOf(request).getUri().toString());
        assertEquals(new File(app().getExternalFilesDir(null), "links.txt").getPath(),
                shadowOf(request).getDestination().getPath());
        // The links download is limited to Wi-Fi networks only.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());

        assertEquals(List.of(IMAGE), alarmTargets());
        long at = alarm(IMAGE).triggerAtTime;
        // The image download must fall between now and 4 hours plus 10 seconds ahead: the period
        // from entry "5", with slack for the time the test itself takes.
        assertTrue(at >= now && at <= now + 4 * 3600000L + 10000);

        Notification reminder = notification("Cat ad notification", 0);
        // With Counter unset the text reads 1/2. The other test class shows that Counter 1 gives
        // 2/2 and Counter 2 posts nothing.
        assertEquals("View ad 1/2", text(reminder));
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // At 5 a.m. the same keys alarm removes the reminder instead of posting it, so the wait is
        // for it to disappear.
        Host.localHour(5);
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_KEYS);
        Host.fire(KEYS);
        Host.await(() -> notification("Cat ad notification", 0) == null);

        // Back to daytime so the reminder is visible again before the paused-download case is
        // tried.
        Host.localHour(13);
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_KEYS);
        Host.fire(KEYS);
        Host.await(() -> notification("Cat ad notification", 0) != null);
        Host.write(internalLinks, Host.LINKS);
        UI.startLoadingNextImage(app());
        // A paused image request is the second condition under which the keys alarm withdraws the
        // reminder.
        shadowOf(downloads.getRequest(Prefs.getDownloadIdForImage(app()))).setStatus(DownloadManager.STATUS_PAUSED);
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_KEYS);
        Host.fire(KEYS);
        Host.await(() -> notification("Cat ad notification", 0) == null);
    }

    /** With background data restricted the alarms only reschedule, and a missed image is flagged. */
    @Test
    public void restrictedBackgroundDataOnlyReschedules() {
        // Restriction is set before any alarm fires, so neither KEYS nor IMAGE may enqueue a
        // request; each only sets the next alarm in the chain.
        restrictBackgroundData();
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_KEYS);
        Host.fire(KEYS);
        assertEquals(List.of(IMAGE), alarmTargets());
        Host.fire(IMAGE);
        assertEquals(List.of(SHOW), alarmTargets());
        assertEquals(0, downloads.getRequestCount());
        // The image step that could not run leaves the failure flag set; showAlarmBranches shows
        // that a later show then schedules downloads instead of changing the wallpaper.
        assertTrue(UI.isWallpaperChangeFailed(app()));
    }

    /** The image alarm schedules the show and enqueues the next picture; no links file warns and flags. */
    @Test
    public void imageAlarmEnqueuesNextPicture() throws Exception {
        Host.write(internalLinks, Host.LINKS);
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_IMAGE);
        Host.fire(IMAGE);
        Host.await(() -> downloads.getRequestCount() == 1);

        DownloadManager.Request request = downloads.getRequest(Prefs.getDownloadIdForImage(app()));
        assertEquals("https://img.test/b.jpg", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Cat_image.jpeg"));
        assertEquals(List.of(SHOW), alarmTargets());
        // The expected time is computed again from the current clock, so it must land on the same
        // boundary the handler used when it fired.
        assertEquals(Prefs.momentOfNextChange(System.currentTimeMillis(), 4 * 3600000L),
                alarm(SHOW).triggerAtTime);

        // The first request is marked done before the next firings. The count then stays at 1,
        // showing that neither failure case below enqueues a second request.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Without links.txt, the image alarm posts warning id 4 with the check-data-connection
        // text and sets the failure flag.
        internalLinks.delete();
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_IMAGE);
        Host.fire(IMAGE);
        Host.await(() -> notification("Warning", 4) != null);
        assertEquals(app().getString(com.brinevex.android.cat.R.string.checkDataConnection),
                text(notification("Warning", 4)));
        assertTrue(UI.isWallpaperChangeFailed(app()));
        assertEquals(1, downloads.getRequestCount());

        // A links file that holds no list gives a different warning, id 7, and still enqueues
        // nothing.
        Host.write(internalLinks, "no list");
        CatClock.setAlarm(app(), Prefs.FLAG_LOAD_IMAGE);
        Host.fire(IMAGE);
        Host.await(() -> notification("Warning", 7) != null);
        assertEquals(1, downloads.getRequestCount());
    }

    /** A finished links file moves into internal storage. */
    @Test
    public void finishedLinksMoveInternally() throws Exception {
        // Battery optimisation is ignored here so the transfer runs;
        // restrictedBatterySkipsTransfer covers the opposite case.
        Host.ignoreBatteryOptimizations(true);
        UI.startLoadingKeys(app());
        // Completing the links request should move the file. Success shows as the external copy
        // being gone and the internal copy holding the same JSON.
        Host.finishDownload(Prefs.getDownloadIdForLinks(app()), "links.txt", Host.LINKS.getBytes());
        Host.await(() -> !UI.getExternalKeysFile(app()).exists());
        assertEquals(Host.LINKS, UI.jsonFromFile(internalLinks));
    }

    /** A finished picture is cropped and scaled to the wallpaper shape; after a failed change a show follows. */
    @Test
    public void finishedPictureIsShapedAndSaved() throws Exception {
        Host.ignoreBatteryOptimizations(true);
        Host.write(internalLinks, Host.LINKS);
        UI.startLoadingKeys(app());
        UI.startLoadingNextImage(app());
        // The failure flag is set before the picture finishes. The wait below therefore also
        // covers that flag being cleared and a show being scheduled.
        UI.setWallpaperChangeFailFlag(app());
        long now = System.currentTimeMillis();
        // A landscape 800 x 600 input must come out portrait, with width over height within 0.01
        // of 320/470 (about 0.68).
        Host.finishDownload(Prefs.getDownloadIdForImage(app()), "Cat_image.jpeg", jpeg(800, 600));
        Host.await(() -> !UI.getExternalImageFile(app()).exists() && !UI.isWallpaperChangeFailed(app()));

        Bitmap saved = BitmapFactory.decodeFile(internalImage.getPath());
        assertTrue(saved.getWidth() < saved.getHeight());
        assertEquals(320f / 470f, (float) saved.getWidth() / saved.getHeight(), 0.01f);
        assertEquals(List.of(SHOW), alarmTargets());
        long at = alarm(SHOW).triggerAtTime;
        // The show follows about 60 s later: no earlier than now + 60 s and no later than the time
        // of the check + 60 s.
        assertTrue(at >= now + 60000 && at <= System.currentTimeMillis() + 60000);
    }

    /** With battery optimisation on, the transfer is skipped with a warning and the wake lock is released. */
    @Test
    public void restrictedBatterySkipsTransfer() throws Exception {
        // Battery optimisation is left on. After the links finish, the handler must post warning
        // id 6, release its wake lock and leave internal storage without links.txt.
        UI.startLoadingKeys(app());
        Host.finishDownload(Prefs.getDownloadIdForLinks(app()), "links.txt", Host.LINKS.getBytes());
        Host.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(notification("Warning", 6));
        assertFalse(internalLinks.exists());
    }

    /** The show alarm sets the picture on both screens, advances the index and schedules the keys download. */
    @Test
    public void showAlarmSetsWallpaper() throws Exception {
        // Both a list and a picture are staged internally so the show has everything it reads.
        Host.write(internalLinks, Host.LINKS);
        Host.write(internalImage, jpeg(320, 470));
        CatClock.setAlarm(app(), Prefs.FLAG_CHANGE);
        Host.fire(SHOW);
        Host.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());

        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_LOCK));
        // One successful show moves the drawable index from its unset state to 1.
        assertEquals(1, Prefs.getDrawableId(app()));
        // After SHOW the chain restarts with KEYS as the only pending alarm.
        assertEquals(List.of(KEYS), alarmTargets());
    }

    /** No picture flags a failure; a failed change schedules a download; notifications off stamp. */
    @Test
    public void showAlarmBranches() throws Exception {
        // No Cat_image.jpeg exists, so the first show sets no wallpaper and raises the failure
        // flag.
        Host.write(internalLinks, Host.LINKS);
        CatClock.setAlarm(app(), Prefs.FLAG_CHANGE);
        Host.fire(SHOW);
        Host.await(() -> UI.isWallpaperChangeFailed(app()));
        assertNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));

        // With the flag still set, the next show schedules both KEYS and IMAGE, leaves the
        // wallpaper unset and holds no wake lock. The targets are compared as a set so their order
        // does not matter.
        CatClock.setAlarm(app(), Prefs.FLAG_CHANGE);
        Host.fire(SHOW);
        assertEquals(Set.of(KEYS, IMAGE), new HashSet<>(alarmTargets()));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));

        // With the flag cleared and notifications disabled, a show sets the lock wallpaper and the
        // image is recorded as stamped.
        UI.clearWallpaperChangeFailFlag(app());
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        CatClock.setAlarm(app(), Prefs.FLAG_CHANGE);
        Host.fire(SHOW);
        Host.await(() -> wallpaper().getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertTrue(com.brinevex.android.cat_ads.UI.isImageStamped(app()));
    }

    /** While a transfer is busy the show is retried 20 s later. */
    @Test
    public void showAlarmWaitsForBusyTransfer() {
        // busy is static, so the finally block resets it to keep it from carrying into later tests
        // in the same JVM.
        CatFileTransfer.busy = true;
        try {
            long now = System.currentTimeMillis();
            CatClock.setAlarm(app(), Prefs.FLAG_CHANGE);
            Host.fire(SHOW);
            long at = alarm(SHOW).triggerAtTime;
            // The retry lands 20 s after firing, bounded by the clock read before and after the
            // fire call.
            assertTrue(at >= now + 20000 && at <= System.currentTimeMillis() + 20000);
        } finally {
            CatFileTransfer.busy = false;
        }
    }
}
