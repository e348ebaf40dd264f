/*
 * Test helpers that reach system services through app() and their Robolectric shadows. They either
 * simulate an event the host would cause or read back what the app handed to the system.
 * finishDownload, fire and the Looper-based helpers idle the main looper after acting, so
 * broadcasts, alarms and handler messages queued by the call have run before the test asserts.
 * alarms, alarmTargets, alarm, finished, notification and text only read state. DesiredSize is a
 * shadow that a test switches on through its Config.
 */
package com.brinevex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The host's part that Robolectric leaves out (a download finishing, the launcher's desired
 * wallpaper size, the local hour), and reading what the app left with the system.
 */
public final class Host {

    /**
     * Content for links.txt holding two image addresses in a JSON array under "links"; UITest
     * expects both to parse back in this order.
     */
    public static final String LINKS = "{\"links\": [\"https://img.test/a.jpg\", \"https://img.test/b.jpg\"]}";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Moves the default time zone so that the local hour is now {@code hour}. */
    public static void localHour(int hour) {
        // Moving the default zone to an offset of (hour - current UTC hour) hours makes the local
        // clock read hour now; for example at 15:xx UTC, hour 12 gives an offset of -3 h and a
        // local time of 12:xx, with minutes unchanged.
        long now = System.currentTimeMillis();
        // Epoch milliseconds carry no zone, so whole hours since the epoch modulo 24 is the
        // current UTC hour.
        long utcHour = (now / 3600000L) % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour - utcHour) * 3600000L), "Test"));
    }

    /** Idles the main looper until the condition holds, while the receivers' threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; each round idles the main looper so results
        // that other threads post back get handled before the condition is checked again.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so that a timeout fails the test with this message
        // instead of passing.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static void ignoreBatteryOptimizations(boolean ignoring) {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // Sets the answer PowerManager gives for this package when asked whether it ignores
        // battery optimizations.
        shadowOf(pm).setIgnoringBatteryOptimizations(app().getPackageName(), ignoring);
    }

    public static void write(File file, String text) throws IOException {
        write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void write(File file, byte[] data) throws IOException {
        // Creates missing parent directories first because tests write into directories the app
        // may not have made yet; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** What DownloadManager does when download {@code id} ends: the file, its status, the broadcast. */
    public static void finishDownload(long id, String fileName, byte[] data) throws IOException {
        // The file goes into the app's external files directory before the status and broadcast,
        // so the receiver already finds it when it runs.
        write(new File(app().getExternalFilesDir(null), fileName), data);
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The request with this id must have been enqueued by the app, else there is no shadow
        // request; the status set here is what later status queries return.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receivers of the completion broadcast before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<ScheduledAlarm> alarms() {
        // Alarms the shadow AlarmManager holds now, after all set and cancel calls made so far.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled alarms as "receiver simple name: action". */
    public static List<String> alarmTargets() {
        return alarms().stream().map(Host::target).collect(Collectors.toList());
    }

    public static String target(ScheduledAlarm alarm) {
        // The label comes from the intent saved inside the alarm's PendingIntent, so the intent
        // must name a component; an explicit intent to StartDownloadReceiver with action "Download
        // keys" gives "StartDownloadReceiver: Download keys".
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + ": " + intent.getAction();
    }

    public static ScheduledAlarm alarm(String target) {
        // Takes the first alarm whose label matches exactly and throws NoSuchElementException when
        // none does.
        return alarms().stream().filter(a -> target(a).equals(target)).findFirst().orElseThrow();
    }

    /** Delivers the alarm as AlarmManager would. */
    public static void fire(String target) {
        ScheduledAlarm alarm = alarm(target);
        // fireAlarm sends the alarm's PendingIntent, and idling the looper then runs the receiver
        // it targets.
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the receiver has finished the last broadcast that it took. */
    public static boolean finished(Class<? extends BroadcastReceiver> receiver) {
        // Only the first registered receiver that is an instance of the class is checked.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.isInstance(wrapper.broadcastReceiver)) {
                // The original pending result belongs to the latest broadcast the receiver took;
                // its future is done once that result has been finished.
                ShadowBroadcastPendingResult result =
                        Shadow.extract(shadowOf(wrapper.broadcastReceiver).getOriginalPendingResult());
                return result.getFuture().isDone();
            }
        }
        // No registered receiver matched, which fails the test.
        throw new AssertionError(receiver + " is not registered");
    }

    /** The media players created from now on, each playing a 300 ms sound. */
    public static List<ShadowMediaPlayer> players() {
        // A copy-on-write list, since players may be created on other threads while the test reads
        // the list.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every data source reports a 300 ms duration and no preparation delay, so playback ends
        // once the looper clock passes 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The create listener is static, so it replaces any set before and records each player
        // created afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    public static Notification notification(String tag, int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing with this tag and id is posted.
        return shadowOf(nm).getNotification(tag, id);
    }

    public static String text(Notification notification) {
        // Throws NullPointerException when the notification has no EXTRA_TEXT.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The desired wallpaper size that a device's launcher sets. */
    @Implements(WallpaperManager.class)
    public static class DesiredSize extends ShadowWallpaperManager {

        /**
         * Fixed portrait size of 1080 by 1920, the same as the view size ImagesTest uses, so
         * results built from it do not vary.
         */
        @Implementation
        protected int getDesiredMinimumWidth() {
            return 1080;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 1920;
        }
    }
}
