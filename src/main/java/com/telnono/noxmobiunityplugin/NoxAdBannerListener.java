package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.entity.AiadBanner;

/**
 * Unity implements this (through AndroidJavaProxy) for each banner: it names the banner's
 * placement and size and hears what happens to it.
 */
public interface NoxAdBannerListener {

    /**
     * The placement ID (pid) of the banner.
     */
    String getBannerID();

    /**
     * Width in dp; -2 asks for the full screen width.
     */
    int getSizeWidth();

    /**
     * Height in dp; -1 asks for a height chosen from the screen height.
     */
    int getSizeHeight();

    void onAdLoaded(AiadBanner banner);

    void onAdError(int code, String errorMessage);

    void onAdImpression();

    void onAdClick();
}
