package com.ralrilor.app.lib.reminder.utils;

import android.app.Application;
import android.content.Intent;

public class LaunchUtils {
    private LaunchUtils() {

    }

    /**
     * The intent that opens the app's launcher activity.
     */
    public static Intent getLaunchIntent() {
        Application app = AppUtils.getApp();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }
}
