/*
 * Sends the plugin's error messages to Android's log through Log.e.
 */
package com.telnono.noxmobiunityplugin;

import android.util.Log;

/**
 * The plugin's log.
 */
public class PluginUtils {

    private PluginUtils() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
