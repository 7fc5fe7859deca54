/*
 * Lazily created shared instance holding one active flag, false until set; the interstitial
 * activity sets it to true in onDestroy.
 */
package com.talvirio.sdk.ads.offline;

public class OfflineSessionManager {


    private static OfflineSessionManager instance;

    private boolean active = false;

    private OfflineSessionManager() {
    }

    public static OfflineSessionManager getInstance() {
        if (instance == null) {
            instance = new OfflineSessionManager();
        }
        return instance;
    }

    public void setActive(boolean show) {
        this.active = show;
    }

    public boolean isActive() {
        return active;
    }
}
