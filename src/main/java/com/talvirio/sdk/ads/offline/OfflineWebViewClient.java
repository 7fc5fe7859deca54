/*
 * WebViewClient for offline ads that serves page resources from a per-placement file cache and
 * turns link taps into ad clicks. It reports the first page finish as an impression and the first
 * main-frame error as an error. A resource is served locally only when its cached file exists and
 * its length matches the size recorded in KeyValueStore under the same key; otherwise the normal
 * load proceeds. Taps are consumed except for urls without an http or market prefix while online.
 * When no deep link exists, the target is swapped for the landing URL from the HTML. Both
 * reporting flags live per instance, so a new client starts reporting afresh.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.AdConfigStore;
import com.talvirio.sdk.ads.cache.CacheFileManager;
import com.talvirio.sdk.ads.web.AdEventListener;
import com.talvirio.sdk.core.util.NetworkUtils;
import com.talvirio.sdk.core.util.UrlHashUtils;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.KeyValueStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class OfflineWebViewClient extends WebViewClient {
    private AdEventListener listener;
    private String placementId;
    private Context context;
    private String html;
    /**
     * Set on the first onPageFinished, so later finishes raise no further impression.
     */
    private boolean impressionReported = false;
    /**
     * Set on the first main-frame error even when there is no listener, so at most one error is
     * reported per client.
     */
    private boolean errorReported = false;
    private boolean hasDeepLink = false;

    public OfflineWebViewClient(Context context, String html, String placementId, boolean hasDeepLink, AdEventListener listener) {
        this.context = context;
        this.html = html;
        this.placementId = placementId;
        this.hasDeepLink = hasDeepLink;
        this.listener = listener;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdLogger.log("[MyWebViewClient]" + "onPageFinished url:" + url);
        if (!this.impressionReported) {
            this.impressionReported = true;
            if (this.listener != null) {
                this.listener.onAdImpression();
            }
        }

    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdLogger.log("[MyWebViewClient]" + "onPageStarted url:" + url);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        try {
            // Subresource failures are ignored; only main-frame errors count.
            if (!this.errorReported && request.isForMainFrame()) {
                this.errorReported = true;
                if (this.listener != null) {
                    // Stays -1 when the error code cannot be read below Android M.
                    int code = -1;
                    String msg;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        code = error.getErrorCode();
                        msg = error.getDescription().toString();
                    } else {
                        msg = "webview load error";
                    }

                    this.listener.onAdError(code, msg);
                }
            }
        } catch (Exception e) {
            // Any exception while reading the error is printed and swallowed here.
            e.printStackTrace();
        }

    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            if (!TextUtils.isEmpty(url)) {
                String fileType = url.substring(url.lastIndexOf(".") + 1);
                String cacheDir = "/Telnono/cache/" + placementId;

                String fileKey = UrlHashUtils.hash(url) + "." + fileType;
                File cachedFile = CacheFileManager.getInstance(view.getContext()).getCachedFile(fileKey, cacheDir);
                if (cachedFile != null) {
                    AdLogger.log("[MyWebViewClient]" + "shouldInterceptRequest cached file:" + cachedFile.getAbsolutePath());

                    try {
                        // -1 is returned when no size was recorded, and a file length is never
                        // negative, so a file without a recorded size is never served. Any length
                        // mismatch also falls through to the default load.
                        long size = KeyValueStore.getInstance(context).getLong("mmkv_offline_file_size", fileKey, -1L);
                        if (size == cachedFile.length()) {
                            FileInputStream fileInputStream = new FileInputStream(cachedFile);
                            // The open stream is handed to the WebView as the response body. The
                            // MIME type comes from the cached file's extension and is null for an
                            // unknown one.
                            WebResourceResponse response = new WebResourceResponse(
                                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(cachedFile.getAbsolutePath())),
                                    "UTF-8", fileInputStream);
                            return response;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A cache miss, a size mismatch or an open failure all end in the default load.
            return super.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * This overload does the cache lookup only below Lollipop, where the request-based overload is
     * not called. On newer versions the default request-based handler calls this one, and it goes
     * straight to super, so each request is looked up once.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String fileType = url.substring(url.lastIndexOf(".") + 1);
            String cacheDir = "/Telnono/cache/" + placementId;
            String fileKey = UrlHashUtils.hash(url) + "." + fileType;
            File cachedFile = CacheFileManager.getInstance(view.getContext()).getCachedFile(fileKey, cacheDir);
            if (cachedFile != null) {
                try {
                    long size = KeyValueStore.getInstance(context).getLong("mmkv_offline_file_size", fileKey, -1L);
                    if (size == cachedFile.length()) {
                        FileInputStream fileInputStream = new FileInputStream(cachedFile);
                        WebResourceResponse response = new WebResourceResponse(
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(cachedFile.getAbsolutePath())),
                                "UTF-8", fileInputStream);
                        return response;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return super.shouldInterceptRequest(view, url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Online, a url with no http or market prefix, such as a tel: link, returns false so the
     * WebView handles it itself. Every other url is consumed (true) and reported as a click.
     * Offline, the url is reported unchanged, whatever its scheme.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean connected = NetworkUtils.isConnected(context);
        if (connected) {
            AdLogger.log("[MyWebViewClient]" + "shouldOverrideUrlLoading url:" + url);
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("market")) {
                return false;
            }
            if (!this.hasDeepLink) {
                // Without a deep link, the tapped url is replaced by the landing URL taken from
                // the HTML, so the click report and listener carry that URL instead.
                url = AdConfigStore.getLandingUrl(context, this.html);
            }
        }

        // The tracked value is the ad URL from the HTML followed directly by the url, possibly
        // replaced, with no separator.
        FirebaseLog.getInstance().trackOfflineClickMaybe(placementId, AdConfigStore.getAdUrl(html) + url);
        if (this.listener != null) {
            this.listener.onAdClick(url);
        }
        return true;
    }
}
