/*
 * Shared helpers for the ad screen tests. idle runs queued main-looper tasks. request and error
 * build fixed WebResourceRequest and WebResourceError values to hand to WebView client callbacks.
 * The two listener factories append each event as a string to a list the caller owns, so tests can
 * assert the events and their order.
 */
package com.talvirio.sdk.ads;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.*;

import com.talvirio.sdk.ads.web.AdEventListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;

import java.util.*;

/** What the ad screen tests share: WebView callback arguments and recording listeners. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WebResourceRequest request(final String url) {
        // Defaults to a request that is not for the main frame.
        return request(url, false);
    }

    /**
     * Only the URL and the main-frame flag vary; every other getter describes a plain GET with no
     * headers, no redirect and no gesture.
     */
    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    public static WebResourceError error(final int code, final String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }

    /**
     * Records "impression", "click <url>" or "error <code> <msg>".
     */
    public static AdEventListener adEvents(final List<String> events) {
        return new AdEventListener() {
            public void onAdImpression() { events.add("impression"); }
            public void onAdClick(String url) { events.add("click " + url); }
            public void onAdError(int code, String msg) { events.add("error " + code + " " + msg); }
        };
    }

    /**
     * Records "impression", "click" or "close".
     */
    public static OnInterstitialShowListener interstitialEvents(final List<String> events) {
        return new OnInterstitialShowListener() {
            public void onInterstitialImpression() { events.add("impression"); }
            public void onInterstitialClick() { events.add("click"); }
            public void onInterstitialClose() { events.add("close"); }
        };
    }
}
