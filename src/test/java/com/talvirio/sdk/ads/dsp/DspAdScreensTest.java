/*
 * Robolectric tests for the DSP interstitial and rewarded screens. Each test launches a screen
 * through show with the ad extras, then drives its WebView client by hand with page-finished
 * calls, taps, load errors and resource requests. It compares the callbacks gathered in events, or
 * the activities the application started, against an exact expected order. Listeners are
 * registered on the BiddingShowManager singleton under the placement id before launch. The S2S
 * test runs a local HTTP server, stopped in tearDown, to record which URLs a tap requests.
 */
package com.talvirio.sdk.ads.dsp;

import static com.talvirio.sdk.ads.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.view.*;
import android.webkit.*;

import com.sun.net.httpserver.HttpServer;
import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.AdConfigStore;
import com.talvirio.sdk.ads.bidding.BiddingShowManager;
import com.talvirio.sdk.ads.cache.CacheFileManager;
import com.talvirio.sdk.core.util.UrlHashUtils;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.utils.KeyValueStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DspAdScreensTest {
    private static final String TAP = "https://landing.example/p";
    private static final String HTML = "<html><body><a href=\"" + TAP + "\">Play</a></body></html>";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener here appends one string per callback. The list is compared whole, so both
     * order and repeats matter.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Created only by the S2S test; tearDown stops it with a zero delay.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Runs the activity through create, start and resume with the extras the screens read.
     * is_offline is always false here, and link may be null for no deep link.
     */
    private <T extends Activity> ActivityController<T> show(Class<T> cls, String pid, String rid, String html, String link) {
        Intent intent = new Intent(app, cls).putExtra("ad_html", html).putExtra("request_id", rid)
                .putExtra("placementId", pid).putExtra("ad_deep_link", link).putExtra("is_offline", false);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Pops the oldest activity start recorded by the application shadow, or returns null when none
     * is left, so each call consumes one start.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * True only when onKeyDown does not consume the back key and the activity is not finishing.
     */
    private static boolean backIgnored(Activity a) {
        return !a.onKeyDown(KeyEvent.KEYCODE_BACK, null) && !a.isFinishing();
    }

    /**
     * Polls every 20 ms for up to 5 seconds, running idle() before each check so posted work can
     * satisfy the condition. It returns false on timeout rather than throwing.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void interstitialTriesDeepLinkThenLandingPageAndReportsEachEventOnce() {
        // With activity checks on, starting an intent that nothing resolves throws, so the
        // unregistered catgame deep link fails. The fake browser registered below for https views
        // lets the landing page open.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        BiddingShowManager.getInstance().setInterstitialShowListener("dsp1", interstitialEvents(events));

        // An ad-close meta with content own is expected to hide the SDK close button.
        String html = HTML.replace("<body>", "<head><meta name=\"ad-close\" content=\"own\"></head><body>");
        ActivityController<DspInterstitialShowActivity> controller =
                show(DspInterstitialShowActivity.class, "dsp1", "rq1", html, "catgame://missing");
        DspInterstitialShowActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.nox_dsp_close_img).getVisibility());
        WebView wv = activity.findViewById(R.id.nox_sdp_webview);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Calling onPageFinished twice checks that the impression is reported only once.
        client.onPageFinished(wv, "about:blank");
        client.onPageFinished(wv, "about:blank");
        assertTrue(client.shouldOverrideUrlLoading(wv, TAP));
        idle();
        // The deep link could not start, so the tap's own URL is opened instead, and no second
        // start follows.
        assertEquals(Uri.parse(TAP), nextStarted().getData());
        assertNull(nextStarted());
        assertTrue(backIgnored(activity));

        // Closing explicitly and then destroying the activity must still yield a single close
        // event.
        activity.closeActivity();
        controller.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("impression", "click", "close"), events);
    }

    @Test
    public void rewardedRecordsStartRewardsOnceAndReportsClickErrorClose() {
        BiddingShowManager.getInstance().setRewardedVideoShowListener("rw1", new OnRewardedVideoShowListener() {
            public void onRewardedVideoStart() { events.add("start"); }
            public void onRewardedVideoRewarded(String reward) { events.add("rewarded"); }
            public void onRewardedVideoClick() { events.add("click"); }
            public void onRewardedVideoClose() { events.add("close"); }
            public void onRewardedVideoError(int code, String msg) { events.add("error " + code); }
        });
        ActivityController<DspRewardShowActivity> controller = show(DspRewardShowActivity.class, "rw1", "rq3", HTML, null);
        DspRewardShowActivity activity = controller.get();
        WebView wv = activity.findViewById(R.id.nox_dsp_reward_webview);
        assertEquals(activity, shadowOf(wv).getJavascriptInterface("wv"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.getSettings().getMixedContentMode());
        // A start raises the per-placement counter rw1_count in the reward-start store from 0 to
        // 1.
        activity.videoStartCallback();
        idle();
        assertEquals(1L, KeyValueStore.getInstance(app).getLong(BiddingShowManager.SPACE_REWARD_START, "rw1_count", 0L));
        // Finishing twice must grant the reward only once.
        activity.videoFinishCallBack();
        activity.videoFinishCallBack();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Only the first error on a request built with the true flag is expected to reach the
        // listener. The -6 error without the flag and the later -2 error are dropped, which leaves
        // the single error -8 entry.
        client.onReceivedError(wv, request(TAP), error(-6, "connect"));
        client.onReceivedError(wv, request(TAP, true), error(-8, "timeout"));
        client.onReceivedError(wv, request(TAP, true), error(-2, "lookup"));
        client.shouldOverrideUrlLoading(wv, TAP);
        idle();
        assertTrue(backIgnored(activity));
        activity.closeActivity();
        controller.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("start", "rewarded", "error -8", "click", "close"), events);
    }

    @Test
    public void s2sClickRequestsOpenAndDspUrlsWhileStoreUrlReplacesTheTap() throws Exception {
        BlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free loopback port. The handler records each path,
        // redirects /s2s to /s2s-final and /s2s-final to the market URL, and answers every other
        // path with 500 and no body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            boolean redirect = path.startsWith("/s2s");
            if (redirect) {
                exchange.getResponseHeaders().add("Location", path.equals("/s2s") ? "/s2s-final" : "market://details?id=x");
            }
            exchange.sendResponseHeaders(redirect ? 302 : 500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Stores a jump_by_s2s response for request rq-s2s with its S2S, DSP and store URLs, which
        // the tap below looks up.
        AdConfigStore.saveAdResponse("rq-s2s", "jump_by_s2s", base + "/s2s", base + "/dsp", "market://details?id=x", 0);
        ActivityController<DspRewardShowActivity> controller = show(DspRewardShowActivity.class, "rw2", "rq-s2s", HTML, null);
        WebView wv = controller.get().findViewById(R.id.nox_dsp_reward_webview);
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, TAP));
        // The requests may arrive in any order, so three paths are collected and sorted before
        // comparing; a 10 second timeout shows up as "null".
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            paths.add(String.valueOf(hits.poll(10, TimeUnit.SECONDS)));
        }
        Collections.sort(paths);
        assertEquals(Arrays.asList("/dsp", "/s2s", "/s2s-final"), paths);
        Intent[] opened = new Intent[1];
        assertTrue(await(() -> (opened[0] = nextStarted()) != null));
        // The opened activity carries the original /s2s URL, not a redirect target.
        assertEquals(Uri.parse(base + "/s2s"), opened[0].getData());
        // The 500 answer from /dsp is expected to be logged under the FirebaseLog tag as a
        // url_open_status entry.
        assertTrue(await(() -> ShadowLog.getLogsForTag("FirebaseLog").stream()
                .anyMatch(log -> log.msg.startsWith("url_open_status") && log.msg.contains("500"))));

        List<String> clicks = new ArrayList<>();
        // With no jump type and only a store URL, a client whose fifth argument is false opens the
        // store URL and reports it as the click. With that argument true, it opens nothing and
        // reports the tap URL.
        AdConfigStore.saveAdResponse("rq-gp", null, null, null, "market://details?id=cat", 0);
        assertTrue(new DspRewardWebViewClient(app, "rq-gp", "rw3", "rw3", false, true, adEvents(clicks))
                .shouldOverrideUrlLoading(wv, TAP));
        assertEquals(Uri.parse("market://details?id=cat"), nextStarted().getData());
        new DspRewardWebViewClient(app, "rq-gp", "rw3", "rw3", true, true, adEvents(clicks)).shouldOverrideUrlLoading(wv, TAP);
        assertNull(nextStarted());
        assertEquals(Arrays.asList("click market://details?id=cat", "click " + TAP), clicks);
    }

    @Test
    public void cachedResourceServedOnlyAtRecordedSize() throws Exception {
        DspRewardWebViewClient client = new DspRewardWebViewClient(app, "rq4", "rw4", "rw4", false, true, null);
        WebView wv = new WebView(app);
        String url = "https://cdn.example/ad/main.js";
        // Cached files are named by the URL hash plus the URL's extension, and they are kept under
        // the placement's cache directory.
        String name = UrlHashUtils.hash(url) + ".js";
        byte[] data = "play()".getBytes("UTF-8");
        CacheFileManager.getInstance(app).saveFile(name, "/Adkit/cache/dsp_rw4", new ByteArrayInputStream(data));
        KeyValueStore store = KeyValueStore.getInstance(app);
        // The file is served only when its recorded size matches. With no size the result is null,
        // with a size one byte too large it is still null, and with the exact length of 6 the
        // bytes come back.
        assertNull(client.shouldInterceptRequest(wv, request(url)));
        store.putLong("mmkv_dsp_file_size", name, data.length + 1);
        assertNull(client.shouldInterceptRequest(wv, request(url)));
        store.putLong("mmkv_dsp_file_size", name, data.length);
        assertArrayEquals(data, client.shouldInterceptRequest(wv, request(url)).getData().readAllBytes());
    }
}
