/*
 * Probes a URL with a single GET through HttpURLConnection and hands back only the status code,
 * closing the body unread. The call blocks for up to both timeouts, and every failure collapses
 * into -1, so callers cannot tell a refused connection from a malformed URL.
 */
package com.talvirio.sdk.core.network;

import com.talvirio.sdk.log.AdLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests of the SDK. Call it off the main thread.
 */
public class NetworkClient {
    /**
     * Applied separately to connecting and to reading, so one call can block for about 20 seconds.
     */
    private static final int TIMEOUT_MS = 10_000;
    private static final NetworkClient INSTANCE = new NetworkClient();

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * GETs the URL and returns the HTTP status, or -1 when no answer came.
     */
    public int getResponseCode(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // getInputStream throws for codes of 400 and above, so the error stream, which may be
            // null, is closed there instead.
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body != null) {
                body.close();
            }
            return code;
        } catch (IOException | RuntimeException e) {
            AdLogger.debug("NetworkClient " + url + " failed:" + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
