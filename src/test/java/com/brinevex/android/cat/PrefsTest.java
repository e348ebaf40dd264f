/*
 * Checks the scheduling arithmetic in Prefs. The day starts at 04:00 local time and change moments
 * fall on whole intervals from then. Download moments vary but stay inside their windows, and
 * night download events are moved to about 04:00. The interval is read from the "change" setting.
 * Every test measures from begin, the local 04:00 of the current day.
 */
package com.brinevex.android.cat;

import static com.brinevex.android.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    static final long HOUR = 3600000L;
    /**
     * Five hours, the interval a change setting of "4" gives in intervalFromSetting.
     */
    static final long INTERVAL = 5 * HOUR;
    /**
     * Computed when the test instance is built; JUnit builds a new instance for each test.
     */
    final long begin = Prefs.setBeginningOfDay().getTimeInMillis();

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void changesStartAt4AndFollowEachInterval() {
        assertEquals(4, at(begin).get(Calendar.HOUR_OF_DAY));
        // 6.5 h after 04:00 with 5 h intervals, one whole interval has passed, so the next change
        // is at begin + 10 h.
        assertEquals(1, Prefs.intervalsInPast(begin + 6 * HOUR + HOUR / 2, INTERVAL));
        assertEquals(begin + 2 * INTERVAL, Prefs.momentOfNextChange(begin + 6 * HOUR + HOUR / 2, INTERVAL));
        // Before 04:00 no interval has passed, so the next change is one interval after 04:00.
        assertEquals(0, Prefs.intervalsInPast(begin - 3 * HOUR, INTERVAL));
        assertEquals(begin + INTERVAL, Prefs.momentOfNextChange(begin - 3 * HOUR, INTERVAL));
        // A change event lands exactly on the next boundary, begin + 5 h, with nothing added.
        assertEquals(begin + INTERVAL, Prefs.setTimeOfNextEvent(begin + HOUR, INTERVAL, Prefs.FLAG_CHANGE).getTimeInMillis());
    }

    @Test
    public void downloadsFallInsideTheirWindows() {
        // One hour into the first interval, which ends 4 h later.
        long now = begin + HOUR;
        // Repeated 50 times because results may vary between calls; the image must land by the end
        // of the current interval and the keys within 2 h of now.
        for (int i = 0; i < 50; i++) {
            long image = Prefs.setTimeOfNextEvent(now, INTERVAL, Prefs.FLAG_LOAD_IMAGE).getTimeInMillis();
            assertTrue(image >= now && image <= begin + INTERVAL);
            long keys = Prefs.setTimeOfNextEvent(now, INTERVAL, Prefs.FLAG_LOAD_KEYS).getTimeInMillis();
            assertTrue(keys >= now && keys <= now + 2 * HOUR);
        }
        // With under 10 s left, the image may come up to 10 s away, the keys up to 5 s.
        long late = begin + INTERVAL - 4000;
        // Only 4 s remain in the interval, yet the image may still land up to 10 s from now, past
        // the interval's end.
        assertTrue(Prefs.setTimeOfNextEvent(late, INTERVAL, Prefs.FLAG_LOAD_IMAGE).getTimeInMillis() <= late + 10000);
        assertTrue(Prefs.setTimeOfNextEvent(late, INTERVAL, Prefs.FLAG_LOAD_KEYS).getTimeInMillis() <= late + 5000);
    }

    @Test
    public void nightEventsMoveTo4() {
        // With a one-hour window the moved time must be within 30 min of 04:00.
        long window = HOUR;
        Calendar late = at(begin + 19 * HOUR + HOUR / 2);
        // begin + 19.5 h is 23:30, which moves to the next day's 04:00.
        Prefs.modifyForNextDayAlarm(late, Prefs.FLAG_LOAD_KEYS, window);
        long nextBegin = begin + 24 * HOUR;
        assertTrue(Math.abs(late.getTimeInMillis() - nextBegin) <= window / 2);

        Calendar early = at(begin - 2 * HOUR);
        // 02:00, two hours before today's 04:00, moves forward to today's 04:00.
        Prefs.modifyForNextDayAlarm(early, Prefs.FLAG_LOAD_IMAGE, window);
        assertTrue(Math.abs(early.getTimeInMillis() - begin) <= window / 2);

        Calendar change = at(begin + 19 * HOUR + HOUR / 2);
        // A change event is left where it was even at night.
        Prefs.modifyForNextDayAlarm(change, Prefs.FLAG_CHANGE, window);
        assertEquals(begin + 19 * HOUR + HOUR / 2, change.getTimeInMillis());
    }

    @Test
    public void nightHours() {
        // isEventAtNight counts 23:00 and 04:30 as night and 05:00 and 22:00 as day.
        assertTrue(Prefs.isEventAtNight(at(begin + 19 * HOUR)));
        assertTrue(Prefs.isEventAtNight(at(begin + HOUR / 2)));
        assertFalse(Prefs.isEventAtNight(at(begin + HOUR)));
        assertFalse(Prefs.isEventAtNight(at(begin + 18 * HOUR)));

        // isNightTime takes an hour of day: 7 and 23 are night, 8 and 22 are not.
        assertTrue(Prefs.isNightTime(7));
        assertFalse(Prefs.isNightTime(8));
        assertFalse(Prefs.isNightTime(22));
        assertTrue(Prefs.isNightTime(23));
    }

    @Test
    public void intervalFromSetting() {
        // No change setting and an empty one both give 0; "4" gives five hours.
        assertEquals(0, Prefs.calculateIntervalOfAlarm(app()));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("change", "").commit();
        assertEquals(0, Prefs.calculateIntervalOfAlarm(app()));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("change", "4").commit();
        assertEquals(INTERVAL, Prefs.calculateIntervalOfAlarm(app()));
    }
}
