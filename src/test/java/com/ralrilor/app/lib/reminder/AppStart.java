package com.ralrilor.app.lib.reminder;

import android.app.Application;

import com.ralrilor.app.lib.reminder.provider.NoxNotificationProvider;
import com.ralrilor.app.lib.reminder.utils.AppUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Starts the app as a new process would: Android creates the manifest's NoxNotificationProvider.
 * Robolectric keeps static state between tests, so the once-per-process state is cleared first.
 */
public final class AppStart {
    private AppStart() {
    }

    public static Application start() throws Exception {
        Field init = AppUtils.class.getDeclaredField("sInit");
        init.setAccessible(true);
        init.setBoolean(null, false);
        Field lastAlarm = ReminderUtil.class.getDeclaredField("sLastSetAlarmTime");
        lastAlarm.setAccessible(true);
        ((AtomicLong) lastAlarm.get(null)).set(0L);
        Robolectric.setupContentProvider(NoxNotificationProvider.class);
        return AppUtils.getApp();
    }
}
