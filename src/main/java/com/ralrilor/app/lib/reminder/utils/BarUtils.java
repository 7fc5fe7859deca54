package com.ralrilor.app.lib.reminder.utils;

import android.content.res.Resources;

public class BarUtils {
    private BarUtils() {

    }

    /**
     * The system's status bar height in px, 0 when the system does not define one.
     */
    public static int getStatusBarHeight() {
        Resources resources = AppUtils.getApp().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
