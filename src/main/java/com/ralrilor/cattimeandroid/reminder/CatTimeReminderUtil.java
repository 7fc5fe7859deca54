/*
 * Builds a fixed table of five reminder configurations keyed by notification ID and registers it
 * with the NoxReminder singleton through init(). The static wrappers below pass only an ID and a
 * time, or only an ID, to NoxReminder. The table is filled by the static initializer, so it is
 * complete before init() or any other static member is first used.
 */
package com.ralrilor.cattimeandroid.reminder;

import com.ralrilor.app.lib.reminder.NoxReminder;
import com.ralrilor.app.lib.reminder.model.Reminder;
import com.ralrilor.app.lib.reminder.utils.ClockTipShowChecker;
import com.ralrilor.app.lib.reminder.utils.ResUtils;
import com.ralrilor.cattimeandroid.R;

import java.util.HashMap;
import java.util.Map;

public class CatTimeReminderUtil {

    //主Notification通知ID
    public static final int NOTIFY_ID_100 = 100;
    //单次通知id
    public static final int SINGLE_NOTIFY_1 = 101;
    public static final int SINGLE_NOTIFY_2= 102;

    //需要更换猫砂通知ID
    public static final int EVERY_DAY_NOTIFY_CHANGE_CAT_LITTER=103;
    public static final int EVERY_DAY_NOTIFY_15=104;

    //存储所有通知ID对应的提醒配置
    private static final Map<Integer, Reminder> reminderMap = new HashMap<>();

    static {
        // All resource strings are read once, during class initialization. Only this entry passes
        // an int array as well as the trailing true flag.
        reminderMap.put(NOTIFY_ID_100, new Reminder(NOTIFY_ID_100
                , ResUtils.getString(R.string.clock_tip_title_type1)
                , ResUtils.getString(R.string.clock_tip_desc_type1)
                , ResUtils.getString(R.string.clock_tip_button_text_type1)
                , R.drawable.app_ic_clock_tip_type1, true, new int[]{10, 0}));

        reminderMap.put(SINGLE_NOTIFY_1, new Reminder(SINGLE_NOTIFY_1
                , ResUtils.getString(R.string.clock_tip_title_type2)
                , ResUtils.getString(R.string.clock_tip_desc_type2)
                , ResUtils.getString(R.string.clock_tip_button_text_type2)
                , R.drawable.app_ic_clock_tip_type2));

        // SINGLE_NOTIFY_1 and SINGLE_NOTIFY_2 use the same type2 title, text, button and icon, and
        // differ only in their ID.
        reminderMap.put(SINGLE_NOTIFY_2, new Reminder(SINGLE_NOTIFY_2
                , ResUtils.getString(R.string.clock_tip_title_type2)
                , ResUtils.getString(R.string.clock_tip_desc_type2)
                , ResUtils.getString(R.string.clock_tip_button_text_type2)
                , R.drawable.app_ic_clock_tip_type2));

        reminderMap.put(EVERY_DAY_NOTIFY_CHANGE_CAT_LITTER,new Reminder(EVERY_DAY_NOTIFY_CHANGE_CAT_LITTER
                , ResUtils.getString(R.string.clock_tip_title_type3)
                , ResUtils.getString(R.string.clock_tip_desc_type3)
                , ResUtils.getString(R.string.clock_tip_button_text_type3)
                , R.drawable.app_ic_clock_tip_type3,true));

        reminderMap.put(EVERY_DAY_NOTIFY_15,new Reminder(EVERY_DAY_NOTIFY_15
                , ResUtils.getString(R.string.clock_tip_title_type4)
                , ResUtils.getString(R.string.clock_tip_desc_type4)
                , ResUtils.getString(R.string.clock_tip_button_text_type4)
                , R.drawable.app_ic_clock_tip_type4,true));
    }

    private CatTimeReminderUtil() {
    }

    public static void init() {
        // Hands NoxReminder the whole table, including IDs that are only ever shown through
        // showTip.
        NoxReminder.getInstance().init(reminderMap);
    }


    /**
     * 开启本地push
     *
     * @param notifyId     本地push ID
     * @param delaySeconds 延迟时间
     */
    public static void startSingleNotify(int notifyId, long delaySeconds) {
        // Converts the delay to an absolute epoch time in milliseconds; for example, a delay of 60
        // gives now + 60000.
        NoxReminder.getInstance().startSingleNotify(notifyId, System.currentTimeMillis() + delaySeconds * 1000);
    }

    public static void startRepeatNotify(int notifyId, long startSecondOfDay) {
        // Adds the offset in milliseconds to the value ClockTipShowChecker.getCurrentDayHour(0, 0)
        // returns; for example, 3600 adds 3600000.
        NoxReminder.getInstance().startRepeatNotify(notifyId, ClockTipShowChecker.getCurrentDayHour(0, 0) + startSecondOfDay * 1000);
    }
    /**
     * 显示提示弹窗
     *
     * @param notifyId notification的ID
     */
    public static void showTip(int notifyId) {
        NoxReminder.getInstance().showTip(notifyId);
    }
}
