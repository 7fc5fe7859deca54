/*
 * Handles the alarm broadcast built by BaseAlarm. It reads the id, asks ClockTipShowChecker
 * whether the tip may show, and if so clears the stored notify time and shows the tip through
 * ReminderUtil. Whether or not the tip showed, a reminder in NoxReminder's map that is marked
 * repeating then gets its next alarm scheduled.
 */
package com.ralrilor.app.lib.reminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrilor.app.lib.reminder.NoxReminder;
import com.ralrilor.app.lib.reminder.ReminderUtil;
import com.ralrilor.app.lib.reminder.model.Reminder;
import com.ralrilor.app.lib.reminder.utils.ClockNotifyAlarmFactory;
import com.ralrilor.app.lib.reminder.utils.ClockTipShowChecker;
import com.ralrilor.app.lib.reminder.utils.LogUtils;
import com.ralrilor.app.lib.reminder.utils.SharedPreferencesUtils;

import java.util.Map;

public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("收到要展示的通知的消息了========");
        if (intent != null) {
            doWork(intent);
        }
    }

    private void doWork(Intent intent) {
        // A missing extra gives -1, which still goes to the checker and the map lookup.
        int notifyId = intent.getIntExtra("notify_id", -1);
        try {
            LogUtils.w("doWork: " + notifyId);
            if (ClockTipShowChecker.canClockTipShow(notifyId)) {
                LogUtils.w("doWork: can show");
                SharedPreferencesUtils.clearNotifyTime(notifyId);
                ReminderUtil.showTip(notifyId);
            }
            // This runs even when the tip was suppressed, so a repeating reminder still gets its
            // next alarm; an exception in the steps above skips it.
            setNextAlarm(notifyId);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private void setNextAlarm(int notifyId) {
        Map<Integer, Reminder> reminderMap = NoxReminder.getInstance().getReminderMap();
        Reminder notifyReminder = reminderMap.get(notifyId);
        // Ids that are absent from the map, or whose reminder does not repeat, get no further
        // alarm.
        if (notifyReminder != null && notifyReminder.isRepeat()) {
            LogUtils.w("setNextAlarm: " + notifyId);
            //需要重复提醒的
            ClockNotifyAlarmFactory.startNotifyByNotifyId(notifyId);
        }
    }
}
