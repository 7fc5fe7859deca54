/*
 * Holds the one notification channel id used here. It creates that channel on Android 8.0 and
 * later and supplies builders bound to it. It also keeps constants for an intent extra key and a
 * daily time.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {
    private static final String CHANNEL_ID = "game_reminder_channel_id";
    private static final String CHANNEL_NAME = "GameReminderChannel";

    public static NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    public static NotificationCompat.Builder createBuilder(Context context) {
        // Builders target CHANNEL_ID. On Android 8.0 and later createNotificationChannel must have
        // run first, or the system will not show the notification.
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public static void createNotificationChannel(Context context) {
        // Below Android 8.0 channels do not exist, so nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelCompat notificationChannelCompat = new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                    .setName(CHANNEL_NAME).build();
            getNotificationManager(context).createNotificationChannel(notificationChannelCompat);
        }

    }

    public static class NotifyId {
        public static final String KEY_NOTIFY_ID = "notify_id";

    }

    public static class NotifyTime {
        /**
         * Together these give a daily time of 10:01.
         */
        public static final int EVERY_DAY_HOUR = 10;
        public static final int EVERY_DAY_MINUTE = 1;
    }

}
