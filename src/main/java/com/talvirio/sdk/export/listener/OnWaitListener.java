package com.talvirio.sdk.export.listener;

/**
 * Hears that a placement's ad cache has filled.
 */
public interface OnWaitListener {

    void waitBack(String placementId);
}
