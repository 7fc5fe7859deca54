/*
 * Answers connectivity from ConnectivityManager's active network. A null context, a missing
 * service and a denied network-state permission all read as no network.
 */
package com.talvirio.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network, from the active network.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Package-private, so other utilities in this package can read the active network with the
     * same null and permission handling.
     */
    static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
