/*
 * Shows one DSP interstitial, whose HTML, placement id, request id, deep link and offline flag
 * arrive as Intent extras, in a WebView. Impression, click and close events are reported to the
 * OnInterstitialShowListener that BiddingShowManager holds for the placement. That listener is
 * looked up again at each event and called through a main-thread Handler. The page can close the
 * screen through a JavaScript bridge named "wv", and the back key is not passed on to the
 * framework. A click may open the deep link first and the landing URL second, and it also starts a
 * background network probe whose result is only logged.
 */
package com.talvirio.sdk.ads.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.AdConfigStore;
import com.talvirio.sdk.ads.bidding.BiddingShowManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.offline.OfflineAdWebView;
import com.talvirio.sdk.ads.web.AdEventListener;
import com.talvirio.sdk.core.network.NetworkClient;
import com.talvirio.sdk.core.util.AdClickHandler;
import com.talvirio.sdk.core.util.ExecutorHolder;
import com.talvirio.sdk.core.util.NetworkUtils;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;

import java.net.HttpURLConnection;

public class DspInterstitialShowActivity extends Activity {
    private OfflineAdWebView webView;
    private ImageView closeButton;
    private String placementId;
    /**
     * Set by the first call to notifyInterstitialClose. The close button, page script and
     * onDestroy all call it, so the listener hears onInterstitialClose at most once per activity
     * instance.
     */
    private boolean closed = false;
    /**
     * Listener callbacks are posted here because some events arrive off the main thread; WebView
     * JavaScript bridge methods such as closeActivity run on a background thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adHtml;
    private boolean isOffline = false;
    private String deepLink;
    private String requestId;
    /**
     * Only read and cleared in onResume, where the link is retried once the device is online.
     */
    private String pendingDeepLink;
    private boolean deepLinkPending = false;

    /**
     * clickable is true only when there is no deep link and the ad is not offline, and the client
     * receives its inverse. For example, deepLink "" with isOffline false gives clickable true, so
     * onAdClick opens nothing itself. A non-empty deepLink, or isOffline true, gives clickable
     * false, and a click while connected goes through handleDeepLinkClick.
     */
    private WebViewClient createWebViewClient() {
        boolean clickable = TextUtils.isEmpty(deepLink) && !isOffline;
        return new DspRewardWebViewClient(DspInterstitialShowActivity.this, requestId, placementId, placementId, !clickable, false, new AdEventListener() {
            @Override
            public void onAdImpression() {
                notifyInterstitialImpression(placementId);
            }

            @Override
            public void onAdClick(String landingUrl) {
                // Runs on the shared executor so the blocking HTTP probe stays off the calling
                // thread. It logs whether the tracking endpoint answered 200, along with current
                // connectivity and connection type, and does not affect how the click is handled.
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        int httpCode = NetworkClient.getInstance().getResponseCode("https://tracking.example/dsp/ws/test");
                        String ipType = DeviceUtils.getConnectionTypeString(DspInterstitialShowActivity.this);
                        if(httpCode == HttpURLConnection.HTTP_OK) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, true, NetworkUtils.isConnected(DspInterstitialShowActivity.this), ipType, true);
                        } else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, false, NetworkUtils.isConnected(DspInterstitialShowActivity.this), ipType, true);
                        }

                    }
                });
                // The click is reported before any link is opened and whether or not the device is
                // online.
                notifyInterstitialClick(placementId);

                // When there is no connection, nothing is opened, though the click has already
                // been reported.
                if (NetworkUtils.isConnected(DspInterstitialShowActivity.this) && !clickable) {
                    handleDeepLinkClick(landingUrl);
                }
            }

            @Override
            public void onAdError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * If no listener is registered for this placement, the click is dropped silently.
     */
    private void notifyInterstitialClick(String placementId) {
        final OnInterstitialShowListener onInterstitialShowListener = BiddingShowManager.getInstance().getInterstitialShowListener(placementId);
        if (onInterstitialShowListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onInterstitialShowListener.onInterstitialClick();
                }
            });
        }
    }

    /**
     * Runs after setContentView and after adHtml is read in onCreate, because it looks up views
     * and passes the HTML to AdConfigStore. The close button is hidden when AdConfigStore returns
     * a non-empty close-button config for this HTML; otherwise it is shown.
     */
    private void bindViews() {
        webView = findViewById(R.id.nox_sdp_webview);
        closeButton = findViewById(R.id.nox_dsp_close_img);
        if (!TextUtils.isEmpty(AdConfigStore.getCloseButtonConfig(adHtml)) && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        // finish() comes first; the close callback is posted to the main handler, so it runs after
        // this click handler returns.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                notifyInterstitialClose(placementId);

            }
        });
    }

    private void notifyInterstitialClose(String placementId) {
        if (!closed) {
            closed = true;
            final OnInterstitialShowListener onInterstitialShowListener = BiddingShowManager.getInstance().getInterstitialShowListener(placementId);
            if (onInterstitialShowListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialShowListener.onInterstitialClose();
                    }
                });
            }
        }
    }

    private void handleDeepLinkClick(final String url) {
        if (TextUtils.isEmpty(deepLink)) {
            openLandingUrl(url);
            return;
        }

        //先打开deeplink，失败后改为打开落地页
        AdClickHandler.openAdClick(DspInterstitialShowActivity.this, requestId, placementId, isOffline, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int errorCode, String errorMessage) {
                //打开deeplink失败
                Log.e("adsdk", "open deepLink failed code:" + errorCode + ",message:" + errorMessage);
                openLandingUrl(url);
            }

            @Override
            public void openSuccess() {
                //打开deeplink成功
                Log.e("adsdk", "open deepLink success");
            }
        }, 5, deepLink);
    }

    /**
     * Logs the lookup result, including a null listener, before posting, so a missing listener
     * shows up in the log while the impression is dropped.
     */
    private void notifyInterstitialImpression(String placementId) {
        final OnInterstitialShowListener onInterstitialShowListener = BiddingShowManager.getInstance().getInterstitialShowListener(placementId);
        AdLogger.log("DspInterstitialShowActivityimpCallback pid:" + placementId + ",listener:" + onInterstitialShowListener);
        if (onInterstitialShowListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            });
        }
    }

    /**
     * The last step of the click chain: its outcome is only logged, and nothing is tried after a
     * failure.
     */
    private void openLandingUrl(final String url) {
        AdClickHandler.openAdClick(DspInterstitialShowActivity.this, requestId, placementId, isOffline, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int errorCode, String errorMessage) {
                //打开落地页失败
                Log.e("adsdk", "open url failed code:" + errorCode + ",message:" + errorMessage);
            }

            @Override
            public void openSuccess() {
                //打开落地页成功
                Log.e("adsdk", "open url success");
            }
        }, 10, url);
    }


    /**
     * Close activity
     **/
    @JavascriptInterface
    public void closeActivity() {
        // Called by page script as wv.closeActivity(), on a background thread; finish() may be
        // called from any thread, and the listener callback is still posted to the main thread.
        finish();
        notifyInterstitialClose(placementId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras are read before bindViews and before the WebView is set up, because both use
        // adHtml, and the WebView client captures deepLink and isOffline when it is created.
        isOffline = intent.getBooleanExtra("is_offline", false);
        adHtml = intent.getStringExtra("ad_html");
        placementId = intent.getStringExtra("placementId");
        deepLink = intent.getStringExtra("ad_deep_link");
        requestId = intent.getStringExtra("request_id");
        setContentView(R.layout.activity_dsp_interstitial_show);
        bindViews();
        FirebaseLog.getInstance().trackBiddingShowActivityCreate(placementId);
        AdLogger.log("DspInterstitialShowActivityfill view set show listener pid:" + placementId);
        // If the layout has no WebView or the HTML is empty, nothing is loaded, and the screen
        // shows only what bindViews set up.
        if (null != webView && !TextUtils.isEmpty(adHtml)) {
            WebViewClient webViewClient = createWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setHorizontalScrollbarOverlay(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setVerticalScrollbarOverlay(false);

            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are on for the ad page and its wv bridge calls, while
            // file and content access are off, so the page cannot read local files or content
            // providers.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(true);


            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // Mixed-content modes exist from API 21 on; here secure pages may not load plain-HTTP
            // resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            String appCachePath = webView.getContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);
            // Added before loading, because a JavaScript interface becomes visible to pages only
            // on the next load.
            webView.addJavascriptInterface(this, "wv");
            // A null base URL makes the HTML load as data with an about:blank origin, not from any
            // site.
            webView.loadDataWithBaseURL(null, adHtml, "text/html", "utf-8", null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseLog.getInstance().trackBiddingShowActivityDestroy(placementId, "dsp");
        // Also reports the close when the activity ends by other means; the closed flag stops a
        // second callback after the close button or script has already reported it.
        notifyInterstitialClose(placementId);
        if (null != webView) {
            // The WebView is stopped, its clients detached and then destroyed, and the field
            // cleared, so later callbacks do not reach this finished activity.
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key events are consumed without calling super, so the default back handling does
        // not close the ad; it closes through the close button or page script.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag before retrying, so the pending link is attempted once per pending
        // request, and only when it is non-empty and the device is connected.
        if (deepLinkPending && !TextUtils.isEmpty(pendingDeepLink) && NetworkUtils.isConnected(DspInterstitialShowActivity.this)) {
            deepLinkPending = false;
            handleDeepLinkClick(pendingDeepLink);
        }
    }

}
