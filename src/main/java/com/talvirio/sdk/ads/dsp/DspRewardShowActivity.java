/*
 * Shows one DSP rewarded ad, whose HTML, ids, deep link and offline flag arrive as Intent extras,
 * in a WebView. Its page reports progress through the JavaScript bridge "wv": videoStartCallback
 * leads to a recorded start, videoFinishCallBack to a single reward, and closeActivity to
 * finishing the screen. Click and error events come from the web view client. Each event looks up
 * the OnRewardedVideoShowListener that BiddingShowManager holds for the placement and calls it
 * through a main-thread Handler. The close callback is guarded so it fires at most once, and the
 * back key is not passed on to the framework.
 */
package com.talvirio.sdk.ads.dsp;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.bidding.BiddingShowManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.AdEventListener;
import com.talvirio.sdk.core.network.NetworkClient;
import com.talvirio.sdk.core.util.AdClickHandler;
import com.talvirio.sdk.core.util.ExecutorHolder;
import com.talvirio.sdk.core.util.NetworkUtils;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;

import java.net.HttpURLConnection;

public class DspRewardShowActivity extends Activity {
    private WebView webView;
    private String requestId;
    private String placementId;
    private boolean closed = false;
    private String deepLink;
    private boolean deepLinkPending = false;
    private String pendingDeepLink;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adHtml;
    private boolean isOffline = false;
    /**
     * Set by the first videoFinishCallBack so the reward is granted at most once per activity
     * instance, even if the page reports the finish again.
     */
    private boolean rewarded = false;

    /**
     * clickable is true only with no deep link and a non-offline ad; the client receives its
     * inverse, plus true where the interstitial screen passes false. A click opens links here only
     * when clickable is false and the device is connected.
     */
    private WebViewClient createWebViewClient() {
        boolean clickable = TextUtils.isEmpty(deepLink) && !isOffline;
        return new DspRewardWebViewClient(DspRewardShowActivity.this, requestId, placementId, placementId, !clickable, true, new AdEventListener() {
            // Impressions from the client are ignored on this screen; the start is reported when
            // the page calls videoStartCallback.
            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClick(String landingUrl) {
                // Background probe of the tracking endpoint; it only logs whether the reply was
                // HTTP 200, with connectivity and connection type, and does not change click
                // handling.
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        int httpCode = NetworkClient.getInstance().getResponseCode("https://tracking.example/dsp/ws/test");
                        String ipType = DeviceUtils.getConnectionTypeString(DspRewardShowActivity.this);
                        if(httpCode == HttpURLConnection.HTTP_OK) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, true, NetworkUtils.isConnected(DspRewardShowActivity.this), ipType, true);
                        } else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, false, NetworkUtils.isConnected(DspRewardShowActivity.this), ipType, true);
                        }
                    }
                });

                notifyRewardClick(placementId);

                if(NetworkUtils.isConnected(DspRewardShowActivity.this) && !clickable) {
                    handleDeepLinkClick(landingUrl);
                }
            }

            @Override
            public void onAdError(int errorCode, String errorMessage) {
                // Errors from the web view client are forwarded with their code and message on the
                // main thread; with no listener they are only logged.
                final OnRewardedVideoShowListener listener = BiddingShowManager.getInstance().getRewardedVideoShowListener(placementId);
                AdLogger.log("DspRewardShowActivityonAdError pid:" + placementId + ",listener:" + listener);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRewardedVideoError(errorCode, errorMessage);
                        }
                    });
                }
            }
        });
    }

    private void notifyRewardClick(String placementId) {
        final OnRewardedVideoShowListener onRewardedVideoShowListener = BiddingShowManager.getInstance().getRewardedVideoShowListener(placementId);
        if(onRewardedVideoShowListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRewardedVideoShowListener.onRewardedVideoClick();
                }
            });
        }
    }

    /**
     * The close button is absent here, so this is reached from page script or onDestroy; the
     * closed flag keeps it to one onRewardedVideoClose.
     */
    private void notifyRewardClose(String placementId) {
        if(!closed) {
            closed = true;
            final OnRewardedVideoShowListener onRewardedVideoShowListener = BiddingShowManager.getInstance().getRewardedVideoShowListener(placementId);
            if(onRewardedVideoShowListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedVideoShowListener.onRewardedVideoClose();
                    }
                });
            }
        }
    }

    /**
     * Tries the deep link first and opens the landing URL only if that attempt reports failure;
     * with no deep link it opens the landing URL directly.
     */
    private void handleDeepLinkClick(final String url) {
        if (TextUtils.isEmpty(deepLink)) {
            openLandingUrl(url);
            return;
        }

        //先打开deeplink，失败后改为打开落地页
        AdClickHandler.openAdClick(DspRewardShowActivity.this, requestId, placementId, isOffline, new OnAdClickOpenListener() {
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
     * Both the start recording in BiddingShowManager and the listener callback run inside the
     * posted runnable. When no listener is registered, the start is therefore not recorded either.
     */
    private void notifyRewardStart(String placementId) {
        final OnRewardedVideoShowListener onRewardedVideoShowListener = BiddingShowManager.getInstance().getRewardedVideoShowListener(placementId);
        AdLogger.log("DspRewardShowActivityimpCallback pid:" + placementId + ",listener:" + onRewardedVideoShowListener);
        if (onRewardedVideoShowListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BiddingShowManager.getInstance().recordRewardedVideoStart(DspRewardShowActivity.this, placementId);
                    onRewardedVideoShowListener.onRewardedVideoStart();
                }
            });
        }
    }

    /**
     * The end of the click chain: failure is only logged, and nothing further is tried.
     */
    private void openLandingUrl(final String url) {
        AdClickHandler.openAdClick(DspRewardShowActivity.this, requestId, placementId, isOffline, new OnAdClickOpenListener() {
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
     * Needs setContentView and the Intent extras first, since it looks up the WebView and the
     * client captures deepLink, isOffline and the ids. It configures the WebView the same way as
     * the interstitial screen: JavaScript and DOM storage on, file and content access off, mixed
     * content blocked on API 21 and above.
     */
    public void setupWebView() {
        WebViewClient webViewClient = createWebViewClient();
        webView = findViewById(R.id.nox_dsp_reward_webview);
        webView.setWebViewClient(webViewClient);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示
        webView.setVerticalScrollbarOverlay(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        String appCachePath = webView.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Registered before loading, because the page sees a JavaScript interface only after the
        // next load; page scripts reach the three callbacks below through the name "wv".
        webView.addJavascriptInterface(this, "wv");
        webView.loadDataWithBaseURL(null, adHtml, "text/html", "utf-8", null);
    }
    /**
     * Close activity
     **/
    @JavascriptInterface
    public void closeActivity() {
        // Runs on the WebView bridge thread; the close callback is still delivered on the main
        // thread through the handler.
        finish();
        notifyRewardClose(placementId);
    }

    /**
     * video play finish callback
     **/
    @JavascriptInterface
    public void videoFinishCallBack() {
        // A second finish callback returns here. For example, two calls in a row produce one
        // onRewardedVideoRewarded.
        if (rewarded) {
            return;
        }
        rewarded = true;

        final OnRewardedVideoShowListener listener = BiddingShowManager.getInstance().getRewardedVideoShowListener(placementId);
        AdLogger.log("DspRewardShowActivityfinish pid:" + placementId + ",listener:" + listener);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The reward is delivered with an empty string as its argument.
                    listener.onRewardedVideoRewarded("");
                }
            });
        }
    }

    /**
     * video play start callback
     **/
    @JavascriptInterface
    public void videoStartCallback() {
        // Has no once-only guard, so each call from the page records and reports another start.
        notifyRewardStart(placementId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupWebView, which depends on finding the WebView in it.
        setContentView(R.layout.activity_dsp_reward_show);
        adHtml = getIntent().getStringExtra("ad_html");
        requestId = getIntent().getStringExtra("request_id");
        placementId = getIntent().getStringExtra("placementId");
        deepLink = getIntent().getStringExtra("ad_deep_link");
        isOffline = getIntent().getBooleanExtra("is_offline", false);
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseLog.getInstance().trackBiddingShowActivityDestroy(placementId, "dsp");
        // Makes sure a close is reported even when the activity ends without page script; the
        // closed flag prevents a duplicate.
        notifyRewardClose(placementId);
        if (null != webView) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed without calling super, so the user cannot leave the rewarded ad
        // with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries a pending deep link once, only when one is pending, non-empty and the device is
        // connected, clearing the flag first.
        if (deepLinkPending && !TextUtils.isEmpty(pendingDeepLink) && NetworkUtils.isConnected(DspRewardShowActivity.this)) {
            deepLinkPending = false;
            handleDeepLinkClick(pendingDeepLink);
        }
    }
}
