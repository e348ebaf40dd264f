/*
 * Opens the settings screen under Robolectric and checks the change list and its summary, the
 * Wi-Fi switch, the remove-stamp button and what start does in each mode. Tests read and write the
 * default preferences directly. They pick list entries through choose so the change listener runs
 * as it would from the dialog. Results are read from the shadow wallpaper manager, the alarm
 * targets and the activity's finishing state. The local hour is fixed at 12 before each test.
 */
package com.brinevex.android.cat_clock_free;

import static com.brinevex.android.Host.alarmTargets;
import static com.brinevex.android.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.brinevex.android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DesiredSize.class)
public class SettingsActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.localHour(12);
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    private SettingsActivity open() {
        // setup() takes the activity through create, start, resume and visible, so the fragment
        // and its preferences exist when this returns.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static ListPreference changePreference(SettingsActivity activity) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        return fragment.findPreference("change");
    }

    /** The user picks an entry as the list dialog does. */
    private static void choose(ListPreference preference, String value) {
        // The value is stored only if the listener accepts it, so a rejected choice leaves the
        // preference and its summary unchanged.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private ShadowWallpaperManager wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app()));
    }

    /** Both preferences, the chosen entry's label as summary, the up arrow, no stamp button. */
    @Test
    public void settingsScreenShowsPreferences() {
        SettingsActivity activity = open();
        ListPreference change = changePreference(activity);
        // With nothing stored, the list shows its default entry, labelled "No change".
        assertEquals("No change", change.getSummary().toString());

        choose(change, "5");
        // Entry "5" is labelled "Every 4 hours" and is stored under the change key as a string.
        assertEquals("Every 4 hours", change.getSummary().toString());
        assertEquals("5", prefs.getString("change", null));

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference("wifi")).isChecked());
        // Hidden with default preferences; removeStampSetsPlainPicture shows it visible once
        // stamped and SpareImageOn are both true.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonNoStamp).getVisibility());
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    /** With changes chosen from stopped, start schedules the keys download and empties a full ad counter. */
    @Test
    public void startSchedulesFirstStep() {
        // A Counter of 2 must read 0 after start.
        prefs.edit().putInt("Counter", 2).commit();
        SettingsActivity activity = open();
        choose(changePreference(activity), "5");

        // start takes a View; null works here because only the handler's effect is checked.
        activity.start(null);

        // Only the first step of the chain, the keys download, is scheduled.
        assertEquals(List.of("StartDownloadReceiver: Download keys"), alarmTargets());
        assertEquals(0, prefs.getInt("Counter", -1));
        assertTrue(activity.isFinishing());
    }

    /** With no changes, start sets the bundled picture on both screens; stamped when notifications are off. */
    @Test
    public void startWithoutChangesSetsBundledPicture() throws Exception {
        SettingsActivity activity = open();
        // With the default no-change entry, start sets both screens directly, schedules no alarm,
        // closes the activity and leaves stamped false.
        activity.start(null);
        Host.await(() -> wallpaper().getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(alarmTargets().isEmpty());
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean("stamped", false));

        // Reset clears the bitmaps from the first run, so the second wait can only be satisfied by
        // the new start.
        ShadowWallpaperManager.reset();
        // With notifications disabled, the same start must leave stamped true.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        open().start(null);
        Host.await(() -> wallpaper().getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(prefs.getBoolean("stamped", false));
    }

    /** The remove-stamp button sets the plain picture on both screens and hides itself. */
    @Test
    public void removeStampSetsPlainPicture() throws Exception {
        // Both flags are set so that the button is shown when the screen opens.
        prefs.edit().putBoolean("stamped", true).putBoolean("SpareImageOn", true).commit();
        SettingsActivity activity = open();
        View button = activity.findViewById(R.id.buttonNoStamp);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // Once the button hides, both screens must hold a bitmap and stamped must be false.
        Host.await(() -> button.getVisibility() == View.GONE);
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_LOCK));
        assertFalse(prefs.getBoolean("stamped", true));
    }
}
