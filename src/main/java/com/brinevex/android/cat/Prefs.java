package com.brinevex.android.cat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Holds all methods for reading and writing to shared preferences, as well as those dealing with
 * Calendar and SharedPreferences.
 */

public class Prefs {
    /**
     * The key for the value of the user's wallpaper change time interval preference.
     */
    public static final String INTERVAL_PREFERENCE = "change";
    public static final String BACKGROUND_BATTERY_MESSAGE = "Background battery";
    public static final String BACKGROUND_DATA_MESSAGE = "Background data";
    /**
     * Event types used when scheduling the next alarm.
     */
    public static final int FLAG_CHANGE = 0;
    public static final int FLAG_LOAD_IMAGE = 1;
    public static final int FLAG_LOAD_KEYS = 2;
    public static final int FLAG_DO_NOTHING = -1;
    /**
     * The earliest hour to start scheduling alarm on device time.
     */
    public static final int FIRST_HOUR = 4;
    /**
     * The latest hour to start scheduling alarm on device time
     */
    public static final int LAST_HOUR = 23;
    /**
     * 10 seconds
     * Minimum span used for randomizing download events
     */
    public static final long MINIMUM_DOWNLOAD_INTERVAL = 10000L;
    /**
     * 20 hours, divided among the daily wallpaper changes
     */
    public static final long WAKE_INTERVAL = 72000000L;
    /**
     * 22 hours, or 10pm
     */
    static final int NIGHT_START = 22;
    /**
     * 8 hours, or 8am
     */
    static final int DAYLIGHT_START = 8;

    public static String numberOfWallpaperChanges(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a string. The default "0" makes calculateIntervalOfAlarm return 0.
        return prefs.getString(Prefs.INTERVAL_PREFERENCE, "0");
    }

    /**
     * returns a {@code Calendar} instance set for the first hour of alarm. Shared by
     * {@code timeSinceBeginning}, {@code momentOfNextChange}, and {@code
     * setTimeOfNextEvent}
     *
     * @return a <code>Calendar</code> instance set to {@code FIRST_HOUR} hours
     */
    public static Calendar setBeginningOfDay() {
        // Today's date in the default time zone at 04:00:00.000.
        Calendar beginningOfDay = Calendar.getInstance();
        beginningOfDay.set(Calendar.HOUR_OF_DAY, Prefs.FIRST_HOUR);
        beginningOfDay.set(Calendar.MINUTE, 0);
        beginningOfDay.set(Calendar.SECOND, 0);
        beginningOfDay.set(Calendar.MILLISECOND, 0);
        return beginningOfDay;
    }

    /**
     * Returns the time difference in milliseconds of {@code millisOfEvent} and
     * {@code FIRST_HOUR} in local time.
     *
     * @return <code>time of event</code> - <code>time of first change</code> (milliseconds)
     */
    public static long timeSinceBeginning(long millisOfEvent) {
        return millisOfEvent - setBeginningOfDay().getTimeInMillis();
    }

    /**
     * The number of whole intervals that have transpired since {@code FIRST_HOUR}.
     *
     * @param milliSeconds The current time in milliseconds since the epoch
     * @param interval     the time between each alarm event
     * @return how many changes have elapsed
     */
    public static int intervalsInPast(long milliSeconds, long interval) {
        // Integer division truncates toward zero. Before FIRST_HOUR, a negative span such as -3 h
        // / 5 h still gives 0, so the 04:00 slot counts as already past.
        return (int) (timeSinceBeginning(milliSeconds) / interval);
    }

    /**
     * Retrieves the next moment of the current day's alarm schedule that does alarm
     * events. Should
     * not be called between {@code LAST_HOUR} and {@code FIRST_HOUR}.
     *
     * @return The time in milliseconds of the next one on the current day's schedule.
     */
    public static long momentOfNextChange(long milliSeconds, long interval) {
        long millis = setBeginningOfDay().getTimeInMillis();
        // Example: at 10:30 with a 5 h interval, 6.5 h have passed, which is 1 whole interval. The
        // next change is 04:00 + 2 * 5 h = 14:00.
        millis += ((intervalsInPast(milliSeconds, interval) + 1) * interval);
        return millis;
    }

    /**
     * Returns how close the next wallpaper change occurs from a point in time
     *
     * @return milliseconds of proximity of next wallpaper change
     */
    public static long timeUntilNextChange(long milliSeconds, long interval) {
        return momentOfNextChange(milliSeconds, interval) - milliSeconds;
    }

    public static Calendar setTimeOfNextEvent(long milliSeconds, long interval, int nextEvent) {
        Calendar nextEventTimeCal = setBeginningOfDay();
        long futureEventTime = momentOfNextChange(milliSeconds, interval);
        long millisUntilNextChange =
                timeUntilNextChange(milliSeconds, interval);
        if (nextEvent == FLAG_CHANGE) {
            nextEventTimeCal.setTimeInMillis(futureEventTime);
            return nextEventTimeCal;
        }
        if (nextEvent == FLAG_LOAD_IMAGE) {
            int selectedOffset;
            if (millisUntilNextChange >= MINIMUM_DOWNLOAD_INTERVAL) {
                // nextInt's upper bound is exclusive, so +1 allows the change moment itself. The
                // int cast holds because the span is at most one interval of 20 h, or 72,000,000
                // ms.
                selectedOffset =
                        ThreadLocalRandom.current().nextInt(0, (int) (millisUntilNextChange + 1));
            } else {
                // With less than 10 s left, the download may land up to 10 s away, even after the
                // change.
                selectedOffset = ThreadLocalRandom.current().nextInt(0, (int)
                        MINIMUM_DOWNLOAD_INTERVAL + 1);
            }
            futureEventTime = milliSeconds + selectedOffset;

        } else if (nextEvent == Prefs.FLAG_LOAD_KEYS) {
            int intervalOfAlarm;
            int selectedOffset;
            // Keys are scheduled within the first half of the remaining time, or within 5 s when
            // that half is under 10 s.
            if (millisUntilNextChange / 2 >= Prefs.MINIMUM_DOWNLOAD_INTERVAL) {
                intervalOfAlarm = (int) millisUntilNextChange / 2;
                selectedOffset = ThreadLocalRandom.current().nextInt(0, intervalOfAlarm + 1);
            } else {
                selectedOffset = ThreadLocalRandom.current().nextInt(0, (int)
                        Prefs.MINIMUM_DOWNLOAD_INTERVAL / 2 + 1);
            }
            futureEventTime = milliSeconds + selectedOffset;
        }
        // FLAG_DO_NOTHING or any other value keeps the next change moment, like FLAG_CHANGE.
        nextEventTimeCal.setTimeInMillis(futureEventTime);
        return nextEventTimeCal;
    }

    public static void modifyForNextDayAlarm(Calendar timeOfNextAlarm, int nextEvent, long interval) {
        int nextHour = timeOfNextAlarm.get(Calendar.HOUR_OF_DAY);
        // Change events are never moved. Other events in hour 23 go to 04:00 next day, and events
        // before 04:00 go to 04:00 today. Seconds and milliseconds are kept.
        if (nextEvent != Prefs.FLAG_CHANGE) {
            if (nextHour == LAST_HOUR) {
                timeOfNextAlarm.add(Calendar.DAY_OF_MONTH, 1);
                timeOfNextAlarm.set(Calendar.HOUR_OF_DAY, Prefs.FIRST_HOUR);
                timeOfNextAlarm.set(Calendar.MINUTE, 0);
            } else if (nextHour < FIRST_HOUR) {
                timeOfNextAlarm.set(Calendar.HOUR_OF_DAY, Prefs.FIRST_HOUR);
                timeOfNextAlarm.set(Calendar.MINUTE, 0);
            }
            // This also catches events that were already in hour 4, so every event at FIRST_HOUR
            // is jittered.
            if (timeOfNextAlarm.get(Calendar.HOUR_OF_DAY) == FIRST_HOUR) {
                randomizeMomentOfEvent(timeOfNextAlarm, interval);
            }
        }
    }

    /**
     * Moves time of event randomly by up to half an interval ahead or behind.
     * @param timeOfEvent calendar of the event to move
     * @param interval    the time between each alarm event
     */
    public static void randomizeMomentOfEvent(Calendar timeOfEvent, long interval) {
        long momentOfEvent = timeOfEvent.getTimeInMillis();
        // Inclusive range from -interval/2 to +interval/2. Example: a 5 h interval gives up to
        // ±9,000,000 ms, so the event may move to before 04:00.
        int nextTimeOffset = ThreadLocalRandom.current().nextInt((int) -(interval / 2), (int)
                (interval / 2) + 1);
        momentOfEvent += nextTimeOffset;
        timeOfEvent.setTimeInMillis(momentOfEvent);
    }

    /**
     * Checks if a calendar instance represents an alarm event from
     * {@code LAST_HOUR} up to and including {@code FIRST_HOUR}.
     *
     * @param alarmEvent a Calendar instance to check
     * @return true if {@code alarmEvent} represents an event
     * in hour 23 or at or before hour 4.
     */
    public static boolean isEventAtNight(Calendar alarmEvent) {
        int hour = alarmEvent.get(Calendar.HOUR_OF_DAY);
        // All of hour 4, such as 04:59, counts as night.
        return hour == LAST_HOUR || hour <= FIRST_HOUR;
    }

    public static long calculateIntervalOfAlarm(Context context) {
        long intervalOfAlarm = 0;
        String wallpaperChangesString = numberOfWallpaperChanges(context);
        if (!wallpaperChangesString.equals("0") && !wallpaperChangesString.equals("")) {
            // Spreads 20 waking hours evenly. Example: "4" gives 18,000,000 ms, which is 5 h. A
            // non-numeric value throws NumberFormatException. A result of 0 must not reach
            // intervalsInPast, which divides by it.
            intervalOfAlarm = WAKE_INTERVAL / Integer.parseInt(wallpaperChangesString);
        }
        return intervalOfAlarm;
    }

    public static int getDrawableId(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("Paper", 0);
    }

    public static void saveDrawableId(Context context, int currentDrawableId) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Example: with 10 links, saving 10 stores 0. With no readable links list, 0 is stored.
        String[] links = UI.linksArray(context);
        if (links == null || currentDrawableId >= links.length)
            currentDrawableId = 0;
        prefs.edit().putInt("Paper", currentDrawableId).apply();
    }

    public static boolean getWiFiPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("wifi", true);
    }

    public static void saveDownloadIdForImage(Context context, long downloadId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("DownloadIdImage", downloadId).apply();
    }

    public static long getDownloadIdForImage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("DownloadIdImage", 0);
    }

    public static void saveDownloadIdForLinks(Context context, long downloadId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong("DownloadIdLinks", downloadId).apply();
    }

    public static long getDownloadIdForLinks(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("DownloadIdLinks", 0);
    }

    public static void setSpareImageFlag(Context context, boolean onOff) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("SpareImageOn", onOff).apply();
    }

    public static boolean getSpareImageFlag(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("SpareImageOn", false);
    }

    /**
     * Checks if an hour falls in the night.
     *
     * @return True if the hour is before {@code DAYLIGHT_START} or after {@code NIGHT_START},
     * otherwise returns false.
     */
    public static boolean isNightTime(int hour) {
        // Night is hours 0 to 7 and hour 23. Hour 22 is not night, because the test is strictly
        // greater.
        return hour < Prefs.DAYLIGHT_START || hour > Prefs.NIGHT_START;
    }
}
