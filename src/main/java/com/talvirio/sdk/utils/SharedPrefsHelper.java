/*
 * Reads and writes ints in one private preferences file, always resolved through the application
 * context, so any Context a caller passes reaches the same file. Writes use apply, so a getInt
 * right after putInt already sees the new value in memory while the disk write finishes later.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SharedPrefsHelper {
    private static final String PREFS_NAME = "talvirio_sdk_prefs";

    private SharedPrefsHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
