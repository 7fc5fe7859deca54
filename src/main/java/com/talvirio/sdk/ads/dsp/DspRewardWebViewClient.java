/*
 * Serves a reward ad page inside a WebView: it answers subresource requests from an on-disk cache,
 * sends clicks on http or market links to store-opening helpers, and reports the page's first
 * impression and first main-frame error to an AdEventListener. Preload metrics flow through
 * trackResourcePreload. The request interceptors and onPageFinished share three atomics: a count
 * of cached files served, an expected resource count that is read lazily, and a once-only flag for
 * the replace_start event. Click handling reads per-request settings from AdConfigStore by
 * requestId.
 */
package com.talvirio.sdk.ads.dsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.AdConfigStore;
import com.talvirio.sdk.ads.cache.CacheFileManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.AdEventListener;
import com.talvirio.sdk.core.network.NetworkClient;
import com.talvirio.sdk.core.util.AdClickHandler;
import com.talvirio.sdk.core.util.ExecutorHolder;
import com.talvirio.sdk.core.util.NetworkUtils;
import com.talvirio.sdk.core.util.UrlHashUtils;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.ClickJumpUtils;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.KeyValueStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DspRewardWebViewClient extends WebViewClient {

    /**
     * Holds the bundleId passed to the constructor; it names the cache folder (dsp_ plus this
     * value) and tags every tracking event.
     */
    private String cacheKey;

    private String placementId;

    /**
     * When true, the store-opening branch of shouldOverrideUrlLoading is skipped and a click only
     * notifies the listener.
     */
    private boolean handleClicks = false;

    private boolean isReward = false;

    private String requestId;

    private AdEventListener adListener;

    private boolean errorReported = false;

    private boolean impressionReported = false;

    /**
     * Counts the resources served from disk that passed the size check; compared against
     * expectedCount to decide local versus network.
     */
    private AtomicInteger loadedCount = new AtomicInteger(0);

    /**
     * -1 means the resource count has not been read from AdConfigStore yet; it is filled lazily by
     * the interceptors or by onPageFinished.
     */
    private AtomicInteger expectedCount = new AtomicInteger(-1);

    /**
     * Set by the first intercepted request so replace_start is tracked once per client.
     */
    private AtomicBoolean replaceStarted = new AtomicBoolean(false);

    private Context context;

    /**
     * The context is used for network and key-value lookups and is checked in onPageFinished for
     * the reward show activity before the resource count is read there.
     */
    public DspRewardWebViewClient(Context context, String requestId, String bundleId, String placementId, boolean handleClicks, boolean isReward, AdEventListener adListener) {
        this.cacheKey = bundleId;
        this.placementId = placementId;
        this.requestId = requestId;
        this.isReward = isReward;
        this.handleClicks = handleClicks;
        this.adListener = adListener;
        this.context = context;
    }

    /**
     * Runs off the calling thread on the shared executor; it probes a fixed tracking endpoint and
     * reports success only when the response code equals HTTP 200, together with connectivity and
     * connection type.
     */
    private void trackResourcePreload(String eventName, String from) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int responseCode = NetworkClient.getInstance().getResponseCode("https://tracking-3.sdk.example/dsp/ws/test");
                String networkType = DeviceUtils.getConnectionTypeString(context);
                FirebaseLog.getInstance().trackDspResourcePreLoad(
                        cacheKey, placementId, responseCode == HttpURLConnection.HTTP_OK,
                        NetworkUtils.isConnected(context), networkType, eventName, from
                );
            }
        };
        ExecutorHolder.getExecutor().execute(runnable);
    }

    /**
     * 根据s2s返回的url唤起openurl
     */
    public void openStore(final String openUrl) {
        // Both store-opening calls run on a new thread, so the caller (the WebView callback)
        // returns at once.
        new Thread() {
            @Override
            public void run() {
                AdLogger.debug("async open gp start");
                // Its callback methods are empty, so the outcome of this async open is not
                // recorded here.
                ClickJumpUtils.openUrlAsync(isReward, cacheKey, placementId, openUrl, new ClickJumpUtils.JumpCallback() {
                    @Override
                    public void onSuccess(String finalUrl) {

                    }

                    @Override
                    public void onFailed(String url, int code, String errorMsg) {

                    }

                    @Override
                    public void onTimeout(String url) {

                    }
                });
                // Status -1 marks the attempt as started with zero elapsed time; the listener
                // below later logs 0 for failure or 1 for success with the milliseconds since
                // clickStartTime.
                FirebaseLog.getInstance().trackGPOpenStatus(isReward, cacheKey, placementId, -1, openUrl, "", "http", "", 0L);

                long clickStartTime = System.currentTimeMillis();
                AdClickHandler.openStoreUrl(context, isReward, cacheKey, placementId,
                        openUrl,
                        new OnAdClickOpenListener() {
                            @Override
                            public void openFailed(int code, String errorMsg) {
                                FirebaseLog.getInstance().trackGPOpenStatus(isReward, cacheKey, placementId, 0,
                                        openUrl, "", "http", "code:" + code + "  errorMsg:" + errorMsg, System.currentTimeMillis() - clickStartTime);
                                AdLogger.debug("google s2s jump false");
                            }

                            @Override
                            public void openSuccess() {
                                FirebaseLog.getInstance().trackGPOpenStatus(isReward, cacheKey, placementId, 1,
                                        openUrl, "", "http", "", System.currentTimeMillis() - clickStartTime);
                                AdLogger.debug("google s2s jump success");
                            }
                        });
            }
        }.start();
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String adUrl = url;
        AdLogger.debug("[DspRewardWebViewClient]shouldOverrideUrlLoading url:" + url);
        try {
            // Only link schemes starting with http or market are taken over; anything else returns
            // false and the WebView loads it itself.
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("market")) {

                if (!handleClicks) {
                    //这里判断是否需要用google s2s转链功能
                    String clickType = AdConfigStore.getClickType(requestId);
                    // In s2s mode the click is consumed here: the s2s open URL and the DSP URL are
                    // each opened only if set, the listener gets the raw clicked URL, and the GP
                    // path below is not reached.
                    if (!TextUtils.isEmpty(clickType) && clickType.equals("jump_by_s2s")) {
                        String s2sOpenUrl = AdConfigStore.getS2sOpenUrl(requestId);
                        if (!TextUtils.isEmpty(s2sOpenUrl)) {
                           openStore(s2sOpenUrl);
                        }
                        String dspUrl = AdConfigStore.getDspUrl(requestId);
                        if (!TextUtils.isEmpty(dspUrl)) {
                            // Only failure and timeout are tracked, both with status 0; the 10 is
                            // passed through as the timeout argument.
                            ClickJumpUtils.openUrlWithTimeout(dspUrl, placementId, cacheKey, isReward, 10, new ClickJumpUtils.JumpCallback() {
                                @Override public void onSuccess(String finalUrl) {
                                }

                                @Override public void onFailed(String url, int code, String errorMsg) {
                                    FirebaseLog.getInstance().trackUrlOpenStatus(isReward, cacheKey, placementId, 0, dspUrl, "http", code + errorMsg);
                                }

                                @Override public void onTimeout(String url) {
                                    FirebaseLog.getInstance().trackUrlOpenStatus(isReward, cacheKey, placementId, 0, dspUrl, "http", "timeout");
                                }
                            });
                        }

                        if (adListener != null) {
                            adListener.onAdClick(url);
                        }
                        return true;
                    }

                    // A configured GP URL replaces the clicked URL, both for tracking and for what
                    // the listener later receives.
                    String gpUrl = AdConfigStore.getGpUrl(requestId);
                    if (!TextUtils.isEmpty(gpUrl)) {
                        adUrl = gpUrl;
                    }
                    FirebaseLog.getInstance().trackGPOpenStatus(isReward, cacheKey, placementId, -1, adUrl, "", "http", "", 0L);

                    long clickStartTime = System.currentTimeMillis();
                    // Copied into a separate local because adUrl is reassigned above and so cannot
                    // be captured by the anonymous listener.
                    String gpUrl2 = adUrl;
                    AdClickHandler.handleClick(view.getContext(), placementId, cacheKey, isReward, new OnAdClickOpenListener() {
                        @Override public void openFailed(int code, String errorMsg) {
                            FirebaseLog.getInstance()
                                    .trackGPOpenStatus(isReward, cacheKey, placementId, 0, gpUrl2, "", "http", "code:" + code + "  errorMsg:" + errorMsg, System.currentTimeMillis() - clickStartTime);
                            Log.e("adkit", "open failed code:" + code + ",message:" + errorMsg);
                        }

                        @Override public void openSuccess() {
                            FirebaseLog.getInstance().trackGPOpenStatus(isReward, cacheKey, placementId, 1, gpUrl2, "", "http", "", System.currentTimeMillis() - clickStartTime);
                            Log.e("adkit", "open success");
                        }
                    }, 10, adUrl);

                }
                // Reached in the GP path and when handleClicks is true; in the latter case adUrl
                // is still the clicked URL.
                if (adListener != null) {
                    adListener.onAdClick(adUrl);
                }

                return true;
            }
            return false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any exception while routing the click still reports it as handled, so the WebView does
        // not load the URL.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdLogger.debug("[DspRewardWebViewClient]onPageStarted url:" + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdLogger.debug("[DspRewardWebViewClient]onPageFinished url:" + url);
        // The first finish is the impression.
        if (!impressionReported) {
            impressionReported = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
        // 预加载上报
        if (expectedCount.get() < 0) {
            // The count is only read here when hosted by the reward show activity; otherwise it
            // stays unset until an interceptor serves a cached file.
            if (context instanceof DspRewardShowActivity) {
                expectedCount.set(AdConfigStore.getResourceCount(requestId));
            }
        }
        // Reports local only when the expected count is positive and met, e.g. expected 3 with 3
        // loaded gives local, while expected 3 with 2 loaded, or a count still at -1, gives
        // network.
        trackResourcePreload("imp", expectedCount.get() > 0 && expectedCount.get() <= loadedCount.get() ? "local" :"network");
    }

    /**
     * Only the first error of the main frame reaches the listener, so later errors for the same
     * page, and errors of its subresources, are dropped.
     */
    @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            if (!errorReported && request.isForMainFrame()) {
                errorReported = true;
                if (adListener != null) {
                    int errorCode = -1;
                    String des = "webview load error";
                    // getErrorCode and getDescription are only called on API 23 and up; older
                    // devices report -1 and a fixed description.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        errorCode = error.getErrorCode();
                        des = error.getDescription().toString();
                    }

                    adListener.onAdError(errorCode, des);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // On older API levels the String overload below does this work, and each overload checks
        // the opposite SDK range, so the two bodies never both run for one request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the request that sets the flag tracks replace_start, so later requests skip
            // the event.
            if (replaceStarted.compareAndSet(false, true)) {
                trackResourcePreload("replace_start", "");
            }

            AdLogger.debug("[DspRewardWebViewClient]shouldInterceptRequest new");
            String url = request.getUrl().toString();
            File file = null;
            if (!TextUtils.isEmpty(url)) {
                // The extension is everything after the last dot, e.g. a URL ending in a.png gives
                // png; with no dot, lastIndexOf returns -1 and the whole URL is taken.
                String fileType = url.substring(url.lastIndexOf(".") + 1);
                String cacheDir = "/Adkit/cache/dsp_"+cacheKey;
                // The cache key is the URL hash plus that extension, so the same URL maps to the
                // same file name.
                String fileKey = UrlHashUtils.hash(url) + "." + fileType;
                file = CacheFileManager.getInstance(view.getContext()).getCachedFile(fileKey, cacheDir);
                if (file != null) {
                    AdLogger.debug("[DspRewardWebViewClient]shouldInterceptRequest cached file:" + file.getAbsolutePath());
                    FileInputStream fis = null;
                    try {
                        long cachedSize = KeyValueStore.getInstance(context).getLong("mmkv_dsp_file_size", fileKey, -1L);
                        // A file is used only when its length equals the size stored under this
                        // key; the default -1 can never equal a length, so a file with no stored
                        // size falls through to the network.
                        if (cachedSize == file.length()) {
                            fis = new FileInputStream(file);
                            int realNum = loadedCount.incrementAndGet();
                            if (expectedCount.get() < 0) {
                                expectedCount.set(AdConfigStore.getResourceCount(requestId));
                            }
                            // This fires on every hit once the count is reached, e.g. with 2
                            // expected it fires on the second and again on any third hit.
                            if (realNum >= expectedCount.get()) {
                                trackResourcePreload("replace_finish", "shiould_num:" + expectedCount + " reality_num:"+realNum);
                            }
                            // The MIME type comes from the cached file's extension; when the
                            // extension is unknown the lookup gives null.
                            WebResourceResponse response = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath())), "UTF-8", fis);
                            return response;
                        }
                    } catch (FileNotFoundException e) {
                        // If the file cannot be opened, the request falls through to the default
                        // handling below and is loaded from the network.
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Same lookup as the request-based overload but for pre-Lollipop devices, keyed on the raw URL
     * string; the URL is not checked for emptiness here.
     */
    @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // intercept
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (replaceStarted.compareAndSet(false, true)) {
                trackResourcePreload("replace_start", "");
            }

            AdLogger.debug("[DspRewardWebViewClient]shouldInterceptRequest url:" + url);
            String fileType = url.substring(url.lastIndexOf(".") + 1);
            String cacheDir = "/Adkit/cache/dsp_"+cacheKey;
            String fileKey = UrlHashUtils.hash(url) + "." + fileType;
            File file = CacheFileManager.getInstance(view.getContext()).getCachedFile(fileKey, cacheDir);
            if (file != null) {
                FileInputStream fis = null;
                try {
                    long cachedSize = KeyValueStore.getInstance(context).getLong("mmkv_dsp_file_size", fileKey, -1L);
                    if (cachedSize == file.length()) {
                        fis = new FileInputStream(file);
                        int realNum = loadedCount.incrementAndGet();
                        if (expectedCount.get() < 0) {
                            expectedCount.set(AdConfigStore.getResourceCount(requestId));
                        }
                        if (realNum >= expectedCount.get()) {
                            trackResourcePreload("replace_finish", "should_num:" + expectedCount + " reality_num:"+realNum);
                        }
                        WebResourceResponse response = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath())), "UTF-8", fis);
                        return response;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
        // On Lollipop and newer, this overload skips its body and only reaches the default
        // handling.
        return super.shouldInterceptRequest(view, url);
    }
}
