/*
 * Tagged Logcat logging that does nothing while DEBUG is false; a message with arguments is
 * formatted before it is logged.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.util.Log;

public final class LogUtils {

    /**
     * Public and mutable, so callers can switch logging on or off at runtime.
     */
    public static boolean DEBUG = true;

    private static final String TAG = "NoxNotificationForU3D";

    public static void d(Object msg, Object... args) {
        if (DEBUG) {
            msg = formatMsgArgs(msg, args);
            Log.d(TAG, msg.toString());
        }
    }

    public static void w(Object msg, Object... args) {
        if (DEBUG) {
            msg = formatMsgArgs(msg, args);
            Log.w(TAG, msg.toString());
        }
    }

    public static void e(Object msg, Object... args) {
        if (DEBUG) {
            msg = formatMsgArgs(msg, args);
            Log.e(TAG, msg.toString());
        }
    }

    private static String formatMsgArgs(Object msg, Object... args) {
        if (args.length == 0) {
            return formatMsg(msg);
        }
        // A String message is treated as a format pattern for String.format, which throws if the
        // pattern and arguments do not match.
        if (msg instanceof String) {
            return String.format((String) msg, args);
        }
        // Any other message is followed by each argument in turn, e.g. d(42, "x") logs "42  args 0
        // = x, ".
        StringBuilder sb = new StringBuilder(formatMsg(msg) + "  ");
        for (int i = 0; i < args.length; i++) {
            sb.append("args ");
            sb.append(i);
            sb.append(" = ");
            sb.append(formatMsg(args[i]));
            sb.append(", ");
        }
        return sb.toString();
    }

    private static String formatMsg(Object msg) {
        return msg == null ? "null" : msg.toString();
    }
}
