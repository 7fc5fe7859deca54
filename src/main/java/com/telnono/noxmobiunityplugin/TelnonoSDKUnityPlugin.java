package com.telnono.noxmobiunityplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The plugin's entry for Unity.
 */
public class TelnonoSDKUnityPlugin {

    /**
     * The activity Unity runs in.
     */
    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }
}
