/*
 * Schedules a system alarm that, when it fires, sends a broadcast to NotifyReceiver carrying a
 * notification id. Each BaseAlarm holds one id and one epoch time in milliseconds, and logs that
 * time as a readable date when it is constructed. start then sets either a one-shot alarm or a
 * daily repeating one. getPendingIntent is static so other code can rebuild the same PendingIntent
 * for an id. Because the id is the request code and FLAG_UPDATE_CURRENT is set, scheduling an id
 * again replaces that id's earlier alarm instead of adding a second one.
 */
package com.ralrilor.app.lib.reminder.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrilor.app.lib.reminder.receiver.NotifyReceiver;
import com.ralrilor.app.lib.reminder.utils.AppUtils;
import com.ralrilor.app.lib.reminder.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseAlarm {
    /**
     * Wall-clock epoch milliseconds, used with RTC_WAKEUP; if this time is already past,
     * AlarmManager fires the alarm right away.
     */
    private final long timeInMillis;
    private final int notifyId;

    public BaseAlarm(int id, long time) {
        notifyId = id;
        timeInMillis = time;
        printFormatTime();
    }

    public void start(boolean repeat) {
        try {
            AlarmManager sysManager = (AlarmManager) AppUtils.getApp().getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingAlarmIntent = getPendingIntent(notifyId);
            if (repeat) {
                // The first trigger is timeInMillis, then the alarm repeats every INTERVAL_DAY,
                // which is 24 hours.
                sysManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY, pendingAlarmIntent);
            } else {
                sysManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingAlarmIntent);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private void printFormatTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = format.format(new Date(timeInMillis));
        LogUtils.d(dateStr);
    }

    private static Intent getIntent(Context context, int notifyId) {
        Intent intent = new Intent("android.media.action.DISPLAY_CATTOWER_NOTIFICATION");
        intent.addCategory("android.intent.category.DEFAULT");
        // NotifyReceiver reads this "notify_id" extra; the explicit class sends the broadcast only
        // to NotifyReceiver, whatever the action string.
        intent.putExtra("notify_id", notifyId);
        intent.setClass(context.getApplicationContext(), NotifyReceiver.class);
        return intent;
    }

    public static PendingIntent getPendingIntent(int notifyId) {
        Application application = AppUtils.getApp();
        int versionCode = Build.VERSION.SDK_INT;
        //解决Android 12 出现Surpport above SDK Build.VERSION_CODES.S, you should specify either FLAG_IMMUTABLE or FLAG_MUTABLE bar
        return PendingIntent.getBroadcast(application, notifyId, getIntent(application, notifyId),
                versionCode >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
