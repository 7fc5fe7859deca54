/*
 * Tests the reminder library as CatTimeReminderUtil sets it up. It covers the stored reminders,
 * the alarms armed through AlarmManager, the notifications posted when an alarm fires, and the tip
 * activity shown instead when notifications are blocked. setUp restarts the app through AppStart
 * and runs CatTimeReminderUtil.init, so each test begins with the app's reminders stored and the
 * main one armed. Alarms are found by the notify_id extra of their PendingIntent and fired by
 * sending that intent, then idling the main looper so the receiver runs. tearDown restores the
 * foreground and logging flags that single tests change.
 */
package com.ralrilor.app.lib.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrilor.app.common.keeplive.KeepWorkHelper;
import com.ralrilor.app.lib.reminder.model.Reminder;
import com.ralrilor.app.lib.reminder.receiver.NotificationCleanReceiver;
import com.ralrilor.app.lib.reminder.service.WorkService;
import com.ralrilor.app.lib.reminder.tipactivity.ClockTipActivity;
import com.ralrilor.app.lib.reminder.utils.AppUtils;
import com.ralrilor.app.lib.reminder.utils.LogUtils;
import com.ralrilor.app.lib.reminder.utils.ResUtils;
import com.ralrilor.app.lib.reminder.utils.ScreenUtils;
import com.ralrilor.app.lib.reminder.utils.SharedPreferencesUtils;
import com.ralrilor.cattimeandroid.R;
import com.ralrilor.cattimeandroid.reminder.CatTimeReminderUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = AppStart.start();
        // The shadow records alarms set through the real AlarmManager API, so tests can read their
        // trigger times and PendingIntents.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CatTimeReminderUtil.init();
    }

    @After
    public void tearDown() {
        NoxReminder.getInstance().setShowForeground(false);
        NoxReminder.getInstance().setLogEnable(true);
    }

    /**
     * Scans every scheduled alarm for the one whose saved intent carries this notify_id; returns
     * null if none is armed, which tests use to check cancellation.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(int notifyId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("notify_id", -1) == notifyId) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the armed alarm as AlarmManager would: its PendingIntent reaches NotifyReceiver. */
    private void fire(int notifyId) throws Exception {
        // Throws a NullPointerException if no alarm is armed for the id, so a missing alarm fails
        // the test here.
        alarmOf(notifyId).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the next hour:minute at second 0, in epoch seconds, moving to tomorrow if that time is
     * not after now. For example, at 10:00:30 nextAt(10, 0) gives tomorrow's 10:00:00.
     * Milliseconds are kept from now and dropped by the division, so comparisons are in whole
     * seconds.
     */
    private static long nextAt(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        if (!cal.after(Calendar.getInstance())) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis() / 1000;
    }

    @Test
    public void startRegistersAppAndWorkService() {
        assertEquals(app, AppUtils.getApp());
        assertEquals(WorkService.class, KeepWorkHelper.workServiceClass);
        // 10 * 60 * 1000 = 600000 ms, a ten-minute interval.
        assertEquals(10 * 60 * 1000, KeepWorkHelper.intervalTime);
    }

    @Test
    public void initStoresRemindersAndArmsTimedOnes() {
        Map<Integer, Reminder> map = NoxReminder.getInstance().getReminderMap();
        // init stores five reminders, but only one of them is armed right away.
        assertEquals(5, map.size());
        assertEquals(ResUtils.getString(R.string.clock_tip_title_type3),
                map.get(CatTimeReminderUtil.EVERY_DAY_NOTIFY_CHANGE_CAT_LITTER).getTitle());
        // only the main reminder has its own time, 10:00
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(nextAt(10, 0), alarmOf(CatTimeReminderUtil.NOTIFY_ID_100).getTriggerAtMs() / 1000);
        // init also starts WorkService, and the recorded intent shows which class was started.
        assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // updateReminderMap replaces the stored map, so removing one entry leaves 4.
        map.remove(CatTimeReminderUtil.SINGLE_NOTIFY_2);
        NoxReminder.getInstance().updateReminderMap(map);
        assertEquals(4, NoxReminder.getInstance().getReminderMap().size());
    }

    @Test
    public void singleNotifyArmsAfterDelayAndCancels() {
        // The delay here is given in seconds: 2 * 3600 = 7200 s. The alarm is expected at second 0
        // of the minute two hours ahead; for example, a call at 13:05:40 expects 15:05:00.
        long at = System.currentTimeMillis() + 2 * 3600 * 1000L;
        CatTimeReminderUtil.startSingleNotify(CatTimeReminderUtil.SINGLE_NOTIFY_1, 2 * 3600);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(at);
        assertEquals(nextAt(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)),
                alarmOf(CatTimeReminderUtil.SINGLE_NOTIFY_1).getTriggerAtMs() / 1000);

        // Cancelling removes the alarm and resets the stored hour to INVALID_TIME.
        NoxReminder.getInstance().cancelSingleNotify(CatTimeReminderUtil.SINGLE_NOTIFY_1);
        assertNull(alarmOf(CatTimeReminderUtil.SINGLE_NOTIFY_1));
        assertEquals(SharedPreferencesUtils.INVALID_TIME, SharedPreferencesUtils.getNotifyHour(CatTimeReminderUtil.SINGLE_NOTIFY_1));
    }

    @Test
    public void repeatNotifyArmsAtSecondOfDay() {
        // The second argument is seconds since midnight: 15 * 3600 + 30 * 60 = 55800, which is
        // 15:30.
        CatTimeReminderUtil.startRepeatNotify(CatTimeReminderUtil.EVERY_DAY_NOTIFY_15, 15 * 3600 + 30 * 60);
        assertEquals(nextAt(15, 30), alarmOf(CatTimeReminderUtil.EVERY_DAY_NOTIFY_15).getTriggerAtMs() / 1000);
    }

    @Test
    public void alarmShowsNotificationInWindowAndClearsOneShot() throws Exception {
        int id = CatTimeReminderUtil.SINGLE_NOTIFY_1;
        // ReminderUtil takes a time in milliseconds, unlike CatTimeReminderUtil's delay in
        // seconds. Arming it for now means firing at once lands inside the window in which a
        // notification is shown.
        ReminderUtil.startSingleNotify(id, System.currentTimeMillis());
        fire(id);
        Notification posted = shadowOf(notifications).getNotification(id);
        assertNotNull(posted);
        // The collapsed view uses the small tip layout and the expanded view uses the full one.
        assertEquals(R.layout.activity_reminder_tip_small, posted.contentView.getLayoutId());
        assertEquals(R.layout.activity_reminder_tip, posted.bigContentView.getLayoutId());
        // a one-shot is not armed again and its time is gone
        assertEquals(SharedPreferencesUtils.INVALID_TIME, SharedPreferencesUtils.getNotifyHour(id));

        // the close button's broadcast removes it
        app.sendBroadcast(new Intent(app, NotificationCleanReceiver.class).putExtra(NotificationCleanReceiver.NOTIFY_ID, id));
        // The main looper is idled so that NotificationCleanReceiver handles the broadcast before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(id));
    }

    @Test
    public void alarmOutsideWindowShowsNothingButRepeatIsReArmed() throws Exception {
        int id = CatTimeReminderUtil.EVERY_DAY_NOTIFY_CHANGE_CAT_LITTER;
        // Armed for two hours ago, so firing posts nothing, yet the repeating reminder is armed
        // again and a valid hour stays stored.
        ReminderUtil.startRepeatNotify(id, System.currentTimeMillis() - 2 * 3600 * 1000L);
        PendingIntent first = alarmOf(id).operation;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(first);
        // Cancelling first means the non-null check below can only find an alarm that was armed
        // anew.
        assertNull(alarmOf(id));
        // The PendingIntent can still be sent, because AlarmManager.cancel removes the alarm but
        // leaves the PendingIntent usable.
        first.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(id));
        assertNotNull(alarmOf(id));
        assertTrue(SharedPreferencesUtils.getNotifyHour(id) >= 0);
    }

    @Test
    public void dailyAlarmDeliveredAtItsMinuteIsArmedForTomorrow() throws Exception {
        int id = CatTimeReminderUtil.NOTIFY_ID_100;
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        TimeZone saved = TimeZone.getDefault();
        // a zone in which it is now 10:00:00.000, the main reminder's own time
        TimeZone.setDefault(new SimpleTimeZone((int) (10 * 3600 * 1000L - now % day), "at10"));
        try {
            fire(id);
            // Compared in whole minutes: the alarm delivered at its own minute is armed one day
            // later, not again for the same minute.
            assertEquals((now + day) / 60000, alarmOf(id).getTriggerAtMs() / 60000);
        } finally {
            // The default zone is restored even if an assertion fails, so later tests keep the
            // real zone.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void tipWaitsForBackgroundUnlessForegroundAllowed() throws Exception {
        int id = CatTimeReminderUtil.SINGLE_NOTIFY_2;
        // While the game activity is set up and resumed, showTip posts nothing until
        // setShowForeground(true) is called.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        CatTimeReminderUtil.showTip(id);
        assertNull(shadowOf(notifications).getNotification(id));

        NoxReminder.getInstance().setShowForeground(true);
        CatTimeReminderUtil.showTip(id);
        assertNotNull(shadowOf(notifications).getNotification(id));
        game.pause().stop().destroy();
    }

    @Test
    public void blockedNotificationsShowTheTipActivity() {
        // With notifications disabled, showTip starts ClockTipActivity with the notify_id and
        // posts no notification.
        shadowOf(notifications).setNotificationsEnabled(false);
        CatTimeReminderUtil.showTip(CatTimeReminderUtil.SINGLE_NOTIFY_1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockTipActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CatTimeReminderUtil.SINGLE_NOTIFY_1, started.getIntExtra("notify_id", -1));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void tipActivityShowsReminderAndOpensGame() {
        // For EVERY_DAY_NOTIFY_15 the tip shows the type4 title and button text. Tapping join
        // opens UnityPlayerActivity with the data URI checked below and finishes the tip.
        Intent intent = new Intent(app, ClockTipActivity.class).putExtra("notify_id", CatTimeReminderUtil.EVERY_DAY_NOTIFY_15);
        ActivityController<ClockTipActivity> controller = Robolectric.buildActivity(ClockTipActivity.class, intent).setup();
        ClockTipActivity tip = controller.get();
        assertEquals(ResUtils.getString(R.string.clock_tip_title_type4), ((android.widget.TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ResUtils.getString(R.string.clock_tip_button_text_type4), ((android.widget.TextView) tip.findViewById(R.id.tv_join)).getText().toString());

        tip.findViewById(R.id.tv_join).performClick();
        Intent open = shadowOf(tip).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notification://notification/104", open.getDataString());
        assertTrue(tip.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void tipActivityClosesByButtonAndHomeKeyOnly() {
        Intent intent = new Intent(app, ClockTipActivity.class).putExtra("notify_id", CatTimeReminderUtil.SINGLE_NOTIFY_1);
        ActivityController<ClockTipActivity> first = Robolectric.buildActivity(ClockTipActivity.class, intent).setup();
        first.get().findViewById(R.id.iv_close).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        ActivityController<ClockTipActivity> second = Robolectric.buildActivity(ClockTipActivity.class, intent).setup();
        // A "recentapps" reason leaves the tip open; only "homekey" finishes it.
        second.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.get().isFinishing());
        second.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
    }

    @Test
    public void reminderJsonRoundTripKeepsEveryField() {
        Map<Integer, Reminder> map = new HashMap<>();
        // The arguments are, in order: id 7, title, content, button text, icon, repeat and the
        // time {21, 45}. Each is checked below after the map is stored and read back.
        map.put(7, new Reminder(7, "t", "c", "b", R.drawable.app_ic_clock_tip_type1, true, new int[]{21, 45}));
        NoxReminder.getInstance().updateReminderMap(map);
        Reminder back = NoxReminder.getInstance().getReminderMap().get(7);
        assertEquals("t|c|b", back.getTitle() + "|" + back.getContent() + "|" + back.getButtonText());
        assertEquals(R.drawable.app_ic_clock_tip_type1, back.getIcon());
        assertTrue(back.isRepeat());
        assertEquals(45, back.getTime()[1]);
        // a repeating reminder with its own time ignores the stored one
        SharedPreferencesUtils.putNotifyTime(7, new int[]{1, 0});
        assertEquals(21, SharedPreferencesUtils.getNotifyHour(7));
    }

    @Test
    public void settingsAndResourceHelpers() {
        // Turning logging off clears LogUtils.DEBUG; tearDown turns it back on for the other
        // tests.
        NoxReminder.getInstance().setLogEnable(false);
        assertFalse(LogUtils.DEBUG);

        assertEquals("Play time", ResUtils.getString(R.string.clock_tip_title_type4));
        assertEquals(app.getResources().getStringArray(android.R.array.emailAddressTypes).length,
                ResUtils.getStringArray(android.R.array.emailAddressTypes).length);
        assertEquals(0xFF000000, ResUtils.getColor(android.R.color.black));
        assertTrue(ResUtils.getDimension(android.R.dimen.app_icon_size) > 0);
        assertNotNull(ResUtils.getDrawable(R.drawable.icon_notification));
        assertTrue(ScreenUtils.getScreenWidth() > 0);
        // dp2px multiplies by the display density, so 200 dp is 200 * density px, checked within
        // 0.01.
        assertEquals(200 * app.getResources().getDisplayMetrics().density, ScreenUtils.dp2px(200), 0.01f);
    }
}
