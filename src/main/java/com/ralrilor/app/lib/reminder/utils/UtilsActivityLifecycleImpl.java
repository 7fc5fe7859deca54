/*
 * Tracks whether any Activity of the app is in the foreground so AppUtils can report it. Starts
 * and stops move a counter. Stops caused by a configuration change go to a separate counter, so a
 * recreated Activity does not count as leaving and returning. A resume clears the background flag.
 */
package com.ralrilor.app.lib.reminder.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class UtilsActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

    /**
     * The single shared instance; init registers it with the Application, and until then the app
     * always reads as background.
     */
    static final UtilsActivityLifecycleImpl INSTANCE = new UtilsActivityLifecycleImpl();

    private int mForegroundCount = 0;
    private int mConfigCount = 0;
    private boolean mIsBackground = true;

    void init(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    void unInit(Application app) {
        app.unregisterActivityLifecycleCallbacks(this);
    }

    boolean isAppForeground() {
        return !mIsBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // After a configuration-change stop this counter is negative, so the matching start pays
        // it back instead of raising the foreground count. For example, a rotation moves
        // mConfigCount to -1 and back to 0 while mForegroundCount stays at 1.
        if (mConfigCount < 0) {
            ++mConfigCount;
        } else {
            ++mForegroundCount;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mIsBackground) {
            mIsBackground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            --mConfigCount;
        } else {
            --mForegroundCount;
            // Using <= rather than == also marks background if the count has dropped below zero.
            if (mForegroundCount <= 0) {
                mIsBackground = true;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
