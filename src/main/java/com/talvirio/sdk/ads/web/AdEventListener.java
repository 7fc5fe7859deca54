package com.talvirio.sdk.ads.web;

/**
 * Events an ad web view client reports to its screen.
 */
public interface AdEventListener {
    void onAdImpression();

    void onAdClick(String url);

    void onAdError(int errorCode, String errorMessage);
}
