/*
 * Schedules and cancels the daily alarm for a reminder id. The start path picks an hour and
 * minute, taken from a repeating reminder's own time or from the time stored in
 * SharedPreferencesUtils. It builds the next occurrence of that clock time and hands it to
 * BaseAlarm. The cancel path rebuilds BaseAlarm's PendingIntent for the same id so AlarmManager
 * can match it.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.app.AlarmManager;
import android.content.Context;

import com.ralrilor.app.lib.reminder.NoxReminder;
import com.ralrilor.app.lib.reminder.alarm.BaseAlarm;
import com.ralrilor.app.lib.reminder.model.Reminder;

import java.util.Calendar;

public class ClockNotifyAlarmFactory {

    private ClockNotifyAlarmFactory() {

    }

    public static void startNotifyByNotifyId(int notifyId) {
        Reminder reminder = NoxReminder.getInstance().getReminderMap().get(notifyId);
        // An id with no registered reminder schedules nothing.
        if (reminder == null) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        if (reminder.isRepeat() && reminder.hasReminderTime()) {
            int[] time = reminder.getTime();

            cal.set(Calendar.HOUR_OF_DAY, time[0]);
            cal.set(Calendar.MINUTE, time[1]);
            cal.set(Calendar.SECOND, 0);
        } else {
            int hour = SharedPreferencesUtils.getNotifyHour(notifyId);
            int minute = SharedPreferencesUtils.getNotifyMinute(notifyId);
            // If either part is still INVALID_TIME, for example after clearNotifyTime, no time is
            // stored, so nothing is scheduled.
            if (hour == SharedPreferencesUtils.INVALID_TIME
                    || minute == SharedPreferencesUtils.INVALID_TIME) {
                return;
            }
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);

        }

        // A time that is not after now moves to tomorrow; e.g. 09:30 requested at 10:00, or
        // re-armed at 09:30 when its alarm is delivered, fires tomorrow at 09:30.
        if (!cal.after(Calendar.getInstance())) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        new BaseAlarm(notifyId, cal.getTimeInMillis()).start(false);
    }

    public static void cancelNotifyByNotifyId(int notifyId) {
        // AppUtils.getApp throws if AppUtils.init has not run yet.
        AlarmManager am = (AlarmManager) AppUtils.getApp().getSystemService(Context.ALARM_SERVICE);
        am.cancel(BaseAlarm.getPendingIntent(notifyId));
    }
}
