/*
 * Hosts an offline HTML ad in a WebView subclass and routes page events to tracking, an optional
 * listener, and either a deep link or a network tip. loadHtml builds an OfflineWebViewClient whose
 * callbacks come back into an inner AdEventListener. An impression is forwarded to the listener. A
 * click opens the deep link when online, or shows a network tip when offline. Choosing to connect
 * in that tip sets connectPending, which handleResume later uses to open the landing URL taken
 * from the last loaded HTML. A WebChromeClient reports the first time loading reaches 100 percent.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talvirio.sdk.ads.AdConfigStore;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.AdEventListener;
import com.talvirio.sdk.ads.web.BaseWebView;
import com.talvirio.sdk.core.util.AdClickHandler;
import com.talvirio.sdk.core.util.NetworkUtils;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;

public class OfflineHtmlWebView extends BaseWebView {
    private AdEventListener adListener;
    private Context context;
    private String deepLink;
    private String html;
    private boolean trackingEnabled = false;
    private String placementId;
    /**
     * Set on the first 100 percent progress and never cleared, so progress-finish tracking happens
     * once per view, even across several loadHtml calls.
     */
    private boolean progressFinished = false;
    private OfflineWebViewClient webClient;
    /**
     * Set only by the tip's connect choice, and cleared only by handleResume.
     */
    private boolean connectPending = false;//是否连接中

    /**
     * Settings are applied at once; nothing is loaded until loadHtml is called.
     */
    public OfflineHtmlWebView(Context context, String placementId, String html, String deepLink, boolean isTracking) {
        super(context);
        this.placementId = placementId;
        this.trackingEnabled = isTracking;
        this.deepLink = deepLink;
        this.context = context;
        initWebView();
    }

    private void applyScrollSettings() {
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);
        this.getSettings().setSupportZoom(false);
    }

    private void applyWebSettings() {
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setAppCachePath(this.getContext().getCacheDir().getAbsolutePath());
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setAllowFileAccess(false);
        this.getSettings().setAllowContentAccess(false);
        this.getSettings().setAllowFileAccessFromFileURLs(false);
        this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void initWebView() {
        // Web settings run first, so the setSupportZoom(false) in applyScrollSettings overrides
        // their setSupportZoom(true) and zoom ends up disabled.
        applyWebSettings();
        applyScrollSettings();
    }

    /**
     * Does nothing unless a connect choice is pending. The flag is cleared before the connectivity
     * check, so if the device is still offline the pending open is dropped rather than kept for a
     * later resume. The landing URL comes from the html field, which holds the last loadHtml
     * input.
     */
    public void handleResume(Context context, String pid) {
        if (connectPending) {
            connectPending = false;
            Log.e("[OfflineHtmlWebView] ", "onResume deal");
            if (NetworkUtils.isConnected(context)) {
                AdClickHandler.openAdClick(context, new OnAdClickOpenListener() {
                    @Override
                    public void openSuccess() {
                    }

                    @Override
                    public void openFailed(int errorCode, String message) {
                    }
                }, 10, AdConfigStore.getLandingUrl(context, html));
            }
        }
    }

    /**
     * Each call builds a new client, so that client's once-only impression and error reports can
     * fire again for each load; hasLink is fixed at this moment from the constructor's deep link.
     */
    public void loadHtml(String html) {
        this.html = html;
        boolean hasLink = !TextUtils.isEmpty(this.deepLink);
        this.webClient = new OfflineWebViewClient(this.context, html, this.placementId, hasLink, new AdEventListener() {
            @Override
            public void onAdImpression() {
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }

            @Override
            public void onAdClick(String url) {
                if (adListener != null) {
                    adListener.onAdClick(placementId);
                }
                boolean connected = NetworkUtils.isConnected(getContext());
                if (connected) {
                    if (hasLink) {
                        AdConfigStore.openDeepLink(getContext(), deepLink);
                    }
                    FirebaseLog.getInstance().trackOfflineClick(placementId, 1);
                    return;
                }
                FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "show");
                NetworkTipHelper.show(getContext(), new NetworkTipHelper.NetworkTipListener() {
                    @Override
                    public void onConnectClick() {
                        FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "connect_click");
                        AdLogger.log("[OfflineHtmlWebView] ,network tips Connect network click");
                        // Consumed by handleResume on the next resume.
                        connectPending = true;
                    }

                    @Override
                    public void onContinueClick() {
                        FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "continue");
                        AdLogger.log("[OfflineHtmlWebView] ,network tips continue click");
                    }
                });
            }

            @Override
            public void onAdError(int code, String msg) {
            }
        });
        this.setWebViewClient(this.webClient);
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100 && !OfflineHtmlWebView.this.progressFinished) {
                    OfflineHtmlWebView.this.progressFinished = true;
                    // Reports 1 if the device is connected at that moment, else 0.
                    FirebaseLog.getInstance().trackOfflineProgressFinish(placementId, NetworkUtils.isConnected(getContext()) ? 1 : 0);
                }
            }
        });
        // Both clients are set before this call, so the first page callbacks and every resource
        // request, including the client's cache lookup, reach them.
        this.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setOfflineAdShowListener(AdEventListener listener) {
        this.adListener = listener;
    }

    /**
     * Re-applies all settings. The inner callbacks read the placementId field and see the new
     * value, but a client already built by loadHtml keeps the id it was given, including for its
     * cache folder, until the next loadHtml.
     */
    public void setPlacementId(String pid) {
        this.placementId = pid;
        initWebView();
    }
}
