package com.talvirio.sdk.export.listener;

/**
 * Hears what happens to a banner being shown.
 */
public interface OnBannerShowListener {

    void onBannerImpression();

    void onBannerClick();

    void onBannerError(int code, String errorMessage);
}
