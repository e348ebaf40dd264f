/*
 * Checks the ad screen of MainActivity. Once set up, the fab button shows a countdown from 10 and
 * a sound plays. After the countdown, which runs across a pause and resume, the view is counted in
 * "Counter" and the activity finishes; a tap does the same at once. A second test checks that Back
 * leaves the screen open and that the button beside fab opens the paid app's store page and
 * finishes.
 */
package com.brinevex.android.cat_clock_free;

import static com.brinevex.android.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brinevex.android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Set before any activity starts so every player gets a 300 ms sound, including in tests
        // that never call Host.players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Once loaded the ad sounds, counts down and is shown once, or shown at once on a tap; each view counts. */
    @Test
    public void adIsShownAfterCountdownOrTap() throws Exception {
        // Records the players the activity creates from here on.
        List<ShadowMediaPlayer> players = Host.players();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView fab = activity.findViewById(R.id.fab);
        assertTrue(fab.isEnabled());
        assertEquals("View ad  10", fab.getText().toString());
        assertFalse(activity.isFinishing());
        // Polls with Host.await until the first player has started.
        Host.await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        // After 5 s, a pause and resume, and 9.6 s more, the label reads 0 while the activity is
        // still open; one more second finishes it and counts the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9600));
        assertEquals("View ad  0", fab.getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(1, prefs.getInt("Counter", 0));
        // The 300 ms sound ended long before, and its player has been released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // A second activity; a click on fab finishes it at once, and the count reaches 2 because
        // the preferences persist across activities within the test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, prefs.getInt("Counter", 0));
    }

    /** "buy" opens the paid app's store page and closes; Back does nothing. */
    @Test
    public void buyOpensStorePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back leaves the activity open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        ((android.view.ViewGroup) activity.findViewById(R.id.fab).getParent()).getChildAt(1).performClick();
        // The view after fab in its parent is the buy button; clicking it starts a VIEW intent for
        // the paid app's store page and finishes the activity.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brinevex.android.catclock",
                store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
