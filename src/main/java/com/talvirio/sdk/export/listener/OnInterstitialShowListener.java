package com.talvirio.sdk.export.listener;

/**
 * Show events of an interstitial, registered per placement with BiddingShowManager.
 */
public interface OnInterstitialShowListener {
    void onInterstitialImpression();

    void onInterstitialClick();

    void onInterstitialClose();
}
