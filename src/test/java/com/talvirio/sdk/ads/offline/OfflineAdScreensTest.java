/*
 * Robolectric tests for the offline ad screens and their helpers. They cover the offline
 * interstitial activity, the tip dialog shown when a tap happens without a network, the standalone
 * OfflineHtmlWebView, OfflineWebViewClient's cache serving, and the TelnonoOptions builder.
 * Network state is switched by replacing the active NetworkInfo in the ConnectivityManager shadow,
 * restoring the one captured in setUp. The HTML carries an ad-landing-url meta, and the tests
 * expect that URL to open once the device is back online after an offline tap.
 */
package com.talvirio.sdk.ads.offline;

import static com.talvirio.sdk.ads.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.bidding.BiddingShowManager;
import com.talvirio.sdk.ads.cache.CacheFileManager;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.core.util.UrlHashUtils;
import com.talvirio.sdk.utils.KeyValueStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class OfflineAdScreensTest {
    private static final String LANDING = "https://shop.example/cat";
    private static final String TAP = "https://x.example/go";
    private static final String HTML = "<html><head><meta name=\"ad-landing-url\" content=\"" + LANDING
            + "\"></head><body><a href=\"" + TAP + "\">Adopt</a></body></html>";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listeners append one entry per callback, and the tests compare the whole list, so repeats
     * show up.
     */
    private final List<String> events = new ArrayList<>();
    private ConnectivityManager cm;
    /**
     * The default active network, kept so that setOnline(true) can restore it after going offline.
     */
    private NetworkInfo network;

    @Before
    public void setUp() {
        cm = app.getSystemService(ConnectivityManager.class);
        network = cm.getActiveNetworkInfo();
    }

    private void setOnline(boolean online) {
        // A null active network info is what the code under test sees as being offline.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers the interstitial listener for pid before launching, so impression, click and close
     * all land in events.
     */
    private ActivityController<OfflineInterstitialShowActivity> show(String pid, String html, String deepLink) {
        BiddingShowManager.getInstance().setInterstitialShowListener(pid, interstitialEvents(events));
        Intent intent = new Intent(app, OfflineInterstitialShowActivity.class).putExtra("ad_html", html)
                .putExtra("ad_deep_link", deepLink).putExtra("placementId", pid);
        return Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup();
    }

    @Test
    public void optionsBuilderBuildsTheChosenOptions() {
        // The second interval call passes 0 and is expected not to replace 30. The local placement
        // id comes back with _floor appended.
        TelnonoOptions options = new TelnonoOptions.Builder().setDebug(true).setMuted(true)
                .setBannerAutoRefreshIntervalSec(30).setBannerAutoRefreshIntervalSec(0)
                .setLocalAdEnable(true).setLocalAdPlacementId("home").build();
        assertTrue(options.isDebug() && options.isMuted() && options.isLocalAdEnable());
        assertEquals(30, options.getBannerAutoRefreshIntervalSec());
        assertEquals("home_floor", options.getLocalAdPlacementId());
    }

    @Test
    public void interstitialReportsEachEventOnceOpensDeepLinkAndIgnoresBack() {
        // The session starts inactive here and is expected to be active after the screen closes.
        OfflineSessionManager.getInstance().setActive(false);
        ActivityController<OfflineInterstitialShowActivity> controller = show("off1", HTML, "catgame://open");
        OfflineInterstitialShowActivity activity = controller.get();
        WebView wv = activity.findViewById(R.id.nox_offline_webview);
        // The HTML is loaded unchanged through loadDataWithBaseURL.
        assertEquals(HTML, shadowOf(wv).getLastLoadDataWithBaseURL().data);
        View close = activity.findViewById(R.id.nox_offline_close_img);
        assertEquals(View.VISIBLE, close.getVisibility());

        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Two page-finished calls must still produce a single impression.
        client.onPageFinished(wv, "about:blank");
        client.onPageFinished(wv, "about:blank");
        // When online and given a deep link, a tap opens the deep link.
        assertTrue(client.shouldOverrideUrlLoading(wv, TAP));
        idle();
        assertEquals(Uri.parse("catgame://open"), nextStarted().getData());
        // The back key is not consumed and does not finish the screen.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(activity.isFinishing());

        // Both the close button and closeActivity run, yet close is expected only once.
        close.performClick();
        activity.closeActivity();
        controller.pause().stop().destroy();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("impression", "click", "close"), events);
        assertTrue(OfflineSessionManager.getInstance().isActive());
    }

    @Test
    public void offlineTapShowsTipAndConnectOpensLandingPageOnceBackOnline() {
        ActivityController<OfflineInterstitialShowActivity> controller = show("off2", HTML, null);
        WebView wv = controller.get().findViewById(R.id.nox_offline_webview);
        setOnline(false);
        // When offline, the tap is reported as a click right away but opens nothing; the tip
        // dialog appears instead.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, TAP);
        idle();
        assertEquals(Collections.singletonList("click"), events);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof OfflineTipDialog && tip.isShowing());
        assertEquals(app.getString(R.string.offline_network_tip),
                ((TextView) tip.findViewById(R.id.dialog_content_view)).getText().toString());
        // The positive button dismisses the tip and opens the wireless settings screen.
        tip.findViewById(R.id.dialog_positive_button).performClick();
        assertFalse(tip.isShowing());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());

        // A resume while still offline opens nothing. The first resume once online opens the
        // landing URL from the meta, and a third resume opens nothing, so the pending landing page
        // is used up after one open.
        controller.pause().resume();
        assertNull(nextStarted());
        setOnline(true);
        controller.pause().resume();
        assertEquals(Uri.parse(LANDING), nextStarted().getData());
        controller.pause().resume();
        assertNull(nextStarted());
    }

    @Test
    public void closeButtonHiddenWhenHtmlHasAdUrlAndTipContinueOnlyDismisses() {
        // An ad-url meta in the head is expected to hide the close button.
        String html = HTML.replace("<head>", "<head><meta name='ad-url' content='https://ad.example/play'>");
        Activity activity = show("off3", html, null).get();
        assertEquals(View.GONE, activity.findViewById(R.id.nox_offline_close_img).getVisibility());
        // The helper is used directly here. The negative button calls onContinueClick and
        // dismisses the dialog without starting anything.
        OfflineTipDialog tip = NetworkTipHelper.show(activity, new NetworkTipHelper.NetworkTipListener() {
            public void onConnectClick() { events.add("connect"); }
            public void onContinueClick() { events.add("continue"); }
        });
        tip.findViewById(R.id.dialog_negative_button).performClick();
        assertFalse(tip.isShowing());
        assertEquals(Collections.singletonList("continue"), events);
        assertNull(nextStarted());
    }

    @Test
    public void htmlWebViewOpensDeepLinkOnlineAndLandingPageOnceAfterConnect() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Built outside any ad activity; its listener reports each click together with the
        // placement id.
        OfflineHtmlWebView view = new OfflineHtmlWebView(host, "off4", HTML, "catgame://deal", false);
        view.setOfflineAdShowListener(adEvents(events));
        view.loadHtml(HTML);
        assertEquals(HTML, shadowOf(view).getLastLoadDataWithBaseURL().data);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, "about:blank");
        // An online tap with a deep link opens the deep link.
        client.shouldOverrideUrlLoading(view, TAP);
        assertEquals(Uri.parse("catgame://deal"), nextStarted().getData());

        setOnline(false);
        // An offline tap shows the tip. After the user connects and the device is back online,
        // handleResume opens the landing URL only once.
        client.shouldOverrideUrlLoading(view, TAP);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        setOnline(true);
        view.handleResume(host, "off4");
        assertEquals(Uri.parse(LANDING), nextStarted().getData());
        view.handleResume(host, "off4");
        assertNull(nextStarted());
        // Both taps report a click, but the impression is reported only once.
        assertEquals(Arrays.asList("impression", "click off4", "click off4"), events);
    }

    @Test
    public void clientServesCachedFileOnlyAtRecordedSizeAndTapsBecomeLandingClicks() throws Exception {
        OfflineWebViewClient client = new OfflineWebViewClient(app, HTML, "off5", false, adEvents(events));
        WebView wv = new WebView(app);
        String url = "https://cdn.example/ad/cat.png";
        String name = UrlHashUtils.hash(url) + ".png";
        byte[] data = {1, 2, 3, 4};
        // The file is saved in the off5 cache directory under the hash-and-extension name that the
        // client looks up.
        CacheFileManager.getInstance(app).saveFile(name, "/Telnono/cache/off5", new ByteArrayInputStream(data));
        // The file is served only once the recorded size equals its length. With no size the
        // result is null, with 3 it is null, and with 4 the four bytes come back.
        assertNull(client.shouldInterceptRequest(wv, request(url)));
        KeyValueStore store = KeyValueStore.getInstance(app);
        store.putLong("mmkv_offline_file_size", name, 3);
        assertNull(client.shouldInterceptRequest(wv, request(url)));
        store.putLong("mmkv_offline_file_size", name, 4);
        WebResourceResponse response = client.shouldInterceptRequest(wv, request(url));
        assertArrayEquals(data, response.getData().readAllBytes());
        // A client for off6 with no listener gets null, even though the size is recorded under the
        // same file name.
        assertNull(new OfflineWebViewClient(app, HTML, "off6", false, null).shouldInterceptRequest(wv, request(url)));

        client.onPageFinished(wv, "about:blank");
        client.onPageFinished(wv, "about:blank");
        // The tap is reported with the landing URL from the meta rather than the tap URL.
        assertTrue(client.shouldOverrideUrlLoading(wv, TAP));
        // Only the first error on a request built with true is passed on. The -8 error without the
        // flag and the -6 error after it are dropped.
        client.onReceivedError(wv, request(url), error(-8, "timeout"));
        client.onReceivedError(wv, request(url, true), error(-2, "host lookup"));
        client.onReceivedError(wv, request(url, true), error(-6, "connect"));
        assertEquals(Arrays.asList("impression", "click " + LANDING, "error -2 host lookup"), events);
    }
}
