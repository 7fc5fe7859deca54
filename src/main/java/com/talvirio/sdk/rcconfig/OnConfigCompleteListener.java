package com.talvirio.sdk.rcconfig;

/**
 * Told once when RCConfigManager.fetchRCConfig has finished.
 */
public interface OnConfigCompleteListener
{
    void onSuccess();

    void onFailed();
}
