/*
 * Exercises the settings screen, the keys broadcast, the download-complete receiver, the show
 * broadcast and the ad screen of this package against the shared preferences, alarms, download
 * manager and wallpaper manager. Broadcasts go through send, which unregisters every other
 * dynamically registered receiver so only the named class handles the intent, then idles the main
 * looper. Before each test the hour is set to 12, and every MediaPlayer source is given a 300 ms
 * duration so the ad screen's sound can be prepared and started.
 */
package com.brinevex.android.catclock_free_fixed;

import static com.brinevex.android.Host.alarmTargets;
import static com.brinevex.android.Host.app;
import static com.brinevex.android.Host.notification;
import static com.brinevex.android.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.brinevex.android.Host;
import com.brinevex.android.cat.CatFileDownload;
import com.brinevex.android.cat.Prefs;
import com.brinevex.android.cat.UI;
import com.brinevex.android.catclock_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

/** The classes from another version, joined to the program's alarms, downloads and transfers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DesiredSize.class)
public class FixedVersionTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.localHour(12);
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // MediaInfo(300, 0) gives each source a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Delivers an explicit broadcast as Android does: to the named receiver alone. */
    private static void send(Intent intent) {
        // Unregistering lasts for the rest of the test, so each call can only narrow the set of
        // registered receivers.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (!wrapper.broadcastReceiver.getClass().getName().equals(intent.getComponent().getClassName())) {
                wrapper.context.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        app().sendBroadcast(intent);
        // Idling runs onReceive and anything it posts to the main looper before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(Class<?> receiver, String action) {
        send(new Intent(action).setClass(app(), receiver));
    }

    private static WallpaperManager wallpaper() {
        return WallpaperManager.getInstance(app());
    }

    /** The settings screen shows both preferences, the summary follows a choice, start schedules. */
    @Test
    public void settingsScreenAndStart() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The Wi-Fi switch is on with default preferences.
        assertTrue(fragment.wifiPreference.isChecked());
        ListPreference change = fragment.changePreference;
        assertEquals("No change", change.getSummary().toString());

        // The lock wallpaper id is captured so the wait can detect that start replaced it.
        int lock = wallpaper().getWallpaperId(WallpaperManager.FLAG_LOCK);
        activity.start(null);
        Host.await(() -> wallpaper().getWallpaperId(WallpaperManager.FLAG_LOCK) != lock);
        assertTrue(alarmTargets().isEmpty());

        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        change = ((SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings)).changePreference;
        // Mirrors the dialog: the value is stored only if the listener accepts it.
        if (change.callChangeListener("10")) {
            change.setValue("10");
        }
        // Entry "10" is labelled "Every 2 hours". With a change chosen, start schedules only the
        // keys download and closes the activity.
        assertEquals("Every 2 hours", change.getSummary().toString());
        activity.start(null);
        assertEquals(List.of("StartDownloadReceiver: Download keys"), alarmTargets());
        assertTrue(activity.isFinishing());
    }

    /** "Download keys" enqueues links.txt, schedules the image download and posts the reminder by day. */
    @Test
    public void startDownloadPostsReminder() throws Exception {
        // With Counter at 2 no reminder is posted. After Counter is set to 1, the next send posts
        // "View ad 2/2".
        prefs.edit().putString("change", "5").putInt("Counter", 2).commit();
        send(StartDownload.class, "Download keys");
        // Waiting for the receiver to finish makes the absence check meaningful rather than racing
        // it.
        Host.await(() -> Host.finished(StartDownload.class));
        assertNull(notification("Cat ad notification", 0));

        prefs.edit().putInt("Counter", 1).commit();
        send(StartDownload.class, "Download keys");
        Host.await(() -> notification("Cat ad notification", 0) != null);

        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(CatFileDownload.linksFileDirectLink,
                shadowOf(shadowOf(dm).getRequest(Prefs.getDownloadIdForLinks(app()))).getUri().toString());
        assertEquals(List.of("StartDownloadReceiver: Download image"), alarmTargets());
        Notification reminder = notification("Cat ad notification", 0);
        assertEquals("View ad 2/2", text(reminder));
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A finished links file moves into internal storage. */
    @Test
    public void fileReceiverMovesLinks() throws Exception {
        Host.ignoreBatteryOptimizations(true);
        UI.startLoadingKeys(app());
        long id = Prefs.getDownloadIdForLinks(app());
        // The links are written to the external path by hand, because the completion intent below
        // is sent directly rather than produced by a finished download.
        Host.write(UI.getExternalKeysFile(app()), Host.LINKS);
        // The intent carries the id saved for the links request, which start-loading stored just
        // above.
        send(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setClass(app(), FileReceiver.class).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.await(() -> UI.internalKeysExists(app()));
        assertEquals(Host.LINKS, UI.jsonFromFile(UI.getInternalKeysFile(app())));
    }

    /** "Show" scales the picture to cover the wallpaper size, sets both screens and deletes the file. */
    @Test
    public void showSetsCoveringPicture() throws Exception {
        prefs.edit().putString("change", "5").commit();
        File image = new File(app().getFilesDir(), "Cat_image.jpeg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4:3 picture of 400 x 300 must cover a 2560 x 1920 target, which is also 4:3, so both
        // sides scale by 6.4 (400 * 6.4 = 2560, 300 * 6.4 = 1920).
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        Host.write(image, out.toByteArray());

        send(WallpaperChangeReceiver.class, "Show");
        // The image file being deleted marks the end of the show.
        Host.await(() -> !image.exists());
        Bitmap home = shadowOf(wallpaper()).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(2560, home.getWidth());
        assertEquals(1920, home.getHeight());
        // Home and lock screens receive the same bitmap.
        assertEquals(home, shadowOf(wallpaper()).getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals(List.of("StartDownloadReceiver: Download keys"), alarmTargets());

        // A second show, with the image file already gone, must still change the lock wallpaper
        // id.
        int lock = wallpaper().getWallpaperId(WallpaperManager.FLAG_LOCK);
        send(WallpaperChangeReceiver.class, "Show");
        Host.await(() -> wallpaper().getWallpaperId(WallpaperManager.FLAG_LOCK) != lock);
    }

    /** The ad screen loads, sounds, counts down, shows the ad once and adds one to "Counter" when it closes. */
    @Test
    public void adScreenCountsClosedAd() throws Exception {
        // Captured before the screen is built; the test then waits for its first player to reach
        // STARTED.
        List<ShadowMediaPlayer> players = Host.players();
        prefs.edit().putInt("Counter", 1).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView fab = activity.findViewById(R.id.fab);
        assertTrue(fab.isEnabled());
        // The countdown label starts at 10, with two spaces after the word.
        assertEquals("View ad  10", fab.getText().toString());
        assertFalse(activity.isFinishing());
        Host.await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        // Five seconds pass, then a pause and resume, then 9.6 s more. That is 14.6 s of looper
        // time in all, after which the label must read 0 with the activity still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9600));
        assertEquals("View ad  0", fab.getText().toString());
        assertFalse(activity.isFinishing());
        // One more second closes the ad screen. Counter must then have gone from 1 to 2, and the
        // player must have reached END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(2, prefs.getInt("Counter", 0));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
