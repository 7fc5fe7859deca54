package com.ralrilor.app.lib.reminder.utils;

import android.app.Application;
import android.content.Context;

public class AppUtils {
    private static Application sApp;
    private static boolean sInit;

    /**
     * Init utils.
     *
     * @param context context
     */
    public static void init(Context context) {
        // Throws on a second call, so init must run exactly once per process; getApp throws until
        // it has.
        if (sInit) {
            throw new RuntimeException("already init");
        }
        sInit = true;
        // Keeps the application context, so any Context passed in works.
        sApp = (Application) context.getApplicationContext();
        UtilsActivityLifecycleImpl.INSTANCE.init(sApp);
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        if (sInit) return sApp;
        throw new RuntimeException("never init");
    }

    public static boolean isForeground() {
        return UtilsActivityLifecycleImpl.INSTANCE.isAppForeground();
    }
}
