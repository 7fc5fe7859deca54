/*
 * Resource lookups that all go through the Application context from AppUtils. They work without an
 * Activity but throw if AppUtils.init has not run.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class ResUtils {

    private ResUtils() {
        /* cannot be instantiated */
    }

    public static Context getContext() {
        return AppUtils.getApp();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    public static Spanned getHtml(@StringRes int resId, Object... args) {
        // Each String argument has its newline characters replaced with <br/> before formatting,
        // because HTML ignores plain line breaks. The caller's array is changed in place, and
        // non-String arguments pass through unchanged.
        if (args != null) {
            for (int i = 0; i < args.length; ++i) {
                if (args[i] instanceof String) {
                    String args2 = (String) args[i];
                    args2 = args2.replaceAll("\\n", "<br/>");
                    args[i] = args2;
                }
            }
        }
        return Html.fromHtml(getString(resId, args));
    }

    public static String[] getStringArray(@ArrayRes int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * Returns a resolved ARGB color value, not the resource id; ContextCompat picks the right
     * platform call for the running API level.
     */
    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static ColorStateList getColorStateList(@ColorRes int resId) {
        return ContextCompat.getColorStateList(getContext(), resId);
    }

    public static int getDimension(@DimenRes int resId) {
        // The pixel size is truncated to an int, e.g. 12.7 becomes 12.
        return (int) getResources().getDimension(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }


}
