package com.talvirio.sdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.core.util.AdClickHandler;
import com.talvirio.sdk.log.AdLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the ad screens need to know about an ad.
 * <p>
 * From the creative's HTML, as meta tags in its head:
 * {@code <meta name="ad-landing-url" content="...">} (landing page),
 * {@code <meta name="ad-url" content="...">} (the ad's own URL; the creative then closes itself
 * through wv.closeActivity()) and {@code <meta name="ad-close" content="...">} (close-button
 * config; present when the creative draws its own close button).
 * <p>
 * Per request id, saved by saveAdResponse when an ad response arrives: click type
 * ("jump_by_s2s" for a server-to-server click), s2s open URL, DSP click URL, store URL and the
 * number of the ad's cached resources.
 */
public class AdConfigStore {
    public static final String META_LANDING_URL = "ad-landing-url";
    public static final String META_AD_URL = "ad-url";
    public static final String META_CLOSE = "ad-close";

    private static final Map<String, AdResponse> RESPONSES = new ConcurrentHashMap<>();

    private AdConfigStore() {
    }

    private static class AdResponse {
        final String clickType;
        final String s2sOpenUrl;
        final String dspUrl;
        final String gpUrl;
        final int resourceCount;

        AdResponse(String clickType, String s2sOpenUrl, String dspUrl, String gpUrl, int resourceCount) {
            this.clickType = clickType;
            this.s2sOpenUrl = s2sOpenUrl;
            this.dspUrl = dspUrl;
            this.gpUrl = gpUrl;
            this.resourceCount = resourceCount;
        }
    }

    /**
     * Keeps an ad response's click settings and resource count under its request id.
     */
    public static void saveAdResponse(String requestId, String clickType, String s2sOpenUrl, String dspUrl,
                                      String gpUrl, int resourceCount) {
        if (requestId != null) {
            RESPONSES.put(requestId, new AdResponse(clickType, s2sOpenUrl, dspUrl, gpUrl, resourceCount));
        }
    }

    private static AdResponse response(String requestId) {
        return requestId == null ? null : RESPONSES.get(requestId);
    }

    public static String getClickType(String requestId) {
        AdResponse r = response(requestId);
        return r == null ? null : r.clickType;
    }

    public static String getS2sOpenUrl(String requestId) {
        AdResponse r = response(requestId);
        return r == null ? null : r.s2sOpenUrl;
    }

    public static String getDspUrl(String requestId) {
        AdResponse r = response(requestId);
        return r == null ? null : r.dspUrl;
    }

    public static String getGpUrl(String requestId) {
        AdResponse r = response(requestId);
        return r == null ? null : r.gpUrl;
    }

    /**
     * The number of resources the ad caches, 0 when unknown.
     */
    public static int getResourceCount(String requestId) {
        AdResponse r = response(requestId);
        return r == null ? 0 : r.resourceCount;
    }

    public static String getLandingUrl(Context context, String html) {
        return meta(html, META_LANDING_URL);
    }

    public static String getAdUrl(String html) {
        return meta(html, META_AD_URL);
    }

    public static String getCloseButtonConfig(String html) {
        return meta(html, META_CLOSE);
    }

    /**
     * The content of the named meta tag (name before content, either quote), or null.
     */
    private static String meta(String html, String name) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        Pattern pattern = Pattern.compile("<meta\\s[^>]*name\\s*=\\s*[\"']" + Pattern.quote(name)
                + "[\"'][^>]*content\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
        return value.trim().replace("&amp;", "&");
    }

    public static void openDeepLink(Context context, final String deepLink) {
        AdClickHandler.openAdClick(context, new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                AdLogger.log("AdConfigStore open deepLink success:" + deepLink);
            }

            @Override
            public void openFailed(int errorCode, String errorMessage) {
                AdLogger.log("AdConfigStore open deepLink failed code:" + errorCode + ",message:" + errorMessage);
            }
        }, 5, deepLink);
    }
}
