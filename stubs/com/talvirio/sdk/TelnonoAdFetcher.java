package com.talvirio.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.export.listener.OnAdCacheStartListener;

/**
 * Stand-in for the ad network SDK's fetcher (the ad network is not here). A banner fetch answers
 * on the main thread, as the network's reply would: for a placement ID and a known size flag
 * (1 = 320x50, 2 = 320x100, 3 = 300x250, 4 = adaptive) it puts one ad into the placement's cache,
 * reports startSuccess and wakes the placement's waiters; otherwise it reports startFailed.
 */
public class TelnonoAdFetcher {
    public static final int ERROR_NO_PLACEMENT = 2001;
    public static final int ERROR_BANNER_SIZE = 2002;

    private int bannerSize = -1;

    private TelnonoAdFetcher() {
    }

    public static TelnonoAdFetcher build() {
        return new TelnonoAdFetcher();
    }

    public TelnonoAdFetcher bannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
        return this;
    }

    public void startBannerFetch(final String placementId, final OnAdCacheStartListener listener) {
        final int size = bannerSize;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.startFailed(ERROR_NO_PLACEMENT, "no placement id");
                    return;
                }
                if (size < 1 || size > 4) {
                    listener.startFailed(ERROR_BANNER_SIZE, "unsupported banner size " + size);
                    return;
                }
                Telnono.getInstance().putAd(placementId, listener);
            }
        });
    }
}
