/*
 * Keeps one interstitial and one rewarded video show listener per placement id, in two concurrent
 * maps of a single process-wide instance. The code that registers a listener and the ad screen
 * that later looks it up by the same id therefore share it across threads. A null listener removes
 * the entry, and a null id on lookup returns null. recordRewardedVideoStart is separate from the
 * maps: it raises a persisted per-placement start count and stamps the start time in
 * KeyValueStore.
 */
package com.talvirio.sdk.ads.bidding;

import android.content.Context;

import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.utils.KeyValueStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the show listeners the SDK registers per placement, for the DSP and offline ad screens,
 * and records rewarded video starts.
 */
public class BiddingShowManager {
    /**
     * KeyValueStore space of the rewarded starts: "<pid>_count" and "<pid>_time" (last start, ms).
     */
    public static final String SPACE_REWARD_START = "mmkv_reward_video_start";

    /**
     * Built when the class loads, so getInstance needs no lock and every caller gets the same
     * maps.
     */
    private static final BiddingShowManager INSTANCE = new BiddingShowManager();

    /**
     * ConcurrentHashMap takes no null keys or values, which is why the setters send a null
     * listener to remove. A null placementId passed to a setter throws NullPointerException.
     */
    private final Map<String, OnInterstitialShowListener> interstitialListeners = new ConcurrentHashMap<>();
    private final Map<String, OnRewardedVideoShowListener> rewardedListeners = new ConcurrentHashMap<>();

    private BiddingShowManager() {
    }

    public static BiddingShowManager getInstance() {
        return INSTANCE;
    }

    public void setInterstitialShowListener(String placementId, OnInterstitialShowListener listener) {
        if (listener == null) {
            interstitialListeners.remove(placementId);
        } else {
            interstitialListeners.put(placementId, listener);
        }
    }

    public OnInterstitialShowListener getInterstitialShowListener(String placementId) {
        return placementId == null ? null : interstitialListeners.get(placementId);
    }

    public void setRewardedVideoShowListener(String placementId, OnRewardedVideoShowListener listener) {
        if (listener == null) {
            rewardedListeners.remove(placementId);
        } else {
            rewardedListeners.put(placementId, listener);
        }
    }

    public OnRewardedVideoShowListener getRewardedVideoShowListener(String placementId) {
        return placementId == null ? null : rewardedListeners.get(placementId);
    }

    /**
     * Counts a start of the placement's rewarded video and keeps its time.
     */
    public void recordRewardedVideoStart(Context context, String placementId) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        // A placement with no stored count reads 0, so its first start stores 1. The id is joined
        // to the suffix as it stands, so id "p1" uses "p1_count" and a null id uses "null_count".
        long count = store.getLong(SPACE_REWARD_START, placementId + "_count", 0L) + 1;
        store.putLong(SPACE_REWARD_START, placementId + "_count", count);
        // The time is written after the count; both writes go through KeyValueStore.putLong, which
        // applies them asynchronously.
        store.putLong(SPACE_REWARD_START, placementId + "_time", System.currentTimeMillis());
        AdLogger.log("BiddingShowManager rewarded video start pid:" + placementId + ",count:" + count);
    }
}
