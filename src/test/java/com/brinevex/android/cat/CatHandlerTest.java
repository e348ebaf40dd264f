/*
 * Checks the notifications both handlers post for status codes sent through UI.sendMessage. It
 * also checks the settings screens those notifications open and which notices the clear code 10
 * cancels. A last test checks that SoundStart plays its tone and ends the player. Every send idles
 * the main looper so the handler has processed the message before assertions read notifications
 * back by the "Warning" tag and an id.
 */
package com.brinevex.android.cat;

import static com.brinevex.android.Host.app;
import static com.brinevex.android.Host.notification;
import static com.brinevex.android.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brinevex.android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatHandlerTest {

    private static void send(Handler handler, int code) {
        // UI.sendMessage hands the code to the handler; idling the main looper makes sure it is
        // handled before returning.
        UI.sendMessage(code, handler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPosted(int id, int text) {
        // Compares the posted text with the string resource; throws NullPointerException when
        // nothing is posted under that id.
        assertEquals(app().getString(text), text(notification("Warning", id)));
    }

    private static Intent settingsLink(int id) {
        // The intent saved behind the notification's content intent, which is what a tap on it
        // opens.
        return shadowOf(notification("Warning", id).contentIntent).getSavedIntent();
    }

    /** Status code, notification id, text: the same for both handlers. */
    private static final int[][] WARNINGS = {
            {-10, 5, R.string.background_data_disabled},
            {-11, 6, R.string.background_battery_disabled},
            {-12, 7, R.string.no_download_manager},
            {-6, 2, R.string.copyImageFailure},
            {9, 2, R.string.copyKeysFailure},
            {-9, 2, R.string.copyKeysFailure},
            {-7, 1, R.string.clearMemoryNotice},
            {-8, 3, R.string.clearMemoryNotice},
            {-5, 1, R.string.deleteImageFailure},
    };

    private static void assertPostsWarnings(Handler handler) {
        // Ids repeat across rows: codes -6, 9 and -9 all post under id 2, so each check sees only
        // the latest text under that id.
        for (int[] warning : WARNINGS) {
            send(handler, warning[0]);
            assertPosted(warning[1], warning[2]);
        }
        // Checked again after all rows: id 3 still holds the notice from code -8, since later rows
        // post under other ids.
        assertPosted(3, R.string.clearMemoryNotice);
    }

    /** Each status code posts its notification (id, text, settings link); the clear code cancels two. */
    @Test
    public void codesPostTheirNotifications() {
        CatHandler handler = new CatHandler(app());
        assertPostsWarnings(handler);
        // Code 4 posts id 4, which the clear code cancels later.
        send(handler, 4);
        assertPosted(4, R.string.checkDataConnection);

        // Id 5 opens the background data settings, id 7 names the downloads provider package, id 1
        // opens an app details screen and id 6 names the app's own package.
        assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, settingsLink(5).getAction());
        assertEquals("package:com.android.providers.downloads", settingsLink(7).getDataString());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsLink(1).getAction());
        assertEquals("package:" + app().getPackageName(), settingsLink(6).getDataString());

        // The clear code cancels ids 3 and 4 and leaves id 1 in place.
        send(handler, 10);
        assertNull(notification("Warning", 3));
        assertNull(notification("Warning", 4));
        assertNotNull(notification("Warning", 1));
    }

    /** The ad side's handler posts the same warnings; its clear code cancels the ad notice and two warnings. */
    @Test
    public void adsHandlerPostsWarnings() {
        // The ads handler posts the warnings, while id 4 comes from the cat handler and the ad
        // notice from CatNotification, so the clear code below removes notices this handler did
        // not post.
        com.brinevex.android.cat_ads.CatHandler handler = new com.brinevex.android.cat_ads.CatHandler(app());
        assertPostsWarnings(handler);
        send(new CatHandler(app()), 4);
        com.brinevex.android.cat_ads.CatNotification.createAdNotification(app(), new Intent());

        send(handler, 10);
        // The ads clear code also cancels the "Cat ad notification" notice with id 0.
        assertNull(notification("Cat ad notification", 0));
        assertNull(notification("Warning", 3));
        assertNull(notification("Warning", 4));
        assertNotNull(notification("Warning", 1));
    }

    /** The tone plays once created, and its player is released when it ends. */
    @Test
    public void soundStartPlaysTheTone() {
        // Set up before SoundStart runs so its player is recorded and gets the 300 ms sound.
        List<ShadowMediaPlayer> players = Host.players();
        new SoundStart(app(), null).run();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // One second of looper time passes the 300 ms end, after which the player must be
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
