/*
 * Runs the redirect walk on the shared ExecutorHolder pool, so every callback arrives on a worker
 * thread, never the main thread. The timeout in seconds becomes an absolute deadline only when the
 * task starts running, not when it is queued. jump then makes one request per hop, cutting each
 * connection's timeouts to the time left, and reports any failure or timeout with the URL first
 * requested.
 */
package com.talvirio.sdk.utils;

import com.talvirio.sdk.core.util.ExecutorHolder;
import com.talvirio.sdk.log.AdLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Requests an ad's click URL in the background, following its redirects by hand (also from http
 * to https) until a page answers or a redirect leaves http (such as market://), all within the
 * timeout. The callback hears exactly one of onSuccess (with the URL reached), onFailed or
 * onTimeout (with the URL asked for).
 */
public class ClickJumpUtils {
    /**
     * The timeout openUrlAsync passes on, in seconds.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 10;
    /**
     * Allows up to 11 requests: the first plus ten redirects. An eleventh redirect ends the walk
     * with "too many redirects".
     */
    private static final int MAX_REDIRECTS = 10;

    public interface JumpCallback {
        void onSuccess(String finalUrl);

        void onFailed(String url, int code, String errorMsg);

        void onTimeout(String url);
    }

    private ClickJumpUtils() {
    }

    public static void openUrlAsync(boolean isReward, String cacheKey, String placementId, String url,
                                    JumpCallback callback) {
        openUrlWithTimeout(url, placementId, cacheKey, isReward, DEFAULT_TIMEOUT_SECONDS, callback);
    }

    public static void openUrlWithTimeout(final String url, final String placementId, final String cacheKey,
                                          final boolean isReward, final int timeoutSeconds,
                                          final JumpCallback callback) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdLogger.debug("ClickJumpUtils request reward:" + isReward + ",key:" + cacheKey + ",pid:"
                        + placementId + ",url:" + url);
                // The multiplication by 1000L is done in long, so large second counts do not
                // overflow int. A timeout of 0 or below reports onTimeout at the first check,
                // without any request.
                jump(url, System.currentTimeMillis() + timeoutSeconds * 1000L, callback);
            }
        });
    }

    private static void jump(String url, long deadline, JumpCallback callback) {
        String current = url;
        try {
            for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    callback.onTimeout(url);
                    return;
                }
                URL target = new URL(current);
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                try {
                    // Redirects are followed here by hand, because HttpURLConnection does not
                    // follow a change of protocol itself, and so that non-http targets can be
                    // caught.
                    connection.setInstanceFollowRedirects(false);
                    // Connect and read each get the whole remaining time, so one hop can run up to
                    // about twice that before the next deadline check. Remaining is above 0 here,
                    // which matters because a timeout of 0 would mean no limit.
                    connection.setConnectTimeout((int) Math.min(remaining, Integer.MAX_VALUE));
                    connection.setReadTimeout((int) Math.min(remaining, Integer.MAX_VALUE));
                    int code = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    if (body != null) {
                        body.close();
                    }
                    // A 3xx answer without a Location header falls through and, being outside 2xx,
                    // is reported through onFailed.
                    if (code >= 300 && code < 400 && location != null) {
                        URI next = target.toURI().resolve(location.trim());
                        if (next.getScheme() == null || !next.getScheme().startsWith("http")) {
                            callback.onSuccess(next.toString());
                            return;
                        }
                        current = next.toString();
                        continue;
                    }
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(current);
                    } else {
                        // The callback gets the first URL, but the message names the URL that
                        // actually answered.
                        callback.onFailed(url, code, "http " + code + " at " + current);
                    }
                    return;
                } finally {
                    connection.disconnect();
                }
            }
            callback.onFailed(url, -1, "too many redirects");
        } catch (SocketTimeoutException e) {
            callback.onTimeout(url);
        } catch (IOException | URISyntaxException | RuntimeException e) {
            // Any other error also counts as a timeout once it arrives at or after the deadline.
            if (deadline <= System.currentTimeMillis()) {
                callback.onTimeout(url);
            } else {
                callback.onFailed(url, -1, String.valueOf(e));
            }
        }
    }
}
