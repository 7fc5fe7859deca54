package com.talvirio.sdk.ads.listener;

/**
 * Outcome of opening an ad click (deep link, landing page or store page).
 */
public interface OnAdClickOpenListener {
    void openSuccess();

    void openFailed(int errorCode, String errorMessage);
}
