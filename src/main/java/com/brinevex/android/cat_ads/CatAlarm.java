/*
 * Works out when the next wallpaper, image or key alarm should fire, and schedules it. The
 * constructor reads the alarm interval and the time since the day's beginning from a Prefs class
 * in another package. It then picks a Calendar either inside the waking day or at its beginning.
 * When that moment falls at night, it resets this package's ad counter. set() registers a one-shot
 * wake-up alarm for that Calendar, and constructPendingIntent turns the action code into a
 * broadcast whose action names the work to do.
 */
package com.brinevex.android.cat_ads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class CatAlarm {

    /**
     * The three action strings let one receiver class tell the alarm kinds apart. Intent equality
     * compares actions, so each kind gets its own PendingIntent even though all of them use
     * request code ALARM_CODE.
     */
    public static final String WALLPAPER_SHOW = "com.brinevex.android.cat.Show";
    public static final String START_DOWNLOAD_IMAGE = "Download image";
    public static final String START_DOWNLOAD_KEYS = "Download keys";
    public static final int ALARM_CODE = 0;

    final int whatToDo;
    /**
     * Stays null unless the interval is positive, and set() treats null as nothing to schedule.
     */
    private Calendar calendar;

    //==============================================================================================
    public CatAlarm(Context context, int toDo) {

        // Read once so that every helper below works from the same instant.
        final long now = System.currentTimeMillis();
        final long interval = com.brinevex.android.cat.Prefs.calculateIntervalOfAlarm(context);
        long millisPastBeginning = com.brinevex.android.cat.Prefs.timeSinceBeginning(now);

        whatToDo = toDo;

        if (interval > 0) {

            // A positive value means the waking day has begun. Otherwise the event is placed from
            // the day's beginning, within a window equal to the larger of the time still to wait
            // and the interval. For example, 2 hours still to wait and a 1-hour interval give a
            // 7,200,000 ms window.
            if (millisPastBeginning > 0) {

                calendar = com.brinevex.android.cat.Prefs.setTimeOfNextEvent(now, interval, whatToDo);

                com.brinevex.android.cat.Prefs.modifyForNextDayAlarm(calendar, whatToDo,
                        com.brinevex.android.cat.Prefs.momentOfNextChange(now, interval) - now);

            } else { // now < beginning

                // Set the beginning of that waking day
                calendar = com.brinevex.android.cat.Prefs.setBeginningOfDay();

                // Randomize the moment of the event
                com.brinevex.android.cat.Prefs.randomizeMomentOfEvent(calendar, Math.max(-millisPastBeginning, interval));
            }

            // This check runs after either branch. A night-time event clears the ad counter kept
            // in this package, so the count restarts from 0.
            if (com.brinevex.android.cat.Prefs.isEventAtNight(calendar)) {

                Prefs.resetAdsCounter(context);
            }
        }
    }

    //==============================================================================================
    public void set(Context context, Class<?> aClass) {

        if (calendar != null) {

            PendingIntent alarmIntent = constructPendingIntent(context, aClass, whatToDo);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // RTC_WAKEUP uses wall-clock time and wakes the device. A later set() with an equal
            // PendingIntent replaces this alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), alarmIntent);
        }
    }

    //==============================================================================================
    public static PendingIntent constructPendingIntent(Context context, Class<?> aClass, int whatToDo) {

        Intent intent = new Intent(context, aClass);

        // FLAG_CHANGE and any unknown code both fall through to the wallpaper action.
        switch (whatToDo) {

            case Prefs.FLAG_LOAD_IMAGE:
                intent.setAction(START_DOWNLOAD_IMAGE);
                break;
            case Prefs.FLAG_LOAD_KEYS:
                intent.setAction(START_DOWNLOAD_KEYS);
                break;
            case Prefs.FLAG_CHANGE:
            default:
                intent.setAction(WALLPAPER_SHOW);
                break;
        }

        // FLAG_IMMUTABLE stops holders of the PendingIntent from filling in the intent.
        // getBroadcast delivers it to the given class as a broadcast, not as an activity start.
        return PendingIntent.getBroadcast(context, ALARM_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
