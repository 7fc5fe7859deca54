/*
 * Schedules reminder alarms and shows a reminder when one is due. Each start or cancel call
 * updates the notify time stored in shared preferences. It then runs startTask, which re-registers
 * an alarm for every stored reminder id, at most once per four hours unless the timestamp has been
 * reset. When a reminder fires, showTip either opens ClockTipActivity or posts a high-priority
 * notification. That notification is built from RemoteViews filled with the Reminder's icon, texts
 * and button. The two static fields, the last-scheduling time and the foreground flag, are the
 * state shared by these paths.
 */
package com.ralrilor.app.lib.reminder;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ralrilor.app.common.keeplive.KeepWorkHelper;
import com.ralrilor.app.lib.reminder.model.Reminder;
import com.ralrilor.app.lib.reminder.receiver.NotificationCleanReceiver;
import com.ralrilor.app.lib.reminder.tipactivity.ClockTipActivity;
import com.ralrilor.app.lib.reminder.utils.AppUtils;
import com.ralrilor.app.lib.reminder.utils.ClockNotifyAlarmFactory;
import com.ralrilor.app.lib.reminder.utils.ClockTipArgsProvider;
import com.ralrilor.app.lib.reminder.utils.ClockTipShowChecker;
import com.ralrilor.app.lib.reminder.utils.LaunchUtils;
import com.ralrilor.app.lib.reminder.utils.LogUtils;
import com.ralrilor.app.lib.reminder.utils.NotificationUtil;
import com.ralrilor.app.lib.reminder.utils.SharedPreferencesUtils;
import com.ralrilor.cattimeandroid.R;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ReminderUtil {
    /**
     * Wall-clock time of the last full re-registration; a value of 0 forces the next
     * startAlarmTask to run, because the gap from now is then far above four hours.
     */
    private static final AtomicLong sLastSetAlarmTime = new AtomicLong(0L);//上一次设置闹钟的时间

    private ReminderUtil() {
    }

    /**
     * 初始化任务
     */
    public static void startScheduleTask() {
        LogUtils.w("startScheduleTask");
        startTask();
    }


    /**
     * 单次通知
     */
    public static void startSingleNotify(int notifyId, long clockTimeInMill/*时间戳*/) {
        LogUtils.d("startSingleNotify: " + notifyId + "----" + clockTimeInMill);
        // Cancel first so the old stored time and alarm for this id are cleared; resetting the
        // timestamp to 0 matters because, if alarms were set 10 minutes ago, the gap of 600,000 ms
        // is under 14,400,000 ms and the new time would not be scheduled.
        cancelSingleNotify(notifyId);
        SharedPreferencesUtils.putNotifyTime(notifyId, clockTimeInMill);
        sLastSetAlarmTime.set(0L);
        startTask();
    }

    /**
     * 取消定时通知
     */
    public static void cancelSingleNotify(int notifyId) {
        LogUtils.d("cancelSingleNotify:" + notifyId);
        SharedPreferencesUtils.clearNotifyTime(notifyId);
        ClockNotifyAlarmFactory.cancelNotifyByNotifyId(notifyId);
    }

    /**
     * 重复通知
     */
    public static void startRepeatNotify(int notifyId, long clockTimeInMill/*时间戳*/) {
        // Runs exactly the same steps as startSingleNotify: cancel, store the time, reset the
        // timestamp, then reschedule.
        LogUtils.d("startRepeatNotify: " + notifyId + "----" + clockTimeInMill);
        cancelSingleNotify(notifyId);
        SharedPreferencesUtils.putNotifyTime(notifyId, clockTimeInMill);
        sLastSetAlarmTime.set(0L);
        startTask();
    }


    /**
     * Nothing is scheduled while AppUtils.getApp() returns null; alarms are set before the work
     * service is started, and exceptions from the work service are caught so they do not reach the
     * caller.
     */
    public static void startTask() {
        Application app = AppUtils.getApp();
        if (app != null) {
            startAlarmTask();
            try {
                KeepWorkHelper.getInstance().startWorkService(app);
            } catch (Exception e) {
            }
        }
    }

    private static void startAlarmTask() {
        // 4 * 60 * 60 * 1000 = 14,400,000 ms; Math.abs makes a clock that moved backwards by more
        // than that also trigger a re-registration.
        boolean shouldRestartAlarmTask = Math.abs(System.currentTimeMillis() - sLastSetAlarmTime.get())
                > 4 * 60 * 60 * 1000/*4小时*/;//是否应该重启闹钟任务
        if (shouldRestartAlarmTask) {
            LogUtils.w("startAlarmTask 重新设置闹钟了===========");
            // The time is recorded before the map is read, so a pass that finds no map still
            // counts, and calls within the next four hours skip.
            sLastSetAlarmTime.set(System.currentTimeMillis());
            //获取本地sp中保存的闹钟列表,逐个重新设置闹钟
            Map<Integer, Reminder> map = NoxReminder.getInstance().getReminderMap();
            if (map == null) {
                LogUtils.w("map==null");
                return;
            }
            LogUtils.w("map size---" + map.size());
            Set<Map.Entry<Integer, Reminder>> entrySet = map.entrySet();
            // Only the keys are used; the alarm factory schedules each one by its notify id.
            for (Map.Entry<Integer, Reminder> entry : entrySet) {
                ClockNotifyAlarmFactory.startNotifyByNotifyId(entry.getKey());
            }
        }
    }

    /**
     * 是否在前台也可以显示弹窗
     */
    public static boolean CAN_SHOW_FOREGROUND = false;

    /**
     * 显示弹窗提醒
     */
    public static void showTip(int notifyId) {
        LogUtils.w("showTip: can show " + notifyId);
        Context context = AppUtils.getApp();
        // When the app is in the foreground and the flag is false, nothing is shown at all, not
        // even a notification.
        boolean canShow = CAN_SHOW_FOREGROUND || !AppUtils.isForeground();
        if (!canShow) {
            LogUtils.w("showTip: can not show cause app is foreground");
            return;
        }


        boolean hasProtectPer = ClockTipShowChecker.hasProtectPer();
        if (hasProtectPer) {
            LogUtils.w("showTip: should show activity");
            // FLAG_ACTIVITY_NEW_TASK is required because the context is the Application rather
            // than an Activity; if the start throws, the notification path is used instead.
            Intent intent = new Intent(context, getTargetClass());
            intent.putExtra("notify_id", notifyId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                LogUtils.w("showTip: show activity");
            } catch (Exception e) {
                showNotification(context, notifyId);
                LogUtils.w("showTip: show activity error, we have to show notification");
            }

        } else {
            showNotification(context, notifyId);
            LogUtils.w("showTip: show notification");
        }
    }


    /**
     * Any exception while building or posting is logged, and no notification appears.
     */
    private static void showNotification(final Context context, final int notifyId) {
        try {
            NotificationUtil.createNotificationChannel(context);

            int activityFlags;
            int pendingFlags;
            // From Android 12 (S), every PendingIntent must state its mutability, so
            // FLAG_IMMUTABLE is added there. UPDATE_CURRENT refreshes the extras of an existing
            // matching intent, while CANCEL_CURRENT replaces it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                activityFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
            } else {
                activityFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT;
            }


            // Full-screen intent that opens the tip activity with "notify_id"; it uses request
            // code 1 for every reminder.
            PendingIntent pendingIntent = PendingIntent.getActivities(context, 1, new Intent[]{
                    new Intent(context, getTargetClass()) {
                        {
                            putExtra("notify_id", notifyId);
                            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
            }, pendingFlags);

            Pair<RemoteViews, RemoteViews> pair = initRemoteView(context, notifyId, activityFlags, pendingFlags);

            RemoteViews remoteViews = pair.first;
            RemoteViews bigRemoteViews = pair.second;

            NotificationCompat.Builder builder = NotificationUtil.createBuilder(context)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setCustomContentView(remoteViews)
                    .setFullScreenIntent(pendingIntent, true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), activityFlags))
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            // Only non-null on Android 12 and above; see the version split in initRemoteView.
            if (bigRemoteViews != null) {
                builder.setCustomBigContentView(pair.second);
            }

            Notification notification = builder.build();

            // Posting with notifyId as the notification id replaces any earlier notification for
            // the same reminder.
            NotificationUtil.getNotificationManager(context).notify(notifyId, notification);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }


    /**
     * Android 12+ gets the small layout collapsed and the big one expanded; Android 9 and below
     * gets only the small layout; Android 10 and 11 use the big layout, with its close button, as
     * the sole content view.
     */
    private static Pair<RemoteViews, RemoteViews> initRemoteView(Context context, int notifyId, int activityFlags, int pendingFlags) {

        Intent launchIntent = LaunchUtils.getLaunchIntent();
        // Using notifyId as the request code, together with the per-reminder data URI, keeps the
        // PendingIntents of different reminders apart.
        launchIntent.putExtra("notifyId", notifyId);
        launchIntent.setData(ClockTipArgsProvider.getArgsByNotifyId(notifyId));
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notifyId,
                launchIntent,
                activityFlags);


        // Close-button broadcast; only the big layout wires it, to iv_close.
        Intent intent = new Intent(context, NotificationCleanReceiver.class);
        intent.putExtra("notifyId", notifyId);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context,
                notifyId,
                intent,
                pendingFlags);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new Pair<>(getSmallRemoteViews(context, notifyId, pendingIntent), getBigRemoteViews(context, notifyId, pendingIntent, cancelPendingIntent));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return new Pair<>(getSmallRemoteViews(context, notifyId, pendingIntent), null);
        } else {
            return new Pair<>(getBigRemoteViews(context, notifyId, pendingIntent, cancelPendingIntent), null);
        }
    }

    private static RemoteViews getSmallRemoteViews(Context context, int notifyId, PendingIntent pendingIntent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_reminder_tip_small);
        initRemoteView(remoteViews, notifyId, true, pendingIntent);
        return remoteViews;
    }

    private static RemoteViews getBigRemoteViews(Context context, int notifyId, PendingIntent pendingIntent, PendingIntent cancelPendingIntent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_reminder_tip);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, cancelPendingIntent);
        initRemoteView(remoteViews, notifyId, false, pendingIntent);
        return remoteViews;
    }

    private static void initRemoteView(RemoteViews remoteViews, int notifyId, boolean isSmall, PendingIntent pendingIntent) {
        // With no Reminder stored for this id, the views keep the layout's defaults, yet the
        // notification is still posted.
        Reminder reminder = NoxReminder.getInstance().getReminderMap().get(notifyId);
        if (reminder == null) return;
        remoteViews.setImageViewResource(R.id.iv_big_icon, reminder.getIcon());
        // The small layout never gets a title set.
        if (!isSmall) {
            remoteViews.setTextViewText(R.id.tv_title, reminder.getTitle());
        }
        remoteViews.setTextViewText(R.id.tv_desc, reminder.getContent());

        remoteViews.setTextViewText(R.id.tv_join, reminder.getButtonText());
        // The button both shows the reminder's text and opens the launch intent.
        remoteViews.setOnClickPendingIntent(R.id.tv_join, pendingIntent);
    }


    /**
     * Single place that names the activity used by both showTip and the full-screen intent.
     */
    private static Class<?> getTargetClass() {
        return ClockTipActivity.class;
    }

}
