/*
 * Exposes the reminder library through one shared instance: the reminder map is saved in shared
 * preferences under one key, and every scheduling or display call is passed straight to
 * ReminderUtil. Calling init stores the map and then starts scheduling. When scheduling runs, it
 * reads the stored map back through getReminderMap, so reminders must be stored before their
 * alarms can be set.
 */
package com.ralrilor.app.lib.reminder;

import com.ralrilor.app.lib.reminder.model.Reminder;
import com.ralrilor.app.lib.reminder.utils.LogUtils;
import com.ralrilor.app.lib.reminder.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class NoxReminder {
    /**
     * Holder-class idiom: INSTANCE is created when getInstance first touches this class, and the
     * JVM's class initialisation makes sure it is built exactly once, even across threads.
     */
    private static class SingleInstance{
        private static final NoxReminder INSTANCE = new NoxReminder();
    }

    public static NoxReminder getInstance() {
        return SingleInstance.INSTANCE;
    }

    /**
     * Shared by init, updateReminderMap and getReminderMap, so all three read and write the same
     * stored map.
     */
    public static final String REMINDER_MAP_KEY = "REMINDER_MAP_KEY";

    private Map<Integer, Reminder> reminderMap = new HashMap<>();

    /**
     * The map is saved before startScheduleTask so that the scheduling pass iterates over the new
     * reminders; a null map fails at size() before anything is stored.
     */
    public void init(Map<Integer, Reminder> reminderList) {
        LogUtils.d("map size " + reminderList.size());
        SharedPreferencesUtils.setMap(REMINDER_MAP_KEY, reminderList);
        ReminderUtil.startScheduleTask();
    }

    /**
     * 设置日志是否打开
     */
    public void setLogEnable(boolean enable) {
        LogUtils.DEBUG = enable;
    }

    /**
     * 是否在前台也可以显示弹窗
     */
    public void setShowForeground(boolean can) {
        ReminderUtil.CAN_SHOW_FOREGROUND = can;
    }

    public void showTip(int notifyId) {
        ReminderUtil.showTip(notifyId);
    }

    public void startSingleNotify(int notifyId, long time) {
        ReminderUtil.startSingleNotify(notifyId, time);
    }

    public void startRepeatNotify(int notifyId, long time) {
        ReminderUtil.startRepeatNotify(notifyId, time);
    }

    public void cancelSingleNotify(int notifyId) {
        ReminderUtil.cancelSingleNotify(notifyId);
    }


    /**
     * The result comes from shared preferences on every call, so it reflects the last map written
     * under REMINDER_MAP_KEY.
     */
    public Map<Integer, Reminder> getReminderMap() {
        if (reminderMap == null) {
            reminderMap = SharedPreferencesUtils.getReminderMap(REMINDER_MAP_KEY);
        }
        return SharedPreferencesUtils.getReminderMap(REMINDER_MAP_KEY);
    }

    /**
     * Only overwrites the stored map; no alarms are scheduled or cancelled here.
     */
    public void updateReminderMap(Map<Integer, Reminder> reminderMap){
        SharedPreferencesUtils.setMap(REMINDER_MAP_KEY, reminderMap);
    }
}
