package com.ralrilor.app.lib.reminder.utils;

import android.net.Uri;

public class ClockTipArgsProvider {
    private ClockTipArgsProvider() {

    }

    public static Uri getArgsByNotifyId(int notifyId) {
        return Uri.parse("notification" + "://" +
                "notification" + "/" + notifyId);
    }
}
