package com.telnono.noxmobiunityplugin;

/**
 * Keeps the Unity listener a banner was registered with.
 */
public class AdBannerListenerProxy {
    private final NoxAdBannerListener listener;

    public AdBannerListenerProxy(NoxAdBannerListener listener) {
        this.listener = listener;
    }
}
