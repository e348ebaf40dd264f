/*
 * Checks what runs when the app starts and after a boot broadcast. With no change setting,
 * start-up creates the notification channel, posts the battery warning and schedules nothing.
 * Running onCreate again with a setting of "5" and background data restricted schedules the keys
 * download and posts the data warning. After a boot with a setting and a links file the image
 * download is scheduled, and the test waits for WallpaperChangeReceiver to finish its broadcast.
 */
package com.brinevex.android.cat_clock_free;

import static com.brinevex.android.Host.alarmTargets;
import static com.brinevex.android.Host.app;
import static com.brinevex.android.Host.notification;
import static com.brinevex.android.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brinevex.android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatClockTest {

    @Before
    public void setUp() {
        // Fixes the local hour at 12 so the scheduling does not depend on when the test runs.
        Host.localHour(12);
    }

    /** The start creates the channel, warns of restrictions and restores the schedule. */
    @Test
    public void startRestoresScheduleAndWarnsOfRestrictions() {
        // Robolectric has already run the application's onCreate; idling runs what it posted to
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("Cat notification"));
        assertEquals(app().getString(com.brinevex.android.cat.R.string.background_battery_disabled),
                text(notification("Warning", 6)));
        assertNull(notification("Warning", 5));
        assertTrue(alarmTargets().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("change", "5").commit();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        ((CatClock) app()).onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        // With "5" and no links file the keys download is scheduled, matching task code 2 in
        // UITest.
        assertEquals(List.of("StartDownloadReceiver: Download keys"), alarmTargets());
        assertEquals(app().getString(com.brinevex.android.cat.R.string.background_data_disabled),
                text(notification("Warning", 5)));
    }

    /** After a boot the schedule is restored from the settings and the cached files. */
    @Test
    public void bootRestoresSchedule() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("change", "5").commit();
        Host.write(new File(app().getFilesDir(), "links.txt"), Host.LINKS);

        // Idling after the boot broadcast runs the receivers registered for it.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The links file exists but no image, so the image download is scheduled instead.
        assertEquals(List.of("StartDownloadReceiver: Download image"), alarmTargets());
        // WallpaperChangeReceiver also took a broadcast during the boot handling; the test waits
        // until it has finished it.
        Host.await(() -> Host.finished(WallpaperChangeReceiver.class));
    }
}
