package com.talvirio.sdk.export.listener;

/**
 * Show events of a rewarded video, registered per placement with BiddingShowManager.
 */
public interface OnRewardedVideoShowListener {
    void onRewardedVideoStart();

    void onRewardedVideoRewarded(String reward);

    void onRewardedVideoClick();

    void onRewardedVideoClose();

    void onRewardedVideoError(int errorCode, String errorMessage);
}
