/*
 * Checks the CatAlarm classes of the cat and cat_ads packages. It covers the intent action each
 * task code maps to and the absence of any alarm when no change setting is stored. It also checks
 * that in cat_ads an alarm built and set at local hour 23 clears the stored "Counter" and
 * schedules exactly one alarm. Alarms are read back through Host and the hour is fixed with
 * Host.localHour.
 */
package com.brinevex.android.cat;

import static com.brinevex.android.Host.alarmTargets;
import static com.brinevex.android.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinevex.android.Host;
import com.brinevex.android.cat_clock_free.StartDownloadReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatAlarmTest {

    /**
     * Reads the action from the intent wrapped in the PendingIntent built for this task code.
     */
    private static String action(int whatToDo) {
        return shadowOf(CatAlarm.constructPendingIntent(app(), StartDownloadReceiver.class, whatToDo))
                .getSavedIntent().getAction();
    }

    @Test
    public void actionPerTaskCode() {
        assertEquals("com.brinevex.android.cat.Show", action(0));
        assertEquals("Download image", action(1));
        assertEquals("Download keys", action(2));
        // Code -1 falls back to the same show action as code 0.
        assertEquals("com.brinevex.android.cat.Show", action(-1));
        // The cat_ads variant maps code 2 to the same action.
        assertEquals("Download keys", shadowOf(com.brinevex.android.cat_ads.CatAlarm
                .constructPendingIntent(app(), StartDownloadReceiver.class, 2)).getSavedIntent().getAction());
    }

    @Test
    public void noAlarmWithoutChanges() {
        // No "change" setting is stored, so neither variant schedules an alarm.
        new CatAlarm(app(), Prefs.FLAG_LOAD_KEYS).set(app(), StartDownloadReceiver.class);
        new com.brinevex.android.cat_ads.CatAlarm(app(), Prefs.FLAG_LOAD_KEYS).set(app(), StartDownloadReceiver.class);
        assertTrue(alarmTargets().isEmpty());
    }

    @Test
    public void nightEventResetsAdCounter() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // commit writes synchronously, so the alarm code below reads a setting of "4" and a
        // counter of 2.
        prefs.edit().putString("change", "4").putInt("Counter", 2).commit();
        Host.localHour(12);
        // Building the alarm at noon leaves the counter at 2.
        new com.brinevex.android.cat_ads.CatAlarm(app(), Prefs.FLAG_LOAD_KEYS);
        assertEquals(2, prefs.getInt("Counter", -1));

        Host.localHour(23);
        // At hour 23 building and setting the alarm clears the counter to 0 and schedules one
        // alarm.
        new com.brinevex.android.cat_ads.CatAlarm(app(), Prefs.FLAG_LOAD_KEYS).set(app(), StartDownloadReceiver.class);
        assertEquals(0, prefs.getInt("Counter", -1));
        assertEquals(1, alarmTargets().size());
    }
}
