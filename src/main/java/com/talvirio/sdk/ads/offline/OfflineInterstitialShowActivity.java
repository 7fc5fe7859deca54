/*
 * Full-screen activity that shows an offline interstitial built from the HTML, deep link and
 * placement id passed as intent extras. It reports its lifecycle to the listener that
 * BiddingShowManager holds for that placement. onCreate reads the extras, sets up the close button
 * and installs an OfflineWebViewClient whose callbacks drive impression, click, error and
 * network-tip handling, then configures and loads the WebView. Listener calls are posted to a
 * main-looper handler. Close can come from the button, from page script through the "wv" interface
 * or from onDestroy, and a closed flag lets only the first of these reach tracking and the
 * listener. A connect choice in the network tip sets resumeNeeded, which onResume acts on.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.AdConfigStore;
import com.talvirio.sdk.ads.bidding.BiddingShowManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.AdEventListener;
import com.talvirio.sdk.core.util.AdClickHandler;
import com.talvirio.sdk.core.util.NetworkUtils;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;

public class OfflineInterstitialShowActivity extends Activity {

    /**
     * Built on the main looper, so listener callbacks run on the main thread even when triggered
     * from the JavaScript bridge thread.
     */
    private Handler mainHandler;
    private OfflineAdWebView webView;
    private ImageView closeButton;

    private String placementId;
    private String deepLink;
    private String html;

    /**
     * Latches true on the first notifyClose and is never reset.
     */
    private boolean closed = false;

    /**
     * Set by the tip's connect choice; onResume clears it only once the device is online, so it
     * can stay pending across several resumes.
     */
    private boolean resumeNeeded = false; //是否需要重新操作

    public OfflineInterstitialShowActivity() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads deepLink and html, so it must run after onCreate has read the intent extras; hasLink
     * is fixed when the client is built.
     */
    private WebViewClient createWebViewClient() {
        boolean hasLink = !TextUtils.isEmpty(this.deepLink);
        return new OfflineWebViewClient(this, this.html, this.placementId, hasLink, new AdEventListener() {
            @Override
            public void onAdError(int errorCode, String msg) {
                // Errors go only to tracking; the host listener is not told.
                FirebaseLog.getInstance().trackOfflineShowError(placementId, "web error:" + errorCode + ",message:" + msg);
            }

            @Override
            public void onAdImpression() {
                OfflineInterstitialShowActivity.this.notifyImpression(placementId);
            }

            @Override
            public void onAdClick(String url) {
                // The click is reported before any navigation. Online, the deep link opens only if
                // one was given; offline, the tip is shown instead, and a connect choice there
                // arms onResume.
                OfflineInterstitialShowActivity.this.notifyClick(placementId);
                boolean connected = NetworkUtils.isConnected(OfflineInterstitialShowActivity.this);
                if (connected) {
                    if (hasLink) {
                        AdConfigStore.openDeepLink(OfflineInterstitialShowActivity.this, deepLink);
                    }
                } else {
                    FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "show");
                    NetworkTipHelper.show(OfflineInterstitialShowActivity.this, new NetworkTipHelper.NetworkTipListener() {
                        @Override
                        public void onConnectClick() {
                            FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "connect_click");
                            AdLogger.log("OfflineInterstitialShowActivity,network tips Connect network click");
                            resumeNeeded = true;
                        }

                        @Override
                        public void onContinueClick() {
                            FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "continue");
                            AdLogger.log("OfflineInterstitialShowActivity,network tips continue click");
                        }
                    });
                }
            }
        });
    }

    /**
     * Tracks the click, then looks up the listener by placement id at call time; when none is
     * registered, only tracking happens.
     */
    private void notifyClick(final String pid) {
        FirebaseLog.getInstance().trackOfflineInnerClick(pid);
        final OnInterstitialShowListener listener = BiddingShowManager.getInstance().getInterstitialShowListener(pid);
        if (listener != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialClick();
                }
            });
        }
    }

    private void initViews() {
        this.webView = this.findViewById(R.id.nox_offline_webview);
        this.closeButton = this.findViewById(R.id.nox_offline_close_img);
        // A non-empty ad URL from the HTML hides the close button, leaving closing to page script
        // through closeActivity; otherwise the button is shown.
        if (!TextUtils.isEmpty(AdConfigStore.getAdUrl(html)) && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not destroy the activity at once, so notifyClose runs first here,
                // and the later call from onDestroy is skipped by the closed flag.
                OfflineInterstitialShowActivity.this.finish();
                OfflineInterstitialShowActivity.this.notifyClose(placementId);
            }
        });
    }

    /**
     * Example: a button tap followed by onDestroy. The first call sets closed, tracks the close
     * and posts onInterstitialClose; the second call does nothing.
     */
    private void notifyClose(final String pid) {
        if (!this.closed) {
            this.closed = true;
            FirebaseLog.getInstance().trackOfflineClose(pid);
            final OnInterstitialShowListener listener = BiddingShowManager.getInstance().getInterstitialShowListener(pid);
            if (listener != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialClose();
                    }
                });
            }
        }
    }

    /**
     * Driven by the client's onPageFinished, which reports only once per client, so it runs once
     * per activity.
     */
    private void notifyImpression(final String pid) {
        FirebaseLog.getInstance().trackOfflineInnerShow(pid);
        final OnInterstitialShowListener listener = BiddingShowManager.getInstance().getInterstitialShowListener(pid);
        AdLogger.log("OfflineInterstitialShowActivityimpCallback pid:" + pid + ",listener:" + listener);
        if (listener != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialImpression();
                }
            });
        }
    }

    /**
     * Reachable from page script as wv.closeActivity(). It runs on the WebView's bridge thread
     * rather than the main thread, which is why notifyClose hands the listener call to
     * mainHandler.
     */
    @JavascriptInterface
    public void closeActivity() {
        this.finish();
        this.notifyClose(placementId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_offline_interstitial_show);
        Intent intent = this.getIntent();
        // Missing extras come back as null.
        this.html = intent.getStringExtra("ad_html");
        this.deepLink = intent.getStringExtra("ad_deep_link");
        String pid = intent.getStringExtra("placementId");
        placementId = pid;
        this.initViews();

        FirebaseLog.getInstance().trackOfflineShowActivityCreate(pid);
        AdLogger.log("OfflineInterstitialShowActivityfill view set show listener pid:" + pid);

        // The client copies html, deepLink and placementId, so it is built only after all three
        // are set.
        WebViewClient webViewClient = this.createWebViewClient();
        this.webView.setWebViewClient(webViewClient);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setHorizontalScrollbarOverlay(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setVerticalScrollbarOverlay(false);
        WebSettings webSet = this.webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setAppCacheEnabled(true);
        webSet.setSupportZoom(false);
        webSet.setBuiltInZoomControls(true);
        webSet.setAllowFileAccess(false);
        webSet.setAllowContentAccess(false);
        webSet.setAllowFileAccessFromFileURLs(false);
        webSet.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSet.setAppCachePath(this.webView.getContext().getCacheDir().getAbsolutePath());
        // Makes this activity's @JavascriptInterface methods, such as closeActivity, callable from
        // page script under the name wv.
        this.webView.addJavascriptInterface(this, "wv");
        this.webView.loadDataWithBaseURL(null, this.html, "text/html", "utf-8", null);
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reported every time progress reaches 100, not just the first time, with 1 if the
                // device is online and 0 if not.
                if (newProgress == 100) {
                    FirebaseLog.getInstance().trackOfflineProgressFinish(pid, NetworkUtils.isConnected(OfflineInterstitialShowActivity.this) ? 1 : 0);
                }

            }
        });
    }

    /**
     * Sets the shared session flag and tracks destruction. It then reports close (skipped if
     * already reported) before tearing down the WebView: loading stops, both clients are detached
     * so no callbacks reach this destroyed activity, and the view is destroyed and the field
     * nulled.
     */
    protected void onDestroy() {
        super.onDestroy();
        OfflineSessionManager.getInstance().setActive(true);
        FirebaseLog.getInstance().trackBiddingShowActivityDestroy(placementId, "offline");
        FirebaseLog.getInstance().trackOfflineShowActivityDestroy(placementId);
        this.notifyClose(this.placementId);
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            this.webView.destroy();
            this.webView = null;
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Not passing back to super keeps it from closing the ad.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        if (resumeNeeded && NetworkUtils.isConnected(this)) {
            resumeNeeded = false;
            // Opened once, as OfflineHtmlWebView.handleResume does; both outcomes are ignored.
            AdClickHandler.openAdClick(this, new OnAdClickOpenListener() {
                @Override
                public void openSuccess() {
                }

                @Override
                public void openFailed(int errorCode, String message) {
                }
            }, 10, AdConfigStore.getLandingUrl(this, html));
        }
    }
}
