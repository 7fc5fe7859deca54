/*
 * Reads the screen width and converts dp to pixels, both through the Application context from
 * AppUtils.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtils {
    public static int getScreenWidth() {
        WindowManager mWindowManager = (WindowManager) AppUtils.getApp().getSystemService(Context.WINDOW_SERVICE);
        // -1 signals that no WindowManager was returned.
        if (mWindowManager == null) {
            return -1;
        }
        final Point size = new Point();
        // getRealSize gives the full display size, including areas covered by system bars.
        mWindowManager.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    public static float dp2px(int dp) {
        // Scales by display density, e.g. 10 dp at density 2.0 gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppUtils.getApp().getResources().getDisplayMetrics());
    }
}
