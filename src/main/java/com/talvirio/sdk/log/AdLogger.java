package com.talvirio.sdk.log;

import android.util.Log;

/**
 * The ad SDK's log: debug for details, log for the steps of a show.
 */
public class AdLogger {
    private static final String TAG = "adsdk";

    private AdLogger() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
