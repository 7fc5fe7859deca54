package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept per space (the SDK's MMKV spaces, such as "mmkv_dsp_file_size"). MMKV's native
 * library cannot load here, so each space is a SharedPreferences file of the same name.
 */
public class KeyValueStore {
    private static KeyValueStore instance;

    private final Context context;

    private KeyValueStore(Context context) {
        this.context = context;
    }

    /**
     * Bound to the application context; a new one is made if the application changes.
     */
    public static synchronized KeyValueStore getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new KeyValueStore(app);
        }
        return instance;
    }

    private SharedPreferences space(String space) {
        return context.getSharedPreferences(space, Context.MODE_PRIVATE);
    }

    public long getLong(String space, String key, long defValue) {
        return space(space).getLong(key, defValue);
    }

    public void putLong(String space, String key, long value) {
        space(space).edit().putLong(key, value).apply();
    }
}
