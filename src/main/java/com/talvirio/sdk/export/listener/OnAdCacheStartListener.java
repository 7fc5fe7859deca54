package com.talvirio.sdk.export.listener;

/**
 * Hears how a fetch into the ad cache ended.
 */
public interface OnAdCacheStartListener {

    void startSuccess();

    void startFailed(int code, String errorMessage);
}
