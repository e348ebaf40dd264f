/*
 * Schedules one wake-up alarm that broadcasts to a given receiver. The constructor works out the
 * alarm time from the Prefs interval helpers and keeps it in a Calendar, and set() passes that
 * time to the system AlarmManager with a PendingIntent whose action comes from whatToDo. The
 * constructor must run first; when it computed no time, set() does nothing.
 */
package com.brinevex.android.cat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class CatAlarm {
    // Identifies the intent sent by the system alarm manager.
    public static final String WALLPAPER_SHOW = "com.brinevex.android.cat.Show";

    public static final int ALARM_CODE = 0;

    public static final String START_DOWNLOAD_KEYS = "Download keys";
    public static final String START_DOWNLOAD_IMAGE = "Download image";

    /**
     * Stays null when the interval is not positive, which turns set() into a no-op.
     */
    private Calendar calendar;

    final int whatToDo;

    public CatAlarm(Context context, int whatToDo) {

        final long momentOfThisEvent = System.currentTimeMillis();
        final long alarmInterval = Prefs.calculateIntervalOfAlarm(context);
        final long timeSinceBeginningOfDay = Prefs.timeSinceBeginning(momentOfThisEvent);

        this.whatToDo = whatToDo;

        if (alarmInterval > 0) {

            // A value of exactly zero also takes the beginning-of-day path below.
            if (timeSinceBeginningOfDay > 0) {

                // Schedule the next event, adjusted in case it falls on the next day.
                calendar = Prefs.setTimeOfNextEvent(momentOfThisEvent, alarmInterval, whatToDo);

                long momentOfNextEvent = Prefs.momentOfNextChange(momentOfThisEvent, alarmInterval);
                Prefs.modifyForNextDayAlarm(calendar, whatToDo, momentOfNextEvent - momentOfThisEvent);

                return;
            }

            // It is before the beginning of the day: schedule from the beginning of the day.
            calendar = Prefs.setBeginningOfDay();

            // The negated offset is the time still left until the beginning of the day, and the
            // larger of it and the interval is passed on: an offset of -600000 with an interval of
            // 3600000 gives 3600000, while an offset of -7200000 gives 7200000.
            Prefs.randomizeMomentOfEvent(calendar, Math.max(-timeSinceBeginningOfDay, alarmInterval));
        }
    }

    public void set(Context context, Class broadcastReceiverClass) {

        if (calendar != null) {

            PendingIntent alarmIntent =
                    constructPendingIntent(context, broadcastReceiverClass, whatToDo);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device; setting
            // it again with a matching PendingIntent replaces the earlier alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }

    public static PendingIntent constructPendingIntent(
            Context context, Class broadcastReceiverClass, int whatToDo) {

        Intent intent = new Intent(context, broadcastReceiverClass);

        switch (whatToDo) {

            default: // Any other code shows the wallpaper.
                intent.setAction(WALLPAPER_SHOW);
                break;

            case Prefs.FLAG_LOAD_IMAGE:
                intent.setAction(START_DOWNLOAD_IMAGE);
                break;

            case Prefs.FLAG_LOAD_KEYS:
                intent.setAction(START_DOWNLOAD_KEYS);
                break;
        }

        // The request code is always 0 and the component is the same, so these pending intents
        // differ only by action; one alarm per action can be pending at a time.
        return PendingIntent.getBroadcast(context, ALARM_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
