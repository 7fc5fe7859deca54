package com.talvirio.sdk;

import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad network SDK's entry point (the ad network is not here). It keeps each
 * placement's ad cache, which TelnonoAdFetcher fills and NoxBannerView takes from, and the
 * listeners waiting for a placement's cache to fill.
 */
public class Telnono {
    private static final Telnono INSTANCE = new Telnono();

    private final Map<String, Integer> cachedAds = new HashMap<>();
    private final Map<String, List<OnWaitListener>> waiters = new HashMap<>();

    private Telnono() {
    }

    public static Telnono getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasAvailableAdSource(String placementId) {
        Integer count = cachedAds.get(placementId);
        return count != null && count > 0;
    }

    /**
     * Calls back once the placement has an ad in its cache: at once when it already has one,
     * else when the next fetch for it succeeds.
     */
    public void waitAdCacheForSuccess(String placementId, OnWaitListener listener) {
        synchronized (this) {
            if (!hasAvailableAdSource(placementId)) {
                List<OnWaitListener> list = waiters.get(placementId);
                if (list == null) {
                    list = new ArrayList<>();
                    waiters.put(placementId, list);
                }
                list.add(listener);
                return;
            }
        }
        listener.waitBack(placementId);
    }

    /**
     * A fetch brought one ad for the placement: it joins the cache, the fetch's listener hears of
     * it, then the waiters are woken.
     */
    void putAd(String placementId, OnAdCacheStartListener fetchListener) {
        List<OnWaitListener> woken;
        synchronized (this) {
            Integer count = cachedAds.get(placementId);
            cachedAds.put(placementId, count == null ? 1 : count + 1);
            woken = waiters.remove(placementId);
        }
        fetchListener.startSuccess();
        if (woken != null) {
            for (OnWaitListener listener : woken) {
                listener.waitBack(placementId);
            }
        }
    }

    /**
     * Takes one ad out of the placement's cache for a show; false when the cache is empty.
     */
    public synchronized boolean takeAd(String placementId) {
        if (!hasAvailableAdSource(placementId)) {
            return false;
        }
        cachedAds.put(placementId, cachedAds.get(placementId) - 1);
        return true;
    }
}
