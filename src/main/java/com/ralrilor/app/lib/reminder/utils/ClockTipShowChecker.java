/*
 * Answers whether a reminder's tip may be shown now, using the hour and minute that
 * SharedPreferencesUtils resolves, and whether the notification permission check applies on this
 * device.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class ClockTipShowChecker {
    private ClockTipShowChecker() {

    }

    public static boolean canClockTipShow(int notifyId) {
        int hour = SharedPreferencesUtils.getNotifyHour(notifyId);
        int minute = SharedPreferencesUtils.getNotifyMinute(notifyId);
        if (hour == SharedPreferencesUtils.INVALID_TIME || minute == SharedPreferencesUtils.INVALID_TIME) {
            return false;
        }
        // The window runs one hour from the stored time and includes both ends. For 23:30 the end
        // hour 24 rolls over to 00:30 the next day, since Calendar fields are lenient by default.
        long startTime = getCurrentDayHour(hour, minute);
        long endTime = getCurrentDayHour(hour + 1, minute);
        return System.currentTimeMillis() >= startTime && System.currentTimeMillis() <= endTime;
    }

    public static boolean hasProtectPer() {
        // At API 28 and below this always reports true. Above that it reports true only while
        // notifications are disabled for the app.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return true;
        }
        return !NotificationManagerCompat.from(AppUtils.getApp()).areNotificationsEnabled();
    }

    public static long getCurrentDayHour(int hour, int minute) {
        // Seconds and milliseconds are zeroed so the window starts exactly on the minute.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
