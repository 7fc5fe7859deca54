package com.ralrilor.cattimeandroid.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrilor.app.lib.reminder.provider.NoxNotificationProvider;
import com.ralrilor.app.lib.reminder.tipactivity.ClockTipActivity;
import com.ralrilor.app.lib.reminder.utils.AppUtils;
import com.ralrilor.cattimeandroid.R;
import com.ralrilor.cattimeandroid.reminder.CatTimeReminderUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's start, with Unity's part played here: Android hosts the app under Robolectric, and
 * this does what the game's scripts call, printing what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Test
    public void run() throws Exception {
        // Android creates the manifest's provider when the process starts
        Robolectric.setupContentProvider(NoxNotificationProvider.class);
        Application app = AppUtils.getApp();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("app started: " + app.getPackageName());

        // Unity: register the reminders, a one-shot one at the next minute and a daily one at 21:00
        CatTimeReminderUtil.init();
        long delaySeconds = 60 - (System.currentTimeMillis() / 1000) % 60;
        CatTimeReminderUtil.startSingleNotify(CatTimeReminderUtil.SINGLE_NOTIFY_1, delaySeconds);
        CatTimeReminderUtil.startRepeatNotify(CatTimeReminderUtil.EVERY_DAY_NOTIFY_CHANGE_CAT_LITTER, 21 * 3600);
        ShadowAlarmManager.ScheduledAlarm single = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("notify_id", -1);
            System.out.println("alarm armed: reminder " + id + " at " + TIME.format(new Date(alarm.getTriggerAtMs())));
            if (id == CatTimeReminderUtil.SINGLE_NOTIFY_1) {
                single = alarm;
            }
        }

        // the one-shot alarm fires at its time, as AlarmManager would
        long wait = single.getTriggerAtMs() - System.currentTimeMillis();
        System.out.println("waiting " + Math.max(0, wait / 1000) + " s for reminder " + CatTimeReminderUtil.SINGLE_NOTIFY_1 + "'s alarm");
        Thread.sleep(Math.max(0, wait) + 200);
        single.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getNotification(CatTimeReminderUtil.SINGLE_NOTIFY_1);
        View shown = posted.bigContentView.apply(app, null);
        System.out.println("notification shown: " + text(shown, R.id.tv_title) + " - " + text(shown, R.id.tv_desc)
                + " [" + text(shown, R.id.tv_join) + "]");

        // Unity: show a tip now; with notifications blocked it comes as the popup
        shadowOf(notifications).setNotificationsEnabled(false);
        CatTimeReminderUtil.showTip(CatTimeReminderUtil.EVERY_DAY_NOTIFY_15);
        Intent popup = shadowOf(app).getNextStartedActivity();
        ClockTipActivity tip = Robolectric.buildActivity(ClockTipActivity.class, popup).setup().get();
        View root = tip.getWindow().getDecorView();
        System.out.println("popup shown: " + text(root, R.id.tv_title) + " - " + text(root, R.id.tv_desc)
                + " [" + text(root, R.id.tv_join) + "]");

        // the game comes to the front and Unity shows its banners
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        BannerExamplePart.runBanner(game);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
