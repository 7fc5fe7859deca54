/*
 * Cancels the posted notification whose id arrives in the "notifyId" extra.
 */
package com.ralrilor.app.lib.reminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.ralrilor.app.lib.reminder.utils.NotificationUtil;

public class NotificationCleanReceiver extends BroadcastReceiver {
    /**
     * This key is "notifyId", unlike the "notify_id" key used by the alarm and tip intents.
     */
    public static final String NOTIFY_ID = "notifyId";

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifyId = 0;
        if (intent != null) {
            notifyId = intent.getIntExtra(NOTIFY_ID, -1);
        }
        // A null intent leaves 0 and a missing extra gives -1; only positive ids are cancelled, so
        // id 0 is never cancelled here.
        if (notifyId > 0) {
            NotificationManagerCompat notificationManager = NotificationUtil.getNotificationManager(context);
            notificationManager.cancel(notifyId);
        }
    }

}
