/*
 * Debug logs under one tag, each message prefixed by the caller's tag.
 */
package com.ralrilor.app.paylibrary.utils;

import android.util.Log;

public class SDKLog {
    private static final String TAG = "PaySdk";

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }
}
