package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player: the game engine is not here. It only keeps the activity that
 * Unity's plugins call into.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
