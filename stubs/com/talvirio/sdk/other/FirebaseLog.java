package com.talvirio.sdk.other;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the SDK's analytics (Firebase Analytics is not here): every event is written to
 * the log with its values, under the tag "FirebaseLog".
 */
public class FirebaseLog {
    private static final String TAG = "FirebaseLog";
    private static final FirebaseLog INSTANCE = new FirebaseLog();

    public static FirebaseLog getInstance() {
        return INSTANCE;
    }

    private void track(String event, Object... values) {
        Log.i(TAG, event + " " + Arrays.toString(values));
    }

    public void setUserProperty(String placementId, String key, String value) {
        track("user_property", placementId, key, value);
    }

    public void trackRCState(String key, int state) {
        track("rc_state", key, state);
    }

    public void trackRCResult(String placementId, String adSource, String appId, String adUnitId, String mopubPreBid,
                              String criteoPreBid, String noxBiddingPreBid, String offlineEnable, String appOpenEnable,
                              String appOpenTimes, String appOpenInterval) {
        track("rc_result", placementId, adSource, appId, adUnitId, mopubPreBid, criteoPreBid, noxBiddingPreBid,
                offlineEnable, appOpenEnable, appOpenTimes, appOpenInterval);
    }

    public void trackBiddingShowActivityCreate(String placementId) {
        track("bidding_show_create", placementId);
    }

    public void trackBiddingShowActivityDestroy(String placementId, String from) {
        track("bidding_show_destroy", placementId, from);
    }

    public void trackDspResourcePreLoad(String cacheKey, String placementId, boolean reachable, boolean connected,
                                        String networkType, String eventName, String from) {
        track("dsp_resource_preload", cacheKey, placementId, reachable, connected, networkType, eventName, from);
    }

    public void trackDspShowNetState(String placementId, String requestId, boolean start, boolean available,
                                     String ipType, boolean fromShow) {
        track("dsp_show_net_state", placementId, requestId, start, available, ipType, fromShow);
    }

    public void trackGPOpenStatus(boolean isReward, String cacheKey, String placementId, int status, String url,
                                  String packageName, String from, String error, long duration) {
        track("gp_open_status", isReward, cacheKey, placementId, status, url, packageName, from, error, duration);
    }

    public void trackUrlOpenStatus(boolean isReward, String cacheKey, String placementId, int status, String url,
                                   String from, String error) {
        track("url_open_status", isReward, cacheKey, placementId, status, url, from, error);
    }

    public void trackOfflineClick(String placementId, int type) {
        track("offline_click", placementId, type);
    }

    public void trackOfflineClickMaybe(String placementId, String url) {
        track("offline_click_maybe", placementId, url);
    }

    public void trackOfflineClose(String placementId) {
        track("offline_close", placementId);
    }

    public void trackOfflineInnerClick(String placementId) {
        track("offline_inner_click", placementId);
    }

    public void trackOfflineInnerShow(String placementId) {
        track("offline_inner_show", placementId);
    }

    public void trackOfflineNetworkTips(String placementId, String action) {
        track("offline_network_tips", placementId, action);
    }

    public void trackOfflineProgressFinish(String placementId, int connected) {
        track("offline_progress_finish", placementId, connected);
    }

    public void trackOfflineShowActivityCreate(String placementId) {
        track("offline_show_create", placementId);
    }

    public void trackOfflineShowActivityDestroy(String placementId) {
        track("offline_show_destroy", placementId);
    }

    public void trackOfflineShowError(String placementId, String error) {
        track("offline_show_error", placementId, error);
    }
}
