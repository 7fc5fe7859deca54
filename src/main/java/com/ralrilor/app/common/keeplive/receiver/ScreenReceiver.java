/*
 * Turns the two screen broadcasts into KeepWorkHelper events; these actions reach only receivers
 * registered at run time, so a manifest entry alone delivers nothing.
 */
package com.ralrilor.app.common.keeplive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrilor.app.common.keeplive.KeepWorkHelper;

/**
 * Hands screen on (1) and off (0) to KeepWorkHelper.dispatchScreenEvent.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, as is any action other than these two.
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            KeepWorkHelper.getInstance().dispatchScreenEvent(1);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            KeepWorkHelper.getInstance().dispatchScreenEvent(0);
        }
    }
}
