package com.talvirio.sdk.core.logging;

import android.util.Log;

/**
 * Debug log under a tag the caller names.
 */
public class TagLogger {

    private TagLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
